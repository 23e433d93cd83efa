package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.TypedEntityManager;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/** Entity manager for the {@link Player Player} entity. */
public class PlayerManager
    extends TypedEntityManager
    <Integer, Player, PlayerManager.Get, PlayerManager.Create, PlayerManager.Setter,
        PlayerManager.Patch, PlayerManager.Select, PlayerManager.PredicateHandler, PlayerManager.Includes>
{

    /**
     * Creates a new manager instance for the {@link Player Player} entity.
     *
     * @param entityManager the internal {@link EntityManager} instance.
     */
    public PlayerManager(EntityManager<Player> entityManager) {
        // The manager only wraps the given EntityManager. The base class's get() and select()
        // return this manager's nested types, which the shortcuts below build on.
        super(entityManager);
    }

    /**
     * The int id is set before the builder is returned, and it is autoboxed for the Integer key.
     * Callers then add name and score.
     */
    public Create newPlayer(int id) { return super.newInstance().id(id); }

    /**
     * Shortcut for select().and(). The CallBack type is Select, so each completed predicate hands
     * back a Select.
     */
    public PredicateHandler<Select> where() { return select().and(); }

    public Select orderedBy(Sort sort, Sort... sorts) { return select().orderedBy(sort, sorts); }

    public Select startAt(int start) { return select().startAt(start); }

    public Select limitTo(int limit) { return select().limitTo(limit); }

    /**
     * There is no includes parameter because Includes for this entity offers only none().
     */
    public Optional<Player> first() { return select().first(); }

    public List<Player> list() { return select().list(); }

    /**
     * These cache controls apply to lookups by id. Query results are cached through the Select
     * methods instead.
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
     * Property setters shared by the create and update builders.
     */
    public interface Properties<SelfType> {
        /** The id property of the {@link Player Player} entity. */
        SelfType id(int id);
        /** The name property of the {@link Player Player} entity. */
        SelfType name(String name);
        /** The score property of the {@link Player Player} entity. */
        SelfType score(int score);
    }

    /**
     * Update model objects.
     */
    public interface Setter extends Properties<Setter> {
        /**
         * Adds a where block to the update query, returning a
         * {@link Patch Patch} instance for completing the update operation.
         */
        PredicateHandler<Patch> where();
    }

    /**
     * Patch interface.
     */
    public interface Patch {
        /** Continue updating multiple objects */
        PredicateHandler<Patch> and();

        /**
         * Updates objects according to the previously set criteria (including where and and blocks).
         * @return The number of affected objects.
         */
        long patch();
    }

    /**
     * Create model objects.
     */
    public static abstract class Create implements Properties<Create> {
        /**
         * Set once in the constructor. create() takes no includes and returns the handler's
         * Player.
         */
        private final CreateHandler handler;

        protected Create(CreateHandler handler) {
            this.handler = handler;
        }

        /**
         * Creates a {@link Player Player} instance of this Create object using the configured properties.
         */
        public Player create() { return handler.create(); }
    }

    /**
     * Query model objects.
     */
    public static abstract class Select {
        /**
         * Set once in the constructor. first(), list(), delete() and Evict forward to it.
         */
        private final SelectHandler handler;

        protected Select(SelectHandler handler) {
            this.handler = handler;
        }

        /**
         * Retrieves a count of all entities matching this Select query.
         */
        public abstract long count();
        /**
         * Adds further predicates to this query, returning a {@link PredicateHandler PredicateHandler} instance
         * for the next restriction.
         */
        public abstract PredicateHandler<Select> and();
        /**
         * Adds order by restrictions to this query, returning a {@link Select Select} instance for completing the query.
         */
        public abstract Select orderedBy(Sort sort, Sort... sorts);
        /**
         * Sets the offset at which this query starts, returning a {@link Select Select} instance for completing the query.
         */
        public abstract Select startAt(int start);
        /**
         * Limits the number of results of this query, returning a {@link Select Select} instance for completing the query.
         */
        public abstract Select limitTo(int limit);
        /**
         * @return a Select instance that reads through the cache.
         */
        public abstract Select cached();
        /**
         * @param ttl The time to live of the cached results.
         * @return a Select instance that reads through the cache with the given time to live.
         */
        public abstract Select cachedFor(Duration ttl);
        /**
         * @return a Select instance that invalidates the cached data of this query.
         */
        public abstract Select invalidateCache();
        /**
         * Access to evict cached data by query.
         * @return An Evict instance with exposed eviction methods that should be used to complete the eviction.
         */
        public final Evict evictCache() { return new Evict(); }

        /**
         * This is an inner class. Eviction goes through the enclosing Select's handler, so it
         * covers that query's predicates, order and limits.
         */
        public class Evict {
            /**
             * Evicts a cached representation of the resulting {@link Player Player} instance of this Select object
             * using the configured properties.
             */
            public final void first() { handler.evictCache().first(); }
            /**
             * Evicts a cached representation of resulting list of {@link Player Player} instances of this Select object
             * using the configured properties.
             */
            public final void list() { handler.evictCache().list(); }
            /**
             * Evicts a cached representation of resulting count of entity matches of this Select object using the
             * configured properties.
             */
            public void count() { handler.evictCache().count(); }
        }

        /**
         * Retrieves the first {@link Player Player} instance of this Select object using the configured properties.
         */
        public final Optional<Player> first() { return handler.first(); }
        /**
         * Retrieves a list of {@link Player Player} instances of this Select object using the configured properties.
         */
        public final List<Player> list() { return handler.list(); }
        /**
         * Deletes all {@link Player Player} instances of this Select object using the configured properties.
         * @return The count of deleted instances.
         */
        public final long delete() { return handler.delete(); }
    }

    /**
     * Get model objects by id.
     */
    public static abstract class Get {
        /**
         * Set once in the constructor. Both get overloads and Evict forward to it.
         */
        private final GetHandler handler;

        protected Get(GetHandler handler) {
            this.handler = handler;
        }

        public abstract Get cached();

        public abstract Get cachedFor(Duration ttl);

        public abstract Get invalidateCache();

        public final Evict evictCache() { return new Evict(); }

        /**
         * The single id is a primitive int that is autoboxed to Integer for the handler, so that
         * overload cannot receive null.
         */
        public class Evict {
            /** Evicts a cached representation of the entity matching the id argument. */
            public final void get(int id) { handler.evictCache().get(id); }

            /** Evicts a cached representation of entities matching the ids argument. */
            public final void get(Collection<Integer> ids) { handler.evictCache().get(ids); }
        }

        /**
         * Retrieves the {@link Player Player} instance matching the id argument.
         */
        public final Optional<Player> get(int id) { return handler.get(id); }

        /**
         * Retrieves a map of {@link Player Player} instances matching the ids argument.
         * @return a Map where the key are the ids and values the actual {@link Player Player} instances.
         */
        public final Map<Integer, Player> get(Collection<Integer> ids) { return handler.get(ids); }
    }

    /** Predicates available on the fields of the entity. */
    public interface PredicateHandler<CallBack> {
        /**
         * id and score are NumberHandlers over Integer, and name is a string predicate.
         */
        NumberHandler<Integer, CallBack> id();
        StringHandler<CallBack> name();
        NumberHandler<Integer, CallBack> score();
    }

    /**
     * This manager's Consumer<Includes> arguments can only call none(). No named relation is
     * offered.
     */
    public static class Includes {
        private final IncludesHandler handler;

        public Includes(IncludesHandler handler) {
            this.handler = handler;
        }

        /** Includes no relations. */
        public void none() { handler.none(); }
    }

    /**
     * The constructor is private, so id, name and score are the only sort fields. Each string must
     * match the entity property name.
     */
    public static class Sort extends BaseSort<Sort> {
        private Sort(String fieldName) { super(fieldName); }

        public static Sort id() {
            return new Sort("id");
        }
        public static Sort name() {
            return new Sort("name");
        }
        public static Sort score() {
            return new Sort("score");
        }
    }
}
