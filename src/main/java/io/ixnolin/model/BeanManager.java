/*
 * Gives typed access to stored Bean records with an Integer key and a single name field, in the
 * same layout as the other managers but with no relations. Top-level methods start from the
 * inherited get() or select(), and the nested Get, Select and Create builders hand their terminal
 * calls to a handler. No method here takes Includes callbacks, and the manager adds no shortcuts
 * over handle(), so whole-object writes are not exposed at this level.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;
import io.ixnolin.persistence.TypedEntityManager;

import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class BeanManager extends TypedEntityManager<Integer, Bean, BeanManager.Get, BeanManager.Create, BeanManager.Setter, BeanManager.Patch, BeanManager.Select, BeanManager.PredicateHandler<BeanManager.Select>, BeanManager.Includes> {
    public BeanManager(EntityManager<Bean> entityManager) {
        super(entityManager);
    }

    /**
     * No field is preset on the returned builder; call name(...) before create() to give the Bean
     * a name.
     */
    public Create newBean() {
        return super.newInstance();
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

    /**
     * Opens select() with no condition, order or paging, then reads the first result or the whole
     * list.
     */
    public Optional<Bean> first() {
        return select().first();
    }

    public List<Bean> list() {
        return select().list();
    }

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
        private final GetHandler handler;

        protected Get(GetHandler handler) {
            this.handler = handler;
        }

        public final Optional<Bean> get(int id) {
            return handler.get(id);
        }

        public final Map<Integer, Bean> get(Collection<Integer> ids) {
            return handler.get(ids);
        }

        public abstract Get cached();

        public abstract Get cachedFor(Duration ttl);

        public abstract Get invalidateCache();

        public final Evict evictCache() {
            return new Evict();
        }

        /**
         * Inner class over this Get's handler; each method calls handler.evictCache() and repeats
         * the lookup's arguments.
         */
        public class Evict {
            public final void get(int id) {
                handler.evictCache().get(id);
            }

            public final void get(Collection<Integer> ids) {
                handler.evictCache().get(ids);
            }
        }
    }

    public static abstract class Select {
        private final SelectHandler handler;

        protected Select(SelectHandler handler) {
            this.handler = handler;
        }

        public final Optional<Bean> first() {
            return handler.first();
        }

        public final List<Bean> list() {
            return handler.list();
        }

        /**
         * Runs the handler's delete for the query as built so far and returns its long result.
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

            public void count() {
                handler.evictCache().count();
            }
        }
    }

    public static abstract class Create implements Properties<Create> {
        private final CreateHandler handler;

        protected Create(CreateHandler handler) {
            this.handler = handler;
        }

        public Bean create() {
            return handler.create();
        }
    }

    /**
     * Only id and name can be filtered; through CallBack the same predicates feed a Select from
     * where() or a Patch from Setter.where().
     */
    public interface PredicateHandler<CallBack> {
        NumberHandler<Integer, CallBack> id();

        StringHandler<CallBack> name();
    }

    public interface Patch {
        PredicateHandler<Patch> and();

        long patch();
    }

    public interface Setter extends Properties<Setter> {
        PredicateHandler<Patch> where();
    }

    public interface Properties<SelfType> {
        SelfType name(String name);
    }

    /**
     * The private constructor limits Sorts to the id and name factories.
     */
    public static class Sort extends BaseSort<Sort> {
        private Sort(String fieldName) {
            super(fieldName);
        }

        public static Sort id() {
            return new Sort("id");
        }

        public static Sort name() {
            return new Sort("name");
        }
    }

    /**
     * With no relations to load, the only choice is none(), which is passed to the handler.
     */
    public static class Includes {
        private final IncludesHandler handler;

        public Includes(IncludesHandler handler) {
            this.handler = handler;
        }

        public void none() {
            handler.none();
        }
    }
}
