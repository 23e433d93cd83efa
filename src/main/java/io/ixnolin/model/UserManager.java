/*
 * Gives typed, fluent access to User records keyed by Integer, wrapping a generic EntityManager
 * through TypedEntityManager. Manager-level shortcuts start from the inherited select() or get()
 * and forward to the nested Select or Get, which pass calls on to untyped base-class handlers.
 * Create and Setter share the Properties setters. Setter.where() and Patch carry an update chain,
 * and PredicateHandler lists the field conditions for both queries and patches. Unlike
 * UserAttributesManager, no method here takes Includes consumers, and the manager offers no
 * create, update or delete shortcuts.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.TypedEntityManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * Binds the base class to Integer keys and to the nested types below. New records come from
 * newUser(...), and deletes go through Select.delete().
 */
public class UserManager extends TypedEntityManager<Integer, User, UserManager.Get, UserManager.Create, UserManager.Setter, UserManager.Patch, UserManager.Select, UserManager.PredicateHandler, UserManager.Includes> {
    public UserManager(EntityManager<User> entityManager) {
        super(entityManager);
    }
    /**
     * Presets name and birthdate on the builder. Each setter returns Create, so more fields can
     * chain before create(), e.g. newUser("a", d).age((short) 30).create().
     */
    public Create newUser(String name, Date birthdate) {
        return super.newInstance().name(name).birthdate(birthdate);
    }
    /**
     * The PredicateHandler is typed with Select as its CallBack, so conditions return to the query
     * chain.
     */
    public PredicateHandler<Select> where() {
        return select().and();
    }
    /**
     * Requires at least one Sort; any further ones come after it, e.g. orderedBy(Sort.age(),
     * Sort.name()).
     */
    public Select orderedBy(Sort sort, Sort... sorts) {
        return select().orderedBy(sort, sorts);
    }
    public Select startAt(int start) {
        return select().startAt(start);
    }
    public Select limitTo(int limit) {
        return select().limitTo(limit);
    }
    /**
     * Runs select().first() with no conditions, ordering or paging added, returning the handler's
     * Optional result.
     */
    public Optional<User> first() {
        return select().first();
    }
    public List<User> list() {
        return select().list();
    }
    /**
     * These act on the Get from get(), so they affect id lookups only; Select carries its own
     * cache methods.
     */
    public Get cached() {
        return get().cached();
    }
    public Get cachedFor(Duration ttl) {
        return get().cachedFor(ttl);
    }
    public Get invalidateCache() {
        return get().invalidateCache();
    }
    public Get.Evict evictCache() {
        return get().evictCache();
    }
    /**
     * Lookup by id. Unlike the attributes manager, these overloads take no Includes consumers.
     */
    public static abstract class Get {
        private final TypedEntityManager.GetHandler handler;
        protected Get(TypedEntityManager.GetHandler handler) {
            this.handler = handler;
        }
        public final Optional<User> get(int id) {
            return handler.get(id);
        }
        /**
         * The result maps each Integer id to its User.
         */
        public final Map<Integer, User> get(Collection<Integer> ids) {
            return handler.get(ids);
        }
        public abstract Get cached();
        public abstract Get cachedFor(Duration ttl);
        public abstract Get invalidateCache();
        /**
         * Each call makes a new Evict bound, as an inner class, to this Get's handler.
         */
        public final Evict evictCache() {
            return new Evict();
        }
        public class Evict {
            /**
             * Asks the handler for its evictCache() on each call and passes the id through;
             * returns nothing.
             */
            public final void get(int id) {
                handler.evictCache().get(id);
            }
            public final void get(Collection<Integer> ids) {
                handler.evictCache().get(ids);
            }
        }
    }
    public static abstract class Create implements Properties<Create> {
        private final TypedEntityManager.CreateHandler handler;
        protected Create(TypedEntityManager.CreateHandler handler) {
            this.handler = handler;
        }
        /**
         * Not final, unlike the forwarding methods elsewhere here. The raw handler's result is
         * cast to User, and any other type would throw ClassCastException.
         */
        public User create() {
            return (User) handler.create();
        }
    }
    /**
     * The query chain. first, list and delete forward to the handler, and the abstract builders
     * each return a Select so calls chain.
     */
    public static abstract class Select {
        private final TypedEntityManager.SelectHandler handler;
        protected Select(TypedEntityManager.SelectHandler handler) {
            this.handler = handler;
        }
        public final Optional<User> first() {
            return handler.first();
        }
        public final List<User> list() {
            return handler.list();
        }
        /**
         * Deletes through the handler with this Select; the long comes straight from
         * handler.delete().
         */
        public final long delete() {
            return handler.delete();
        }
        public abstract long count();
        public abstract PredicateHandler<Select> and();
        public abstract Select orderedBy(Sort sort, Sort... sorts);
        public abstract Select startAt(int start);
        public abstract Select limitTo(int limit);
        public abstract Select cached();
        public abstract Select cachedFor(Duration ttl);
        public abstract Select invalidateCache();
        public final Evict evictCache() {
            return new Evict();
        }
        /**
         * Eviction counterparts for first, list and count only.
         */
        public class Evict {
            public final void first() {
                handler.evictCache().first();
            }
            public final void list() {
                handler.evictCache().list();
            }
            public void count() { handler.evictCache().count(); }
        }
    }
    /**
     * Lists every settable User field, each setter returning SelfType. The types range from
     * primitives (char, byte, short, float) to java.sql and java.time values, an int[], and
     * Optional<String>, and each has a matching PredicateHandler accessor.
     */
    public interface Properties<SelfType> {
        SelfType created(long created);
        SelfType name(String name);
        SelfType additionalNames(List<String> additionalNames);
        SelfType isCool(boolean isCool);
        SelfType initial(char initial);
        SelfType mask(byte mask);
        SelfType powers(int[] powers);
        SelfType age(short age);
        SelfType percentage(float percentage);
        SelfType height(double height);
        SelfType birthdate(Date birthdate);
        SelfType lastSeen(Date lastSeen);
        SelfType lastLogin(Calendar lastLogin);
        SelfType sqlDate(java.sql.Date sqlDate);
        SelfType sqlTime(Time sqlTime);
        SelfType sqlTimestamp(Timestamp sqlTimestamp);
        SelfType bigInteger(BigInteger bigInteger);
        SelfType bigDecimal(BigDecimal bigDecimal);
        SelfType calendar(Calendar calendar);
        SelfType instant(Instant instant);
        SelfType localDateTime(LocalDateTime localDateTime);
        SelfType nickname(Optional<String> nickname);
        /**
         * Both enum types are nested in User.
         */
        SelfType type(User.Type type);
        SelfType eyecolor(User.EyeColor eyecolor);
    }
    /**
     * Sets fields first, then where() moves to conditions typed with Patch, ending in
     * Patch.patch().
     */
    public interface Setter extends Properties<Setter> {
        PredicateHandler<Patch> where();
    }
    public interface Patch {
        PredicateHandler<Patch> and();
        long patch();
    }
    /**
     * Condition accessors. Numeric fields, including Byte, Short, BigInteger and BigDecimal, use
     * NumberHandler; name uses StringHandler, isCool uses BooleanHandler, and everything else
     * (char, arrays, dates, enums) uses ObjectHandler.
     */
    public interface PredicateHandler<CallBack> {
        TypedEntityManager.NumberHandler<Integer, CallBack> id();
        TypedEntityManager.NumberHandler<Long, CallBack> created();
        TypedEntityManager.StringHandler<CallBack> name();
        /**
         * List here and Optional below are raw types, while Properties takes List<String> and
         * Optional<String>.
         */
        TypedEntityManager.ObjectHandler<List, CallBack> additionalNames();
        TypedEntityManager.BooleanHandler<CallBack> isCool();
        TypedEntityManager.ObjectHandler<Character, CallBack> initial();
        TypedEntityManager.NumberHandler<Byte, CallBack> mask();
        TypedEntityManager.ObjectHandler<int[], CallBack> powers();
        TypedEntityManager.NumberHandler<Short, CallBack> age();
        TypedEntityManager.NumberHandler<Float, CallBack> percentage();
        TypedEntityManager.NumberHandler<Double, CallBack> height();
        TypedEntityManager.ObjectHandler<Date, CallBack> birthdate();
        TypedEntityManager.ObjectHandler<Date, CallBack> lastSeen();
        TypedEntityManager.ObjectHandler<Calendar, CallBack> lastLogin();
        TypedEntityManager.ObjectHandler<java.sql.Date, CallBack> sqlDate();
        TypedEntityManager.ObjectHandler<Time, CallBack> sqlTime();
        TypedEntityManager.ObjectHandler<Timestamp, CallBack> sqlTimestamp();
        TypedEntityManager.NumberHandler<BigInteger, CallBack> bigInteger();
        TypedEntityManager.NumberHandler<BigDecimal, CallBack> bigDecimal();
        TypedEntityManager.ObjectHandler<Calendar, CallBack> calendar();
        TypedEntityManager.ObjectHandler<Instant, CallBack> instant();
        TypedEntityManager.ObjectHandler<LocalDateTime, CallBack> localDateTime();
        TypedEntityManager.ObjectHandler<Optional, CallBack> nickname();
        TypedEntityManager.ObjectHandler<User.Type, CallBack> type();
        TypedEntityManager.ObjectHandler<User.EyeColor, CallBack> eyecolor();
        /**
         * version can be queried and sorted but has no Properties setter, so Create and Setter
         * can't assign it.
         */
        TypedEntityManager.NumberHandler<Integer, CallBack> version();
    }
    /**
     * Offers only none(), forwarding to the handler; no relation names are available here.
     */
    public static class Includes {
        private final TypedEntityManager.IncludesHandler handler;
        public Includes(TypedEntityManager.IncludesHandler handler) {
            this.handler = handler;
        }
        public void none() { handler.none(); }
    }
    /**
     * The private constructor means only these factories create a Sort. Each string is the field
     * name passed to the base class.
     */
    public static class Sort extends TypedEntityManager.BaseSort<Sort> {
        private Sort(String fieldName) {
            super(fieldName);
        }
        public static Sort id() {
            return new Sort("id");


        }
        public static Sort created() {
            return new Sort("created");


        }
        public static Sort name() {
            return new Sort("name");


        }
        public static Sort additionalNames() {
            return new Sort("additionalNames");


        }
        public static Sort isCool() {
            return new Sort("isCool");


        }
        public static Sort initial() {
            return new Sort("initial");


        }
        public static Sort mask() {
            return new Sort("mask");


        }
        public static Sort powers() {
            return new Sort("powers");


        }
        public static Sort age() {
            return new Sort("age");


        }
        public static Sort percentage() {
            return new Sort("percentage");


        }
        public static Sort height() {
            return new Sort("height");


        }
        public static Sort birthdate() {
            return new Sort("birthdate");


        }
        public static Sort lastSeen() {
            return new Sort("lastSeen");


        }
        public static Sort lastLogin() {
            return new Sort("lastLogin");


        }
        public static Sort sqlDate() {
            return new Sort("sqlDate");


        }
        public static Sort sqlTime() {
            return new Sort("sqlTime");


        }
        public static Sort sqlTimestamp() {
            return new Sort("sqlTimestamp");


        }
        public static Sort bigInteger() {
            return new Sort("bigInteger");


        }
        public static Sort bigDecimal() {
            return new Sort("bigDecimal");


        }
        public static Sort calendar() {
            return new Sort("calendar");


        }
        public static Sort instant() {
            return new Sort("instant");


        }
        public static Sort localDateTime() {
            return new Sort("localDateTime");


        }
        public static Sort nickname() {
            return new Sort("nickname");


        }
        public static Sort type() {
            return new Sort("type");


        }
        public static Sort eyecolor() {
            return new Sort("eyecolor");


        }
        /**
         * Pairs with the version() condition; there is no version setter.
         */
        public static Sort version() {
            return new Sort("version");

        }
    }
}
