/*
 * Gives typed access to stored Book records with an Integer key, a name and a link to one Author.
 * Shortcut methods open the inherited get(), select() or handle() entry points and forward their
 * arguments, while the nested Get, Select and Create builders pass terminal calls and Includes
 * callbacks to their handlers. The author relation ties this manager to AuthorManager: predicates
 * compare it through an entity handler keyed by Long, and Includes.author takes
 * AuthorManager.Includes callbacks, which can in turn include that author's books.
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
 * The type arguments bind Integer as the key and this manager's nested builders, so the inherited
 * get() and select() return BookManager.Get and BookManager.Select.
 */
public class BookManager extends TypedEntityManager<Integer, Book, BookManager.Get, BookManager.Create, BookManager.Setter, BookManager.Patch, BookManager.Select, BookManager.PredicateHandler<BookManager.Select>, BookManager.Includes> {
    public BookManager(EntityManager<Book> entityManager) {
        super(entityManager);
    }

    /**
     * No field is preset; set name and author through the Properties setters before calling
     * create(includes).
     */
    public Create newBook() {
        return super.newInstance();
    }

    /**
     * Each shortcut is select() followed by one step, so where(), orderedBy, startAt and limitTo
     * can begin a query from the manager itself.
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
    public final Optional<Book> get(int id, Consumer<Includes>... includes) {
        return get().get(id, includes);
    }

    @SafeVarargs
    public final Map<Integer, Book> get(Collection<Integer> ids, Consumer<Includes>... includes) {
        return get().get(ids, includes);
    }

    @SafeVarargs
    public final Optional<Book> first(Consumer<Includes>... includes) {
        return select().first(includes);
    }

    @SafeVarargs
    public final List<Book> list(Consumer<Includes>... includes) {
        return select().list(includes);
    }

    @SafeVarargs
    public final Book create(Book book, Consumer<Includes>... includes) {
        return handle().create(book, includes);
    }

    /**
     * The handler returns the collection the caller passed in, so the result has the caller's
     * collection type.
     */
    @SafeVarargs
    public final <CollectionType extends Collection<Book>> CollectionType create(CollectionType books, Consumer<Includes>... includes) {
        return handle().create(books, includes);
    }

    @SafeVarargs
    public final Book update(Book book, Consumer<Includes>... includes) {
        return handle().update(book, includes);
    }

    @SafeVarargs
    public final <CollectionType extends Collection<Book>> CollectionType update(CollectionType books, Consumer<Includes>... includes) {
        return handle().update(books, includes);
    }

    /**
     * The single-id form returns a boolean and the collection form a long, both exactly as
     * handle() reports them.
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
     * Caching set here applies to lookups by id; queries get their own cached(), cachedFor and
     * invalidateCache on Select.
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
        public final Optional<Book> get(int id, Consumer<Includes>... includes) {
            return handler.get(id, includes);
        }

        @SafeVarargs
        public final Map<Integer, Book> get(Collection<Integer> ids, Consumer<Includes>... includes) {
            return handler.get(ids, includes);
        }

        public abstract Get cached();

        public abstract Get cachedFor(Duration ttl);

        public abstract Get invalidateCache();

        /**
         * Each call makes a new Evict; the inner instance shares this Get's handler and repeats a
         * lookup's id and includes.
         */
        public final Evict evictCache() {
            return new Evict();
        }

        public class Evict {
            @SafeVarargs
            public final void get(int id, Consumer<Includes>... includes) {
                handler.evictCache().get(id, includes);
            }

            @SafeVarargs
            public final void get(Collection<Integer> ids, Consumer<Includes>... includes) {
                handler.evictCache().get(ids, includes);
            }
        }
    }

    /**
     * Keeps its handler and forwards first, list and delete with includes; count and every
     * chaining step stay abstract and return a Select to continue.
     */
    public static abstract class Select {
        private final SelectHandler handler;

        protected Select(SelectHandler handler) {
            this.handler = handler;
        }

        @SafeVarargs
        public final Optional<Book> first(Consumer<Includes>... includes) {
            return handler.first(includes);
        }

        @SafeVarargs
        public final List<Book> list(Consumer<Includes>... includes) {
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
         * Eviction covers first, list and count with the same arguments as the reads; delete has
         * no counterpart here.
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
        public final Book create(Consumer<Includes>... includes) {
            return handler.create(includes);
        }
    }

    /**
     * author() uses an EntityHandler with Author's Long key, so a Book can be filtered by its
     * related Author; CallBack returns the chain to Select or Patch.
     */
    public interface PredicateHandler<CallBack> {
        NumberHandler<Integer, CallBack> id();

        StringHandler<CallBack> name();

        EntityHandler<Long, Author, CallBack> author();
    }

    public interface Patch {
        PredicateHandler<Patch> and();

        long patch();
    }

    /**
     * Setter sets field values, then where() moves into conditions that end with Patch.patch(),
     * which returns a long.
     */
    public interface Setter extends Properties<Setter> {
        PredicateHandler<Patch> where();
    }

    public interface Properties<SelfType> {
        SelfType name(String name);

        SelfType author(Author author);
    }

    /**
     * Only the three factories can build a Sort, and each names one field: id, name or author.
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

        public static Sort author() {
            return new Sort("author");
        }
    }

    public static class Includes {
        private final IncludesHandler handler;

        public Includes(IncludesHandler handler) {
            this.handler = handler;
        }

        /**
         * Registers the "author" relation and forwards nested AuthorManager.Includes consumers, so
         * the author's own relations can be chosen as well.
         */
        @SafeVarargs
        public final void author(Consumer<AuthorManager.Includes>... includes) {
            handler.include("author", includes);
        }

        public void none() {
            handler.none();
        }
    }
}
