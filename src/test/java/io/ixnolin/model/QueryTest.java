/*
 * Tests for the query builders: where() conditions chained with and(), orderedBy with tie-breaking
 * sorts, and paging with startAt and limitTo. Also covered are count and delete run on a query,
 * comparisons on each property kind of User, and nulls. Players come from a helper that fixes ids
 * and scores by position, so expected results follow from the argument order.
 */
package io.ixnolin.model;

import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.Instant;
import java.time.LocalDateTime;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class QueryTest extends Managers {
    /**
     * Keeps the list's order, so assertions also check result order.
     */
    private List<String> names(List<User> list) {
        return list.stream().map(user -> user.name).collect(Collectors.toList());
    }

    /**
     * The player at index i gets id i + 1 and score 10 * (i % 2). With "Cy", "Ann", "Bo", "Dee"
     * that gives Cy 0, Ann 10, Bo 0, Dee 10.
     */
    private void players(String... names) {
        for (int i = 0; i < names.length; i++) {
            players.newPlayer(i + 1).name(names[i]).score(10 * (i % 2)).create();
        }
    }

    @Test
    void conditionsJoinedByAnd() {
        users.newUser("old cool", new Date()).age((short) 40).isCool(true).create();
        users.newUser("old", new Date()).age((short) 50).create();
        users.newUser("young cool", new Date()).age((short) 20).isCool(true).create();
        // Only "old cool" is both over 30 and cool; "old" fails isCool and "young cool" fails age.
        assertEquals(List.of("old cool"), names(users.where().age().greaterThan((short) 30).and().isCool().isTrue().list()));
        players("Ann", "Dan", "Nan");
        // "Dan" and "Nan" match, but "Ann" has no lowercase "an", so contains is case-sensitive.
        assertEquals(2, players.where().name().contains("an").count());
        Author author = authors.newAuthor("a").create();
        // A book with no author must not match equalTo(author).
        books.newBook().name("other").create();
        books.newBook().name("hers").author(author).create();
        assertEquals("hers", books.where().author().equalTo(author).first().get().name);
    }

    @Test
    void orderedByWithTieBreakers() {
        players("Cy", "Ann", "Bo", "Dee");
        List<String> ordered = players.orderedBy(PlayerManager.Sort.score().descending(), PlayerManager.Sort.name()).list()
                .stream().map(player -> player.name).collect(Collectors.toList());
        // Ann and Dee tie at score 10 and come first by name; Bo and Cy tie at 0.
        assertEquals(List.of("Ann", "Dee", "Bo", "Cy"), ordered);
        // With no sort given, players come back in key order.
        assertEquals(List.of(1, 2, 3, 4), players.list().stream().map(player -> player.id).collect(Collectors.toList()));
    }

    @Test
    void pagingAfterOrder() {
        players("Cy", "Ann", "Bo", "Dee");
        // By name the order is Ann, Bo, Cy, Dee; startAt(1) skips Ann and limitTo(2) keeps Bo and
        // Cy.
        assertEquals(List.of("Bo", "Cy"), players.orderedBy(PlayerManager.Sort.name()).startAt(1).limitTo(2).list()
                .stream().map(player -> player.name).collect(Collectors.toList()));
        // With no sort, startAt(3) skips ids 1 to 3 and leaves Dee.
        assertEquals("Dee", players.startAt(3).first().get().name);
        assertEquals(1, players.limitTo(1).list().size());
        // Starting at 4 is past the last of four players, so first() is empty.
        assertEquals(Optional.empty(), players.startAt(4).first());
    }

    @Test
    void countAndDeleteByQuery() {
        players("Cy", "Ann", "Bo", "Dee");
        assertEquals(4, players.select().count());
        assertEquals(2, players.where().score().equalTo(10).count());
        // delete returns how many matched: Ann and Dee, the two scoring 10.
        assertEquals(2, players.where().score().equalTo(10).delete());
        assertEquals(List.of("Cy", "Bo"), players.list().stream().map(player -> player.name).collect(Collectors.toList()));
        // By name Bo precedes Cy, so deleting the first row removes Bo.
        assertEquals(1, players.orderedBy(PlayerManager.Sort.name()).limitTo(1).delete());
        assertEquals("Cy", players.first().get().name);
    }

    @Test
    void everyKindOfPropertyCompares() {
        User low = users.newUser("low", new Date(1)).created(1).mask((byte) 1).percentage(0.1f).height(0.1)
                .bigInteger(BigInteger.ONE).bigDecimal(BigDecimal.ONE).powers(new int[] {1, 2}).additionalNames(List.of("x"))
                .nickname(Optional.of("l")).type(User.Type.NORMAL).instant(Instant.ofEpochSecond(1))
                .localDateTime(LocalDateTime.of(2000, 1, 1, 0, 0)).initial('l').create();
        User high = users.newUser("high", new Date(2)).created(2).mask((byte) 2).percentage(0.2f).height(0.2)
                .bigInteger(BigInteger.TWO).bigDecimal(BigDecimal.TEN).powers(new int[] {3}).additionalNames(List.of("y"))
                .nickname(Optional.empty()).type(User.Type.ADMIN).instant(Instant.ofEpochSecond(2))
                .localDateTime(LocalDateTime.of(2001, 1, 1, 0, 0)).isCool(true).create();
        assertEquals(List.of("high"), names(users.where().id().greaterThan(low.id).list()));
        assertEquals(List.of("low"), names(users.where().created().lessThan(2L).list()));
        assertEquals(List.of("high"), names(users.where().mask().greaterThan((byte) 1).list()));
        assertEquals(List.of("low"), names(users.where().percentage().lessThan(0.15f).list()));
        assertEquals(List.of("high"), names(users.where().height().greaterThan(0.15).list()));
        assertEquals(List.of("low"), names(users.where().bigInteger().lessThan(BigInteger.TWO).list()));
        assertEquals(List.of("high"), names(users.where().bigDecimal().greaterThan(BigDecimal.ONE).list()));
        // Arrays match by content; a new int[] equal to low's powers still finds it.
        assertEquals(List.of("low"), names(users.where().powers().equalTo(new int[] {1, 2}).list()));
        assertEquals(List.of("high"), names(users.where().additionalNames().notEqualTo(List.of("x")).list()));
        assertEquals(List.of("high"), names(users.where().nickname().equalTo(Optional.empty()).list()));
        assertEquals(List.of("low"), names(users.where().type().equalTo(User.Type.NORMAL).list()));
        assertEquals(List.of("high"), names(users.where().isCool().isTrue().list()));
        // low never set isCool, yet it matches isFalse.
        assertEquals(List.of("low"), names(users.where().isCool().isFalse().list()));
        assertEquals(List.of("low"), names(users.where().birthdate().equalTo(new Date(1)).list()));
        assertEquals(List.of("high"), names(users.where().instant().equalTo(Instant.ofEpochSecond(2)).list()));
        assertEquals(List.of("low"), names(users.where().localDateTime().notEqualTo(high.localDateTime).list()));
        assertEquals(List.of("low"), names(users.where().initial().equalTo('l').list()));
        assertEquals(List.of("high"), names(users.where().name().contains("ig").list()));
        assertEquals(List.of("high", "low"), names(users.orderedBy(UserManager.Sort.name()).list()));
        // Descending puts {3} above {1, 2}, so the longer array does not rank higher by length
        // alone.
        assertEquals(List.of("high", "low"), names(users.orderedBy(UserManager.Sort.powers().descending()).list()));
        // The test expects NORMAL to sort before ADMIN.
        assertEquals(List.of("low", "high"), names(users.orderedBy(UserManager.Sort.type()).list()));
        // A null UUID gets a generated key, which the condition then finds.
        UUID uuid = versioned.newVersionedEntity(null).create().uuid;
        assertEquals(uuid, versioned.where().uuid().equalTo(uuid).first().get().uuid);
    }

    @Test
    void nullsComeFirstAndFailComparisons() {
        users.newUser("named", new Date()).nickname(Optional.of("n")).create();
        users.newUser("unnamed", null).create();
        // The user created with a null birthdate sorts first.
        assertEquals(List.of("unnamed", "named"), names(users.orderedBy(UserManager.Sort.birthdate()).list()));
        assertEquals(List.of("unnamed", "named"), names(users.orderedBy(UserManager.Sort.nickname()).list()));
        // notEqualTo(null) leaves out the null birthdate.
        assertEquals(List.of("named"), names(users.where().birthdate().notEqualTo(null).list()));
        assertEquals(0, players.where().name().contains("a").count());
        players.newPlayer(1).create();
        // A player with no name is not matched by contains, and no exception is thrown.
        assertEquals(0, players.where().name().contains("a").count());
    }
}
