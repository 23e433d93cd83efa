/*
 * Gives typed, fluent access to UserAttributes records keyed by Integer, wrapping a generic
 * EntityManager through the TypedEntityManager base. The manager's own methods are shortcuts. Each
 * one starts from the inherited select(), get() or handle() and forwards to the matching nested
 * type, which then forwards to an untyped handler from the base class. Select, Setter/Patch and
 * Get carry the query, update and id-lookup chains. PredicateHandler supplies the per-field
 * conditions, and its CallBack type lets one field list serve both Select and Patch. Includes and
 * Sort turn method calls into field-name strings such as "user" for the handlers.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.TypedEntityManager;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The nine type arguments bind the base class to the Integer key and to the nested fluent types
 * below, so inherited factories such as select() and get() hand back these Select and Get types.
 */
public class UserAttributesManager extends TypedEntityManager<Integer, UserAttributes, UserAttributesManager.Get, UserAttributesManager.Create, UserAttributesManager.Setter, UserAttributesManager.Patch, UserAttributesManager.Select, UserAttributesManager.PredicateHandler, UserAttributesManager.Includes> {
    public UserAttributesManager(EntityManager<UserAttributes> entityManager) {
        super(entityManager);
    }
    /**
     * Starts a Create builder from newInstance() with no fields preset; values are chained through
     * the Properties setters, e.g. newUserAttributes().name("a").value("b").create().
     */
    public Create newUserAttributes() {
        return super.newInstance();
    }
    /**
     * The returned PredicateHandler has Select as its CallBack type, so a completed condition
     * leads back into the query chain.
     */
    public PredicateHandler<Select> where() {
        return select().and();
    }
    /**
     * One Sort is required and any number may follow, so an empty ordering can't be passed here;
     * e.g. orderedBy(Sort.name(), Sort.id()).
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
    @SafeVarargs
    public final Optional<UserAttributes> get(int id, Consumer<Includes>... includes) {
        return get().get(id, includes);
    }
    @SafeVarargs
    public final Map<Integer, UserAttributes> get(Collection<Integer> ids, Consumer<Includes>... includes) {
        return get().get(ids, includes);
    }
    @SafeVarargs
    public final Optional<UserAttributes> first(Consumer<Includes>... includes) {
        return select().first(includes);
    }
    @SafeVarargs
    public final List<UserAttributes> list(Consumer<Includes>... includes) {
        return select().list(includes);
    }
    /**
     * Writes go through handle(), the same path that update and delete use, rather than through a
     * Create builder.
     */
    @SafeVarargs
    public final UserAttributes create(UserAttributes userAttributes, Consumer<Includes>... includes) {
        return handle().create(userAttributes, includes);
    }
    /**
     * The return type follows the argument: passing an ArrayList<UserAttributes> gives back an
     * ArrayList<UserAttributes>.
     */
    @SafeVarargs
    public final <CollectionType extends Collection<UserAttributes>> CollectionType create(CollectionType instances, Consumer<Includes>... includes) {
        return handle().create(instances, includes);
    }
    @SafeVarargs
    public final UserAttributes update(UserAttributes userAttributes, Consumer<Includes>... includes) {
        return handle().update(userAttributes, includes);
    }
    @SafeVarargs
    public final <CollectionType extends Collection<UserAttributes>> CollectionType update(CollectionType instances, Consumer<Includes>... includes) {
        return handle().update(instances, includes);
    }
    /**
     * A single id yields a boolean, while the collection overload below yields a long.
     */
    @SafeVarargs
    public final boolean delete(int id, Consumer<Includes>... includes) {
        return handle().delete(id, includes);
    }
    @SafeVarargs
    public final long delete(Collection<Integer> ids, Consumer<Includes>... includes) {
        return handle().delete(ids, includes);
    }
    /**
     * These cache controls act on the Get returned by get(), so they shape lookups by id only;
     * Select has its own cached, cachedFor and invalidateCache.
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
     * Handles lookup by one id or by a collection of ids. The two get methods forward to the
     * base-class handler, and the abstract cache methods each return a Get so calls keep chaining.
     */
    public static abstract class Get {
        private final TypedEntityManager.GetHandler handler;
        protected Get(TypedEntityManager.GetHandler handler) {
            this.handler = handler;
        }
        @SafeVarargs
        public final Optional<UserAttributes> get(int id, Consumer<Includes>... includes) {
            return handler.get(id, includes);
        }
        @SafeVarargs
        public final Map<Integer, UserAttributes> get(Collection<Integer> ids, Consumer<Includes>... includes) {
            // The returned Map is keyed by Integer id.
            return handler.get(ids, includes);
        }
        public abstract Get cached();
        public abstract Get cachedFor(Duration ttl);
        public abstract Get invalidateCache();
        /**
         * Each call builds a new Evict. As an inner class, it reads this Get's handler, so
         * eviction goes through the same handler as the lookups.
         */
        public final Evict evictCache() {
            return new Evict();
        }
        public class Evict {
            @SafeVarargs
            public final void get(int id, Consumer<Includes>... includes) {
                // evictCache() is fetched from the handler on every call and then given the same
                // arguments a lookup takes; nothing is returned.
                handler.evictCache().get(id, includes);
            }
            @SafeVarargs
            public final void get(Collection<Integer> ids, Consumer<Includes>... includes) {
                handler.evictCache().get(ids, includes);
            }
        }
    }
    /**
     * Builder for a new record. The Properties setters return Create, so they chain before
     * create().
     */
    public static abstract class Create implements Properties<Create> {
        private final TypedEntityManager.CreateHandler handler;
        protected Create(TypedEntityManager.CreateHandler handler) {
            this.handler = handler;
        }
        @SafeVarargs
        public final UserAttributes create(Consumer<Includes>... includes) {
            // The raw CreateHandler gives back an untyped value, hence the cast; a value of
            // another type would throw ClassCastException here.
            return (UserAttributes) handler.create(includes);
        }
    }
    /**
     * The query chain. first, list and delete forward to the handler, while the abstract builders
     * each return a Select so that conditions, ordering and paging chain together.
     */
    public static abstract class Select {
        private final TypedEntityManager.SelectHandler handler;
        protected Select(TypedEntityManager.SelectHandler handler) {
            this.handler = handler;
        }
        @SafeVarargs
        public final Optional<UserAttributes> first(Consumer<Includes>... includes) {
            return handler.first(includes);
        }
        @SafeVarargs
        public final List<UserAttributes> list(Consumer<Includes>... includes) {
            return handler.list(includes);
        }
        @SafeVarargs
        public final long delete(Consumer<Includes>... includes) {
            return handler.delete(includes);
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
         * Mirrors first, list and count for eviction; delete has no counterpart.
         */
        public class Evict {
            @SafeVarargs
            public final void first(Consumer<Includes>... includes) {
                handler.evictCache().first(includes);
            }
            @SafeVarargs
            public final void list(Consumer<Includes>... includes) {
                handler.evictCache().list(includes);
            }
            public void count() { handler.evictCache().count(); }
        }
    }
    /**
     * The settable fields shared by Create and Setter. SelfType makes each setter return that
     * builder type, so chains stay on Create or on Setter.
     */
    public interface Properties<SelfType> {
        SelfType user(User user);
        SelfType name(String name);
        SelfType value(String value);
    }
    /**
     * Runs the update chain: set fields, call where() to switch to conditions whose CallBack is
     * Patch, then finish with Patch.patch(), which returns a long.
     */
    public interface Setter extends Properties<Setter> {
        PredicateHandler<Patch> where();
    }
    public interface Patch {
        PredicateHandler<Patch> and();
        long patch();
    }
    /**
     * Holds one accessor per queryable field. CallBack is Select when reached from Select.and()
     * and Patch when reached from Setter.where() or Patch.and(). user() is an EntityHandler over a
     * User with an Integer key.
     */
    public interface PredicateHandler<CallBack> {
        TypedEntityManager.NumberHandler<Integer, CallBack> id();
        TypedEntityManager.EntityHandler<Integer, User, CallBack> user();
        TypedEntityManager.StringHandler<CallBack> name();
        TypedEntityManager.StringHandler<CallBack> value();
    }
    /**
     * Passed to each Consumer<Includes> given to the loaders. user() adds the "user" relation by
     * name, and none() forwards to the handler's none().
     */
    public static class Includes {
        private final TypedEntityManager.IncludesHandler handler;
        public Includes(TypedEntityManager.IncludesHandler handler) {
            this.handler = handler;
        }
        public final void user() {
            handler.include("user");
        }
        public void none() { handler.none(); }
    }
    /**
     * The constructor is private, so these static factories are the only way to make a Sort, and
     * each string matches id or a Properties field.
     */
    public static class Sort extends TypedEntityManager.BaseSort<Sort> {
        private Sort(String fieldName) {
            super(fieldName);
        }
        public static Sort id() {
            return new Sort("id");


        }
        public static Sort user() {
            return new Sort("user");


        }
        public static Sort name() {
            return new Sort("name");


        }
        public static Sort value() {
            return new Sort("value");

        }
    }
}
