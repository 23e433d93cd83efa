/*
 * Gives typed access to stored Author records on top of TypedEntityManager, with a Long key, a
 * name and a list of books. Each top-level convenience method delegates to one of three inherited
 * entry points: get() for lookups by id, select() for filtered, ordered or paged queries, and
 * handle() for create, update and delete of whole objects. The nested abstract builders Get,
 * Select and Create each hold a handler and forward their terminal calls to it, while subclasses
 * supply the chaining steps. Terminal calls take Includes callbacks that choose related books, and
 * the Evict inner classes repeat the read calls to drop cached results.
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
 * The type arguments fix Long as the key and bind this manager's nested builders, so the inherited
 * get() and select() return AuthorManager.Get and AuthorManager.Select.
 */
public class AuthorManager extends TypedEntityManager<Long, Author, AuthorManager.Get, AuthorManager.Create, AuthorManager.Setter, AuthorManager.Patch, AuthorManager.Select, AuthorManager.PredicateHandler<AuthorManager.Select>, AuthorManager.Includes> {
    public AuthorManager(EntityManager<Author> entityManager) {
        super(entityManager);
    }

    /**
     * The name is already set on the returned builder, and Properties setters return Create, so
     * more fields can be chained before create().
     */
    public Create newAuthor(String name) {
        return super.newInstance().name(name);
    }

    /**
     * Each shortcut is select() followed by one step, so a query can start on the manager itself
     * and carry on with the returned Select or predicate handler.
     */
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

    @SafeVarargs
    public final Optional<Author> get(long id, Consumer<Includes>... includes) {
        return get().get(id, includes);
    }

    @SafeVarargs
    public final Map<Long, Author> get(Collection<Long> ids, Consumer<Includes>... includes) {
        return get().get(ids, includes);
    }

    @SafeVarargs
    public final Optional<Author> first(Consumer<Includes>... includes) {
        return select().first(includes);
    }

    @SafeVarargs
    public final List<Author> list(Consumer<Includes>... includes) {
        return select().list(includes);
    }

    /**
     * Whole-object writes go through handle(), not the Create or Setter builders; the includes are
     * passed through unchanged.
     */
    @SafeVarargs
    public final Author create(Author author, Consumer<Includes>... includes) {
        return handle().create(author, includes);
    }

    /**
     * The handler returns the collection the caller passed in, so the result has the caller's
     * collection type.
     */
    @SafeVarargs
    public final <CollectionType extends Collection<Author>> CollectionType create(CollectionType authors, Consumer<Includes>... includes) {
        return handle().create(authors, includes);
    }

    @SafeVarargs
    public final Author update(Author author, Consumer<Includes>... includes) {
        return handle().update(author, includes);
    }

    @SafeVarargs
    public final <CollectionType extends Collection<Author>> CollectionType update(CollectionType authors, Consumer<Includes>... includes) {
        return handle().update(authors, includes);
    }

    @SafeVarargs
    public final boolean delete(long id, Consumer<Includes>... includes) {
        return handle().delete(id, includes);
    }

    @SafeVarargs
    public final long delete(Collection<Long> ids, Consumer<Includes>... includes) {
        return handle().delete(ids, includes);
    }

    /**
     * These cache controls act only on the get() lookup path; a Select has its own cached(),
     * cachedFor and invalidateCache.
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
        private final GetHandler handler;

        protected Get(GetHandler handler) {
            this.handler = handler;
        }

        @SafeVarargs
        public final Optional<Author> get(long id, Consumer<Includes>... includes) {
            return handler.get(id, includes);
        }

        @SafeVarargs
        public final Map<Long, Author> get(Collection<Long> ids, Consumer<Includes>... includes) {
            return handler.get(ids, includes);
        }

        public abstract Get cached();

        public abstract Get cachedFor(Duration ttl);

        public abstract Get invalidateCache();

        public final Evict evictCache() {
            return new Evict();
        }

        /**
         * Inner, non-static class over the enclosing Get's handler; each call asks
         * handler.evictCache() for its view and repeats the lookup with the same id and includes.
         */
        public class Evict {
            @SafeVarargs
            public final void get(long id, Consumer<Includes>... includes) {
                handler.evictCache().get(id, includes);
            }

            @SafeVarargs
            public final void get(Collection<Long> ids, Consumer<Includes>... includes) {
                handler.evictCache().get(ids, includes);
            }
        }
    }

    /**
     * first, list and delete forward their includes to the handler; count and every chaining step
     * are abstract and return Select so the chain continues.
     */
    public static abstract class Select {
        private final SelectHandler handler;

        protected Select(SelectHandler handler) {
            this.handler = handler;
        }

        @SafeVarargs
        public final Optional<Author> first(Consumer<Includes>... includes) {
            return handler.first(includes);
        }

        @SafeVarargs
        public final List<Author> list(Consumer<Includes>... includes) {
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

        public class Evict {
            @SafeVarargs
            public final void first(Consumer<Includes>... includes) {
                handler.evictCache().first(includes);
            }

            @SafeVarargs
            public final void list(Consumer<Includes>... includes) {
                handler.evictCache().list(includes);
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

        @SafeVarargs
        public final Author create(Consumer<Includes>... includes) {
            return handler.create(includes);
        }
    }

    /**
     * CallBack is handed to each field handler, so this one set of fields serves both a Select
     * chain from where() and a Patch chain from Setter.where(); books is typed with the raw List.
     */
    public interface PredicateHandler<CallBack> {
        NumberHandler<Long, CallBack> id();

        StringHandler<CallBack> name();

        ObjectHandler<List, CallBack> books();
    }

    /**
     * Reached through Setter.where(); and() adds conditions and patch() ends the chain with a long
     * result.
     */
    public interface Patch {
        PredicateHandler<Patch> and();

        long patch();
    }

    public interface Setter extends Properties<Setter> {
        PredicateHandler<Patch> where();
    }

    public interface Properties<SelfType> {
        SelfType name(String name);

        SelfType books(List<Book> books);
    }

    /**
     * With the constructor private, only the three factories can make a Sort, and each names one
     * field: id, name or books.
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

        public static Sort books() {
            return new Sort("books");
        }
    }

    /**
     * Wraps the handler given to a caller's Consumer; books(...) registers the "books" relation
     * and forwards nested BookManager.Includes consumers, so loading can reach into each Book's
     * own relations.
     */
    public static class Includes {
        private final IncludesHandler handler;

        public Includes(IncludesHandler handler) {
            this.handler = handler;
        }

        @SafeVarargs
        public final void books(Consumer<BookManager.Includes>... includes) {
            handler.include("books", includes);
        }

        public void none() {
            handler.none();
        }
    }
}
