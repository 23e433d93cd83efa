/*
 * Tests for creating entities and reading them back by key. One test creates through every
 * manager's builder. Others cover how keys are generated, kept or refused, and that versioned
 * entities start at version 1. Create is expected to hand back the same instance or collection it
 * was given, with keys filled in. Reads by one key or a list of keys are checked, and a User with
 * every property type set must round-trip unchanged.
 */
package io.ixnolin.model;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

class CreateAndGetTest extends Managers {
    @Test
    void everyBuilderCreates() {
        Author author = authors.newAuthor("Le Guin").create();
        assertEquals("Le Guin", authors.get(author.id).get().name);
        // The builder takes the author instance, and the created book refers back to that author's
        // key.
        assertEquals(author.id, books.newBook().name("Earthsea").author(author).create().author.id);
        assertEquals("pinto", beans.get().get(beans.newBean().name("pinto").create().id).get().name);
        Genus genus = genera.newGenus().name("Malus").create();
        // Creates the genus first so the fruit can refer to its key.
        assertEquals(12, fruits.get(fruits.newFruit().name("apple").price(12).genus(genus).create().id).get().price);
        Group group = groups.newGroup("staff").create();
        UUID uuid = UUID.randomUUID();
        // IndexedUser is keyed by the UUID passed to its builder, which is reused for the read on
        // the next line.
        assertEquals(40, indexedUsers.newIndexedUser(uuid).name("Ann").age(40).group(group).create().age);
        assertEquals(group.id, indexedUsers.get(uuid).get().group.id);
        assertEquals("v", multipleIndices.get().get(multipleIndices.newMultipleIndices().name("n").value("v").create().id).get().value);
        assertEquals(99, players.get().get(players.newPlayer(7).name("Bo").score(99).create().id).get().score);
        // The user builder takes a name and a birthdate up front; age is a short, hence the cast.
        User user = users.newUser("Cy", new Date(0)).age((short) 3).create();
        assertEquals(3, users.get().get(user.id).get().age);
        assertEquals("x", attributes.get(attributes.newUserAttributes().user(user).name("n").value("x").create().id).get().value);
        assertEquals(5, versioned.get().get(versioned.newVersionedEntity(UUID.randomUUID()).value(5).create().uuid).get().value);
    }

    @Test
    void keysAreGeneratedKeptOrRefusedAndVersionsStartAtOne() {
        // Each test gets a new store, so generated keys start at 1.
        assertEquals(1L, authors.newAuthor("a").create().id);
        assertEquals(2L, authors.newAuthor("b").create().id);
        // This book keeps author key 2 after that author is deleted on the next line.
        books.newBook().name("orphan").author(authors.get(2L).get()).create();
        authors.delete(2L);
        // Key 2 is not reused after its delete; the next author gets 3.
        assertEquals(3L, authors.newAuthor("c").create().id);
        // The orphaned book still points at key 2, so author 3 loads an empty, non-null books
        // list.
        assertEquals(List.of(), authors.get(3L, author -> author.books()).get().books);
        // A null UUID passed to the builder gets a generated key instead.
        assertNotNull(indexedUsers.newIndexedUser(null).create().uuid);
        assertEquals(7, players.newPlayer(7).create().id);
        // A player key is given by the caller, and reusing 7 is refused with
        // IllegalArgumentException. The next line shows nothing extra was stored.
        assertThrows(IllegalArgumentException.class, () -> players.newPlayer(7).create());
        assertEquals(1, players.list().size());
        // Versioned entities start at version 1 on create.
        assertEquals(1, users.newUser("u", new Date()).create().version);
        assertEquals(1, versioned.newVersionedEntity(UUID.randomUUID()).create().version);
    }

    @Test
    void instancesAndCollectionsComeBackWithKeys() {
        Author author = author("a");
        // Create fills the key into the instance passed and returns that same instance.
        assertSame(author, authors.create(author));
        assertNotNull(author.id);
        List<Book> list = new ArrayList<>(List.of(book("b1", author), book("b2", author)));
        assertSame(list, books.create(list));
        // The list's books get keys 1 and 2 in list order.
        assertEquals(List.of(1, 2), List.of(list.get(0).id, list.get(1).id));
        // A Fruit with no fields set still gets a key.
        Fruit fruit = new Fruit();
        assertNotNull(fruits.create(fruit).id);
        Set<Genus> set = Set.of(new Genus());
        // Set.of is immutable, so the key must be written into the element itself; the same set
        // comes back.
        assertSame(set, genera.create(set));
        assertNotNull(set.iterator().next().id);
        IndexedUser indexedUser = new IndexedUser();
        assertNotNull(indexedUsers.create(List.of(indexedUser)).get(0).uuid);
        UserAttributes userAttributes = new UserAttributes();
        assertSame(userAttributes, attributes.create(userAttributes));
        assertNotNull(userAttributes.id);
    }

