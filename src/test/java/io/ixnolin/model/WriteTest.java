/*
 * Tests for writes. They cover updating single instances and collections, and refusing updates to
 * keys that are not stored. Version counting counts every write and refuses stale instances. Patch
 * builders set properties on every entity matching a condition, and a patched key moves an entity
 * unless the new key is taken. Deletes by key and by list of keys report how many entities they
 * removed.
 */
package io.ixnolin.model;

import org.junit.jupiter.api.Test;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class WriteTest extends Managers {
    @Test
    void updateInstancesAndCollections() {
        Author author = authors.newAuthor("old").create();
        author.name = "new";
        assertSame(author, authors.update(author));
        assertEquals("new", authors.get(author.id).get().name);
        Fruit apple = fruits.newFruit().name("apple").price(1).create();
        Fruit pear = fruits.newFruit().name("pear").price(2).create();
        apple.price = 10;
        pear.price = 20;
        List<Fruit> list = List.of(apple, pear);
        // The same list comes back; the stored prices 10 + 20 sum to 30.
        assertSame(list, fruits.update(list));
        assertEquals(30, fruits.list().stream().mapToInt(fruit -> fruit.price).sum());
    }

    @Test
    void updatingAKeyNotStoredThrows() {
        Genus genus = new Genus();
        genus.id = 5;
        assertThrows(IllegalArgumentException.class, () -> genera.update(genus));
        // A Genus with no key is refused like one with an unstored key; the next line shows
        // neither was created.
        assertThrows(IllegalArgumentException.class, () -> genera.update(new Genus()));
        assertEquals(0, genera.select().count());
    }

    @Test
    void versionsCountWritesAndRefuseStaleUpdates() {
        VersionedEntity entity = versioned.newVersionedEntity(UUID.randomUUID()).name("a").create();
        VersionedEntity stale = versioned.get().get(entity.uuid).get();
        assertEquals(1, stale.version);
        entity.name = "b";
        // Updating through handle() raises the version on the instance passed, from 1 to 2.
        versioned.handle().update(entity);
        assertEquals(2, entity.version);
        // A patch also counts as a write, taking the stored version to 3.
        assertEquals(1, versioned.update().value(7).where().uuid().equalTo(entity.uuid).patch());
        assertEquals(3, versioned.get().get(entity.uuid).get().version);
        stale.name = "stale";
        // stale still carries version 1 against a stored 3, so the update is refused.
        assertThrows(IllegalStateException.class, () -> versioned.handle().update(stale));
        VersionedEntity stored = versioned.get().get(entity.uuid).get();
        assertEquals(List.of("b", 7, 3), List.of(stored.name, stored.value, stored.version));
        User user = users.newUser("u", new Date()).create();
        // A version of 0 against a stored 1 is refused the same way.
        user.version = 0;
        assertThrows(IllegalStateException.class, () -> users.handle().update(user));
    }

    @Test
    void patchSetsPropertiesOnWhatMatches() {
        for (String name : List.of("ax", "bx", "ay")) {
            multipleIndices.newMultipleIndices().name(name).value("v").create();
        }
        // Ids 1 to 3 are ax, bx, ay; only ay has an id over 1 and contains "a".
        assertEquals(1, multipleIndices.update().value("w").where().id().greaterThan(1).and().name().contains("a").patch());
        assertEquals(List.of("v", "v", "w"), multipleIndices.list().stream().map(entity -> entity.value).toList());
        Author first = authors.newAuthor("first").create();
        Author second = authors.newAuthor("second").create();
        Book book = books.newBook().name("b").author(first).create();
        // Patches can set a relation, here moving the book from the first author to the second.
        assertEquals(1, books.update().author(second).where().author().equalTo(first).patch());
        assertEquals(second.id, books.get(book.id).get().author.id);
        assertEquals(0, books.update().name("none").where().name().equalTo("missing").patch());
        // Building a patch without calling patch() writes nothing, so the name stays "b".
        BookManager.Patch patch = books.update().name("renamed").where().id().equalTo(book.id);
        assertTrue(patch.equals(patch) && !patch.equals(books.update().where()) && patch.hashCode() == patch.hashCode());
        assertNotNull(patch.toString());
        assertEquals("b", books.get(book.id).get().name);
    }

    @Test
    void patchingTheKeyMovesTheEntityUnlessTheKeyIsStored() {
        players.newPlayer(5).name("five").score(1).create();
        players.newPlayer(6).name("six").score(2).create();
        // Patching the key moves player 6 to key 9, with the name changed in the same patch.
        assertEquals(1, players.update().id(9).name("nine").where().id().equalTo(6).patch());
        // Key 5 is already stored, so the move is refused.
        assertThrows(IllegalArgumentException.class, () -> players.update().id(5).where().id().equalTo(9).patch());
        assertEquals(List.of("5 five 1", "9 nine 2"), players.list().stream()
                .map(player -> player.id + " " + player.name + " " + player.score).toList());
        UUID uuid = UUID.randomUUID();
        UUID moved = UUID.randomUUID();
        versioned.newVersionedEntity(uuid).name("a").create();
        assertEquals(1, versioned.update().uuid(moved).where().uuid().equalTo(uuid).patch());
        assertTrue(versioned.get().get(uuid).isEmpty());
        VersionedEntity stored = versioned.get().get(moved).get();
        // Moving the key keeps the name and counts as a write: version 1 becomes 2.
        assertEquals(List.of("a", 2), List.of(stored.name, stored.version));
    }

    @Test
    void deleteByKeyAndKeys() {
        // The two created rows get keys 1 and 2; the next one, kept, gets 3.
        Set<Integer> ids = Set.of(attributes.newUserAttributes().create().id, attributes.newUserAttributes().create().id);
        int kept = attributes.newUserAttributes().create().id;
        assertTrue(attributes.delete(kept));
        // Deleting a key that is gone returns false.
        assertFalse(attributes.delete(kept));
        // Returns the count actually deleted: 1 and 2 go, and 99 is not stored.
        assertEquals(2, attributes.delete(List.of(1, 2, 99)));
        assertEquals(Set.of(1, 2), ids);
        assertEquals(0, attributes.select().count());
        IndexedUser user = indexedUsers.newIndexedUser(null).create();
        assertTrue(indexedUsers.delete(user.uuid));
        // The user was already deleted, so deleting its key again removes nothing.
        assertEquals(0, indexedUsers.delete(List.of(user.uuid)));
    }
}
