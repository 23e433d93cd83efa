/*
 * Base class for the test classes. Each test uses its fields to reach one manager per entity type.
 * The author EntityManager is built from its class alone, and every other EntityManager is built
 * from it. The two static helpers build unsaved entities for tests that pass instances straight to
 * create.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.EntityManager;

/**
 * The twelve managers over one store, made anew for every test.
 */
abstract class Managers {
    /**
     * Declared first: field initializers run in textual order, and each later EntityManager takes
     * this one.
     */
    final EntityManager<Author> store = new EntityManager<>(Author.class);
    final AuthorManager authors = new AuthorManager(store);
    final BookManager books = new BookManager(new EntityManager<>(Book.class, store));
    final BeanManager beans = new BeanManager(new EntityManager<>(Bean.class, store));
    final FruitManager fruits = new FruitManager(new EntityManager<>(Fruit.class, store));
    final GenusManager genera = new GenusManager(new EntityManager<>(Genus.class, store));
    final GroupManager groups = new GroupManager(new EntityManager<>(Group.class, store));
    final IndexedUserManager indexedUsers = new IndexedUserManager(new EntityManager<>(IndexedUser.class, store));
    final MultipleIndicesManager multipleIndices = new MultipleIndicesManager(new EntityManager<>(MultipleIndices.class, store));
    final PlayerManager players = new PlayerManager(new EntityManager<>(Player.class, store));
    final UserManager users = new UserManager(new EntityManager<>(User.class, store));
    final UserAttributesManager attributes = new UserAttributesManager(new EntityManager<>(UserAttributes.class, store));
    final VersionedEntityManager versioned = new VersionedEntityManager(new EntityManager<>(VersionedEntity.class, store));

    /**
     * Returns an Author with only its name set; its id stays unset until a manager creates it.
     */
    static Author author(String name) {
        Author author = new Author();
        author.name = name;
        return author;
    }

    /**
     * The author may be null or unsaved; whether it gets written depends on the includes given to
     * create.
     */
    static Book book(String name, Author author) {
        Book book = new Book();
        book.name = name;
        book.author = author;
        return book;
    }
}
