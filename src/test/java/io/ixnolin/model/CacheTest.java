/*
 * Tests for cached reads on the author and player managers. A cached read keeps returning what it
 * first loaded, even after later writes. That lasts until the entry expires, invalidateCache
 * reloads it, or evictCache drops it. Each test writes through the shared managers and then
 * compares cached results with uncached ones. Queries that differ in shape, in key set or in read
 * kind (list versus count) are expected to keep separate entries.
 */
package io.ixnolin.model;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CacheTest extends Managers {
    /**
     * Reads past the cache and unwraps the Optional, so a missing key fails the test with
     * NoSuchElementException.
     */
    private Author author(long id) {
        return authors.get(id).get();
    }

    /**
     * Changes the stored row only; cached entries filled before this call still hold the old name.
     */
    private void rename(Author author, String name) {
        author.name = name;
        authors.update(author);
    }

    @Test
    void cachedGivesWhatWasCachedUntilTheEntryGoes() {
        Author author = authors.newAuthor("old").create();
        // Changing the instance handed back does not reach the cached entry, as the next assertion
        // expects.
        authors.cached().get(author.id).get().name = "changed";
        assertEquals("old", authors.cached().get(author.id).get().name);
        rename(author, "new");
        assertEquals("old", authors.cached().get(author.id).get().name);
        // The cache keeps the old name for a read by a list of keys too, which returns a map keyed
        // by id.
        assertEquals("old", authors.get().cached().get(List.of(author.id)).get(author.id).name);
        assertEquals("new", author(author.id).name);
        // A read with a books include has no entry yet, so it loads the renamed author.
        assertEquals("new", authors.cached().get(author.id, a -> a.books()).get().name);
        players.newPlayer(1).score(1).create();
        assertEquals(1, players.where().score().equalTo(1).cached().count());
        assertEquals(1, players.where().score().equalTo(1).cached().list().size());
        players.newPlayer(2).score(1).create();
        // The second score-1 player is not seen, because the count and list entries from above are
        // reused.
        assertEquals(1, players.where().score().equalTo(1).cached().count());
        assertEquals(1, players.where().score().equalTo(1).cached().list().size());
        assertEquals(2, players.where().score().equalTo(1).list().size());
        // Adding limitTo(5) makes a query with no entry, so it reads both players.
        assertEquals(2, players.where().score().equalTo(1).limitTo(5).cached().count());
        assertEquals(2, players.where().score().greaterThan(0).cached().count());
    }

    @Test
    void cachedForExpires() throws InterruptedException {
        Author author = authors.newAuthor("old").create();
        players.newPlayer(1).create();
        // Fills one entry that lasts an hour and, on the next lines, others that last 100 ms.
        assertEquals("old", authors.cachedFor(Duration.ofHours(1)).get(author.id).get().name);
        assertEquals("old", authors.cachedFor(Duration.ofMillis(100)).get(author.id, a -> a.books()).get().name);
        assertEquals(1, players.select().cachedFor(Duration.ofHours(1)).count());
        assertEquals(1, players.where().id().greaterThan(0).cachedFor(Duration.ofMillis(100)).count());
        rename(author, "new");
        players.newPlayer(2).create();
        assertEquals("old", authors.cachedFor(Duration.ofHours(1)).get(author.id).get().name);
        // Plain cached() reuses the hour-long select() entry made above, so the second player
        // stays unseen.
        assertEquals(1, players.select().cached().count());
        // 300 ms is three times the 100 ms lifetime, so those entries have expired and the next
        // reads go to the store.
        Thread.sleep(300);
        assertEquals("new", authors.cached().get(author.id, a -> a.books()).get().name);
        assertEquals(2, players.where().id().greaterThan(0).cached().count());
    }

    @Test
    void invalidateCacheReadsTheStoreAndReplacesTheEntry() {
        Author author = authors.newAuthor("old").create();
        authors.cached().get(author.id);
        players.newPlayer(1).create();
        players.orderedBy(PlayerManager.Sort.id()).cached().list();
        rename(author, "new");
        players.newPlayer(2).create();
        // invalidateCache skips the cached entry and reads the store.
        assertEquals("new", authors.invalidateCache().get(author.id).get().name);
        // The entry was replaced by the invalidating read, so a cached read now sees the new name.
        assertEquals("new", authors.cached().get(author.id).get().name);
        assertEquals(2, players.orderedBy(PlayerManager.Sort.id()).invalidateCache().list().size());
        assertEquals(2, players.orderedBy(PlayerManager.Sort.id()).cached().list().size());
    }

    @Test
    void evictCacheRemovesTheEntry() {
        Author author = authors.newAuthor("old").create();
        authors.cached().get(author.id);
        players.newPlayer(1).create();
        players.select().cached().list();
        players.select().cached().count();
        rename(author, "new");
        players.newPlayer(2).create();
        authors.evictCache().get(List.of(author.id));
        assertEquals("new", authors.cached().get(author.id).get().name);
        // limitTo(9) is a different query, so evicting it leaves the select() list entry, and the
        // next line still sees one player.
        players.limitTo(9).evictCache().list();
        assertEquals(1, players.select().cached().list().size());
        players.select().evictCache().list();
        assertEquals(2, players.select().cached().list().size());
        // Evicting the list entry did not touch the count entry, so the count stays at 1 until its
        // own eviction.
        assertEquals(1, players.select().cached().count());
        players.select().evictCache().count();
        assertEquals(2, players.select().cached().count());
    }
}
