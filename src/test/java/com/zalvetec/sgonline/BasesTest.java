/*
 * Checks the spare-base rescue in Bases: an unreachable spare alone makes resolveBlocking give
 * null and leaves the current base as it was. A reachable spare listed after a dead one is chosen,
 * saved as current and copied into SplashActivity.apiBase.
 */
package com.zalvetec.sgonline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalvetec.sgonline.api.files.Bases;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasesTest extends Host {

    @Test
    public void rescueTakesTheFirstSpareThatAnswersElseNone() throws Exception {
        String dead = deadBase();
        Bases.saveSpares(app, dead);
        assertNull(Bases.resolveBlocking(app));
        assertEquals(backend.base(), Bases.current(app));

        // Spares are saved as one comma-separated string, with a space after the comma here, and
        // are tried in the order listed.
        Bases.saveSpares(app, dead + ", " + backend.base());
        assertEquals(backend.base(), Bases.resolveBlocking(app));
        assertEquals(backend.base(), Bases.current(app));
        assertEquals(backend.base(), SplashActivity.apiBase);
    }
}