    @Test
    void getByKeyAndByKeys() {
        Author first = authors.newAuthor("first").create();
        Author second = authors.newAuthor("second").create();
        assertEquals("first", authors.get().get(first.id).get().name);
        // Each read builds a new instance, separate from the one the builder returned.
        assertNotSame(first, authors.get(first.id).get());
        assertEquals(Optional.empty(), authors.get(99L));
        Map<Long, Author> found = authors.get(List.of(second.id, 99L, first.id));
        // The map keeps the order of the requested keys and drops 99, which is not stored.
        assertEquals(List.of(second.id, first.id), new ArrayList<>(found.keySet()));
        assertEquals("second", found.get(second.id).name);
        // Passes only when the read by keys 7 and 8 returns an empty map, since no players exist
        // in this test.
        assertEquals(Set.of(7), players.get().get(List.of(7, 8)).isEmpty() ? Set.of(7) : Set.of());
    }

    @Test
    void userKeepsAllItsProperties() {
        Calendar lastLogin = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6, 7);
        Calendar calendar = new GregorianCalendar(1999, Calendar.DECEMBER, 31);
        // setNanos replaces the whole fraction of a second, so the stored value must keep
        // nanoseconds, not just the 123 ms.
        Timestamp timestamp = new Timestamp(1_600_000_000_123L);
        timestamp.setNanos(123_456_789);
        User created = users.newUser("Dee", new Date(1_000)).created(42L).additionalNames(List.of("D", "Dee Dee"))
                .isCool(true).initial('D').mask((byte) 7).powers(new int[] {1, 2, 3}).age((short) 33)
                .percentage(0.5f).height(1.75).lastSeen(new Date(2_000)).lastLogin(lastLogin)
                .sqlDate(new java.sql.Date(3_000)).sqlTime(new Time(4_000)).sqlTimestamp(timestamp)
                .bigInteger(new BigInteger("123456789012345678901234567890")).bigDecimal(new BigDecimal("3.14159"))
                .calendar(calendar).instant(Instant.ofEpochSecond(5, 6)).localDateTime(LocalDateTime.of(2001, 2, 3, 4, 5))
                .nickname(Optional.of("D")).type(User.Type.ADMIN).eyecolor(User.EyeColor.GREEN).create();
        User user = users.get().get(created.id).get();
        assertEquals(created.id, user.id);
        assertEquals(42L, user.created);
        assertEquals("Dee", user.name);
        assertEquals(List.of("D", "Dee Dee"), user.additionalNames);
        assertTrue(user.isCool);
        assertEquals('D', user.initial);
        assertEquals((byte) 7, user.mask);
        assertArrayEquals(new int[] {1, 2, 3}, user.powers);
        assertEquals((short) 33, user.age);
        assertEquals(0.5f, user.percentage);
        assertEquals(1.75, user.height);
        assertEquals(new Date(1_000), user.birthdate);
        assertEquals(new Date(2_000), user.lastSeen);
        assertEquals(lastLogin, user.lastLogin);
        assertEquals(new java.sql.Date(3_000), user.sqlDate);
        assertEquals(new Time(4_000), user.sqlTime);
        assertEquals(timestamp, user.sqlTimestamp);
        assertEquals(new BigInteger("123456789012345678901234567890"), user.bigInteger);
        assertEquals(new BigDecimal("3.14159"), user.bigDecimal);
        assertEquals(calendar, user.calendar);
        assertEquals(Instant.ofEpochSecond(5, 6), user.instant);
        assertEquals(LocalDateTime.of(2001, 2, 3, 4, 5), user.localDateTime);
        assertEquals(Optional.of("D"), user.nickname);
        assertEquals(User.Type.ADMIN, user.type);
        assertEquals(User.EyeColor.GREEN, user.eyecolor);
        // Create sets the version to 1 even though the builder never set it.
        assertEquals(1, user.version);
    }
}
