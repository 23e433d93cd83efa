/*
 * Tests for include lambdas, which choose the relations a read, write or delete reaches. Without
 * includes a to-one relation holds only the related key, and a to-many relation is null. Nested
 * includes load chains of relations, and none() stops one. Writes and deletes with includes also
 * write or remove the related entities. Conditions and sorts can also use a relation.
 */
package io.ixnolin.model;

import io.ixnolin.persistence.Families;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class RelationTest extends Managers {
    private Author twoBooks() {
        Author author = author("Le Guin");
        author.books = List.of(book("Earthsea", null), book("Lathe", null));
        return authors.create(author, a -> a.books());
    }

    private static List<String> names(List<Book> books) {
        return books.stream().map(book -> book.name).collect(Collectors.toList());
    }

    @Test
    void withoutIncludesToOneHoldsTheKeyAndToManyIsNull() {
        Author author = twoBooks();
        Book book = books.first().get();
        assertEquals(author.id, book.author.id);
        // Only the key is set on the related author; its name is not loaded.
        assertNull(book.author.name);
        assertNull(authors.get(author.id).get().books);
        // Adding a.none() after a.books() leaves books unloaded, per the assertion.
        assertNull(authors.get(author.id, a -> a.books(), a -> a.none()).get().books);
    }

    @Test
    void readsLoadNestedIncludes() {
        Author author = twoBooks();
        // Loads each book and, inside it, that book's author.
        Author read = authors.get(author.id, a -> a.books(b -> b.author())).get();
        assertEquals(List.of("Earthsea", "Lathe"), names(read.books));
        assertEquals("Le Guin", read.books.get(1).author.name);
        // The nested author was included without its own books, so that list stays null.
        assertNull(read.books.get(1).author.books);
        // none() inside author loads the author but nothing below it.
        assertEquals("Le Guin", books.list(b -> b.author(a -> a.none())).get(0).author.name);
        Genus genus = new Genus();
        genus.family = new Family();
        genus.family.name = "Rosaceae";
        genus.fruits = List.of(new Fruit(), new Fruit());
        genera.create(genus, g -> g.family(), g -> g.fruits());
        // Families.Includes::none loads the family alone; each fruit is loaded with its genus.
        Genus listed = genera.list(g -> g.family(Families.Includes::none), g -> g.fruits(f -> f.genus())).get(0);
        assertEquals("Rosaceae", listed.family.name);
        assertEquals(genus.id, listed.fruits.get(1).genus.id);
        Group group = groups.newGroup("staff").create();
        IndexedUser user = indexedUsers.newIndexedUser(null).group(group).create();
        assertEquals("staff", indexedUsers.get(user.uuid, i -> i.group()).get().group.name);
        attributes.newUserAttributes().user(users.newUser("Cy", new Date()).create()).create();
        assertEquals("Cy", attributes.first(a -> a.user()).get().user.name);
    }

    @Test
    void aToOneWhoseKeyIsNotStoredLoadsAsNull() {
        Author gone = authors.newAuthor("gone").create();
        Book book = books.newBook().author(gone).create();
        authors.delete(gone.id);
        // Without an include the book still holds the deleted author's key.
        assertEquals(gone.id, books.get(book.id).get().author.id);
        // With the include the missing author loads as null, not as a key-only stub.
        assertNull(books.get(book.id, b -> b.author()).get().author);
    }

    @Test
    void writesWithIncludesWriteTheRelatedEntities() {
        Author author = twoBooks();
        assertEquals(2, books.select().count());
        assertEquals(author.id, books.first().get().author.id);
        Book first = author.books.get(0);
        first.name = "A Wizard of Earthsea";
        List<Book> list = new ArrayList<>(author.books);
        list.add(book("Tehanu", null));
        author.books = list;
        // The books include writes the renamed first book and creates Tehanu.
        authors.update(author, a -> a.books());
        assertEquals(List.of("A Wizard of Earthsea", "Lathe", "Tehanu"), names(authors.get(author.id, a -> a.books()).get().books));
        Book book = book("Dune", author("Herbert"));
        // Including author creates the unsaved "Herbert" author along with the book.
        books.create(book, b -> b.author());
        assertEquals("Herbert", authors.get(book.author.id).get().name);
        // An update without includes leaves the books alone, so the count stays at three plus
        // Dune.
        authors.update(author);
        assertEquals(4, books.select().count());
    }

    @Test
    void deletesWithIncludesDeleteTheRelatedEntities() {
        Author author = twoBooks();
        Author other = authors.newAuthor("other").create();
        books.newBook().name("kept").author(other).create();
        // The include also deletes both of the author's books, leaving only the other author's
        // "kept".
        assertTrue(authors.delete(author.id, a -> a.books()));
        assertEquals(List.of("kept"), names(books.list()));
        // Deleting "kept" with its author include also removes "other", leaving no authors; the
        // return counts the one book.
        assertEquals(1, books.where().name().equalTo("kept").delete(b -> b.author()));
        assertEquals(0, authors.select().count());
        Author third = twoBooks();
        // Deleting by keys returns the number of authors removed, and the include removes their
        // books too.
        assertEquals(1, authors.delete(List.of(third.id), a -> a.books()));
        assertEquals(0, books.select().count());
    }

    @Test
    void conditionsAndSortsOnRelations() {
        Author author = twoBooks();
        Author other = authors.newAuthor("Asimov").create();
        books.newBook().name("Foundation").author(other).create();
        assertEquals(List.of("Earthsea", "Lathe"), names(books.where().author().equalTo(author).list()));
        // Asimov was created later and has the higher key; its book comes first under descending
        // author order. That fits sorting by the author key, not the author name.
        assertEquals(List.of("Foundation", "Earthsea", "Lathe"), names(books.orderedBy(BookManager.Sort.author().descending(), BookManager.Sort.name()).list()));
        // A to-many condition compares a whole list, here the author's two books.
        assertEquals(List.of(author.id), authors.where().books().equalTo(author.books).list().stream().map(a -> a.id).collect(Collectors.toList()));
    }
}
