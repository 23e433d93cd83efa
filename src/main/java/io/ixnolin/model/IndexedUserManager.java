package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.TypedEntityManager;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

/** Entity manager for the {@link IndexedUser IndexedUser} entity. */
public class IndexedUserManager
    extends TypedEntityManager
    <UUID, IndexedUser, IndexedUserManager.Get, IndexedUserManager.Create, IndexedUserManager.Setter,
        IndexedUserManager.Patch, IndexedUserManager.Select, IndexedUserManager.PredicateHandler, IndexedUserManager.Includes>
{

    /**
     * Creates a new manager instance for the {@link IndexedUser IndexedUser} entity.
     *
     * @param entityManager the internal {@link EntityManager} instance.
     */
    public IndexedUserManager(EntityManager<IndexedUser> entityManager) {
        // The manager only wraps the given EntityManager. Every shortcut below goes through the
        // base class's get(), select() or handle(), typed by this manager's nested types.
        super(entityManager);
    }

    /**
     * The uuid key is set before the builder is returned, so callers only add name, age and group.
     */
    public Create newIndexedUser(UUID uuid) { return super.newInstance().uuid(uuid); }

    /**
     * Shortcut for select().and(). The CallBack type is Select, so each completed predicate hands
     * back a Select for further chaining.
     */
    public PredicateHandler<Select> where() { return select().and(); }

    public Select orderedBy(Sort sort, Sort... sorts) { return select().orderedBy(sort, sorts); }

    public Select startAt(int start) { return select().startAt(start); }

    public Select limitTo(int limit) { return select().limitTo(limit); }

    @SafeVarargs
    public final Optional<IndexedUser> get(UUID uuid, Consumer<Includes>... includes) { return get().get(uuid, includes); }

    /**
     * This is the batch form of the lookup above, and the returned map is keyed by uuid.
     */
    @SafeVarargs
    public final Map<UUID, IndexedUser> get(Collection<UUID> uuids, Consumer<Includes>... includes) { return get().get(uuids, includes); }

    @SafeVarargs
    public final Optional<IndexedUser> first(Consumer<Includes>... includes) { return select().first(includes); }

    @SafeVarargs
    public final List<IndexedUser> list(Consumer<Includes>... includes) { return select().list(includes); }

    @SafeVarargs
    public final IndexedUser create(IndexedUser indexedUser, Consumer<Includes>... includes) { return handle().create(indexedUser, includes); }

    /**
     * The collection type passed in is the type returned, so a List given here comes back as a
     * List.
     */
    @SafeVarargs
    public final <CollectionType extends Collection<IndexedUser>> CollectionType create(CollectionType instances, Consumer<Includes>... includes) { return handle().create(instances, includes); }

    @SafeVarargs
    public final IndexedUser update(IndexedUser instance, Consumer<Includes>... includes) { return handle().update(instance, includes); }

    @SafeVarargs
    public final <CollectionType extends Collection<IndexedUser>> CollectionType update(CollectionType instances, Consumer<Includes>... includes) { return handle().update(instances, includes); }

    /**
     * One uuid yields a boolean, while the collection overload below returns a long count.
     */
    @SafeVarargs
    public final boolean delete(UUID uuid, Consumer<Includes>... includes) { return handle().delete(uuid, includes); }

    @SafeVarargs
    public final long delete(Collection<UUID> uuids, Consumer<Includes>... includes) { return handle().delete(uuids, includes); }

    /**
     * These cache controls apply to lookups by uuid. Query results are cached through
     * Select.cached() and its siblings instead.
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

    /**
     * The returned Evict takes a uuid or uuids plus includes, mirroring the get overloads it
     * evicts for.
     */
    public Get.Evict evictCache() {
        return get().evictCache();
    }

    /**
     * Property setters shared by the create and update builders.
     */
    public interface Properties<SelfType> {
        /** The uuid property of the {@link IndexedUser IndexedUser} entity. */
        SelfType uuid(UUID uuid);
        /** The name property of the {@link IndexedUser IndexedUser} entity. */
        SelfType name(String name);
        /** The age property of the {@link IndexedUser IndexedUser} entity. */
        SelfType age(int age);
        /** The group property of the {@link IndexedUser IndexedUser} entity. */
        SelfType group(Group group);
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
         * Set once in the constructor. create() forwards the includes to it and returns its
         * IndexedUser.
         */
        private final CreateHandler handler;

        protected Create(CreateHandler handler) {
            this.handler = handler;
        }

        /**
         * Creates a {@link IndexedUser IndexedUser} instance of this Create object using the configured properties and
         * includes defined by the corresponding {@code Consumer<Includes> consumer}.
         */
        @SafeVarargs
        public final IndexedUser create(Consumer<Includes>... includes) { return handler.create(includes); }
    }

    /**
     * Query model objects.
     */
    public static abstract class Select {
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
         * This is an inner, not static, class. Each Evict uses the handler of the Select that made
         * it, so eviction targets that query's predicates, order and limits.
         */
        public class Evict {
            /**
             * Evicts a cached representation of the resulting {@link IndexedUser IndexedUser} instance of this Select object using the configured properties and
             * includes defined by the corresponding {@code Consumer<Includes> consumer}.
             */
            @SafeVarargs
            public final void first(Consumer<Includes>... includes) { handler.evictCache().first(includes); }
            /**
             * Evicts a cached representation of resulting list of {@link IndexedUser IndexedUser} instances of this Select object using the configured properties and
             * includes defined by the corresponding {@code Consumer<Includes> consumer}.
             */
            @SafeVarargs
            public final void list(Consumer<Includes>... includes) { handler.evictCache().list(includes); }
            /**
             * Evicts a cached representation of resulting count of entity matches of this Select object using the
             * configured properties.
             */
            public void count() { handler.evictCache().count(); }
        }

        /**
         * Retrieves the first {@link IndexedUser IndexedUser} instance of this Select object using the configured properties and
         * includes defined by the corresponding {@code Consumer<Includes> consumer}.
         */
        @SafeVarargs
        public final Optional<IndexedUser> first(Consumer<Includes>... includes) { return handler.first(includes); }
        /**
         * Retrieves a list of {@link IndexedUser IndexedUser} instances of this Select object using the configured properties and
         * includes defined by the corresponding {@code Consumer<Includes> consumer}.
         */
        @SafeVarargs
        public final List<IndexedUser> list(Consumer<Includes>... includes) { return handler.list(includes); }
        /**
         * Deletes all {@link IndexedUser IndexedUser} instances of this Select object using the configured properties and
         * includes defined by the corresponding {@code Consumer<Includes> consumer}.
         * @return The count of deleted instances.
         */
        @SafeVarargs
        public final long delete(Consumer<Includes>... includes) { return handler.delete(includes); }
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
         * This is an inner class, so eviction goes through the enclosing Get's handler.
         */
        public class Evict {
            /** Evicts a cached representation of the entity matching the uuid argument. */
            @SafeVarargs
            public final void get(UUID uuid, Consumer<Includes>... includes) { handler.evictCache().get(uuid, includes); }

            /** Evicts a cached representation of entities matching the uuids argument. */
            @SafeVarargs
            public final void get(Collection<UUID> uuids, Consumer<Includes>... includes) { handler.evictCache().get(uuids, includes); }
        }

        /**
         * Retrieves the {@link IndexedUser IndexedUser} instance matching the uuid argument and using the configured includes
         * defined by the corresponding {@code Consumer<Includes> consumer}.
         */
        @SafeVarargs
        public final Optional<IndexedUser> get(UUID uuid, Consumer<Includes>... includes) { return handler.get(uuid, includes); }

        /**
         * Retrieves a map of {@link IndexedUser IndexedUser} instances matching the uuids argument and using the configured
         * includes defined by the corresponding {@code Consumer<Includes> consumer}.
         * @return a Map where the key are the ids and values the actual {@link IndexedUser IndexedUser} instances.
         */
        @SafeVarargs
        public final Map<UUID, IndexedUser> get(Collection<UUID> uuids, Consumer<Includes>... includes) { return handler.get(uuids, includes); }
    }

    /** Predicates available on the fields of the entity. */
    public interface PredicateHandler<CallBack> {
        /**
         * Only uuid, name and group are listed as predicates. age can be set and sorted on but is
         * not listed here.
         */
        ObjectHandler<UUID, CallBack> uuid();
        StringHandler<CallBack> name();
        /**
         * group is a relation: EntityHandler is typed with Group as the related entity and Integer
         * as its key.
         */
        EntityHandler<Integer, Group, CallBack> group();
    }

    /**
     * Each Consumer<Includes> receives one of these. group() registers the relation by the literal
     * name "group", which has to match the entity field.
     */
    public static class Includes {
        private final IncludesHandler handler;

        public Includes(IncludesHandler handler) {
            this.handler = handler;
        }

        /** Includes the group relation. */
        public final void group() { handler.include("group"); }
        /** Includes no relations. */
        public void none() { handler.none(); }
    }

    /**
     * The constructor is private, so the static factories below are the only source of Sort
     * values. Sorting is limited to uuid, name, age and group.
     */
    public static class Sort extends BaseSort<Sort> {
        private Sort(String fieldName) { super(fieldName); }

        /**
         * Each string passed to the constructor must match the name of the entity property it
         * sorts on.
         */
        public static Sort uuid() {
            return new Sort("uuid");
        }
        public static Sort name() {
            return new Sort("name");
        }
        public static Sort age() {
            return new Sort("age");
        }
        public static Sort group() {
            return new Sort("group");
        }
    }
}
