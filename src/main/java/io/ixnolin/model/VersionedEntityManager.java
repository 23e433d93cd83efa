/*
 * Gives typed, fluent access to VersionedEntity records keyed by UUID rather than an int, wrapping
 * a generic EntityManager through TypedEntityManager. Shortcuts start from the inherited select()
 * or get() and forward to the nested Select or Get, which pass calls to untyped base-class
 * handlers. Properties serves both Create and Setter. PredicateHandler lists the uuid, name, value
 * and version conditions for queries and patches, and Sort names the same four fields.
 */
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

/**
 * Using UUID as the key type means Get and its Evict take UUIDs and return maps keyed by UUID.
 */
public class VersionedEntityManager extends TypedEntityManager<UUID, VersionedEntity, VersionedEntityManager.Get, VersionedEntityManager.Create, VersionedEntityManager.Setter, VersionedEntityManager.Patch, VersionedEntityManager.Select, VersionedEntityManager.PredicateHandler, VersionedEntityManager.Includes> {
    public VersionedEntityManager(EntityManager<VersionedEntity> entityManager) {
        super(entityManager);
    }
    /**
     * The uuid is preset on the builder, and name and value can still be chained, e.g.
     * newVersionedEntity(UUID.randomUUID()).name("n").value(3).create().
     */
    public Create newVersionedEntity(UUID uuid) {
        return super.newInstance().uuid(uuid);
    }
    public PredicateHandler<Select> where() {
        return select().and();
    }
    public Select orderedBy(Sort sort, Sort... sorts) {
        return select().orderedBy(sort, sorts);
    }
    public Select startAt(int start) {
        return select().startAt(start);
    }
    public Select limitTo(int limit) {
        return select().limitTo(limit);
    }
    public Optional<VersionedEntity> first() {
        return select().first();
    }
    public List<VersionedEntity> list() {
        return select().list();
    }
    /**
     * These cache methods act on the Get from get(), so they cover uuid lookups only.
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
    public static abstract class Get {
        private final TypedEntityManager.GetHandler handler;
        protected Get(TypedEntityManager.GetHandler handler) {
            this.handler = handler;
        }
        /**
         * Looks up a record by uuid; the collection overload below returns a Map keyed by UUID.
         */
        public final Optional<VersionedEntity> get(UUID uuid) {
            return handler.get(uuid);
        }
        public final Map<UUID, VersionedEntity> get(Collection<UUID> uuids) {
            return handler.get(uuids);
        }
        public abstract Get cached();
        public abstract Get cachedFor(Duration ttl);
        public abstract Get invalidateCache();
        /**
         * Each call returns a new inner Evict that uses this Get's handler.
         */
        public final Evict evictCache() {
            return new Evict();
        }
        public class Evict {
            public final void get(UUID uuid) {
                handler.evictCache().get(uuid);
            }
            public final void get(Collection<UUID> uuids) {
                handler.evictCache().get(uuids);
            }
        }
    }
    public static abstract class Create implements Properties<Create> {
        private final TypedEntityManager.CreateHandler handler;
        protected Create(TypedEntityManager.CreateHandler handler) {
            this.handler = handler;
        }
        /**
         * The untyped handler result is cast to VersionedEntity.
         */
        public VersionedEntity create() {
            return (VersionedEntity) handler.create();
        }
    }
    public static abstract class Select {
        private final TypedEntityManager.SelectHandler handler;
        protected Select(TypedEntityManager.SelectHandler handler) {
            this.handler = handler;
        }
        public final Optional<VersionedEntity> first() {
            return handler.first();
        }
        public final List<VersionedEntity> list() {
            return handler.list();
        }
        /**
         * Forwards to handler.delete() for this Select and returns its long unchanged.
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
     * value takes an int here and is matched by an Integer NumberHandler. There is no version
     * setter.
     */
    public interface Properties<SelfType> {
        SelfType uuid(UUID uuid);
        SelfType name(String name);
        SelfType value(int value);
    }
    /**
     * Chains setters, then where() switches to Patch-typed conditions, and patch() finishes.
     */
    public interface Setter extends Properties<Setter> {
        PredicateHandler<Patch> where();
    }
    public interface Patch {
        PredicateHandler<Patch> and();
        long patch();
    }
    public interface PredicateHandler<CallBack> {
        /**
         * uuid is matched through an ObjectHandler, whereas the integer ids in the other managers
         * use NumberHandler.
         */
        TypedEntityManager.ObjectHandler<UUID, CallBack> uuid();
        TypedEntityManager.StringHandler<CallBack> name();
        TypedEntityManager.NumberHandler<Integer, CallBack> value();
        /**
         * version is queryable and sortable only, not settable.
         */
        TypedEntityManager.NumberHandler<Integer, CallBack> version();
    }
    public static class Includes {
        private final TypedEntityManager.IncludesHandler handler;
        public Includes(TypedEntityManager.IncludesHandler handler) {
            this.handler = handler;
        }
        /**
         * Forwards to the handler's none(); no relation is offered here.
         */
        public void none() { handler.none(); }
    }
    /**
     * Only these four factories can build a Sort, because the constructor is private.
     */
    public static class Sort extends TypedEntityManager.BaseSort<Sort> {
        private Sort(String fieldName) {
            super(fieldName);
        }
        public static Sort uuid() {
            return new Sort("uuid");


        }
        public static Sort name() {
            return new Sort("name");


        }
        public static Sort value() {
            return new Sort("value");


        }
        public static Sort version() {
            return new Sort("version");

        }
    }
}
