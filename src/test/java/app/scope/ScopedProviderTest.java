/*
 * Checks ScopedProvider.scope: the delegate is called once and its result, null included, is kept;
 * scoping a scoped provider returns it unchanged; a null delegate is refused; and a re-entrant get
 * during the first computation is accepted only if it yields the same object.
 */
package app.scope;

import app.inject.Provider;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

/**
 * Job 27: a scoped provider computes its delegate's value once and refuses a recursive different
 * result.
 */
public class ScopedProviderTest {

    @Test
    public void delegateRunsOnceEvenForNull() {
        int[] calls = {0};
        Provider scoped = ScopedProvider.scope(() -> {
            calls[0]++;
            // A second call would give a non-null object, so two null results prove the first is
            // reused.
            return calls[0] == 1 ? null : new Object();
        });
        assertNull(scoped.get());
        assertNull(scoped.get());
        assertEquals(1, calls[0]);
        assertSame(scoped, ScopedProvider.scope(scoped));
    }

    @Test(expected = NullPointerException.class)
    public void nullDelegateIsRefused() {
        ScopedProvider.scope(null);
    }

    @Test
    public void recursiveCallMustGiveTheSameResult() {
        Object same = new Object();
        Provider[] self = new Provider[1];
        int[] depth = {0};
        self[0] = ScopedProvider.scope(() -> {
            if (depth[0]++ == 0) {
                // The inner get runs the delegate again at depth 1 and returns the same object as
                // the outer call, which is accepted.
                self[0].get();
            }
            return same;
        });
        assertSame(same, self[0].get());

        depth[0] = 0;
        self[0] = ScopedProvider.scope(() -> {
            if (depth[0]++ == 0) {
                // Here the inner and outer calls each return a new object, so the outer get throws
                // IllegalStateException.
                self[0].get();
            }
            return new Object();
        });
        try {
            self[0].get();
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
