/*
 * Checks that SessionParameters compares and hashes its two maps with a null map counting as a
 * value of its own, and that deepCopy gives the copy its own maps, so puts on the copy leave the
 * original untouched.
 */
package com.fenberia.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;

import org.junit.Test;

public class SessionParametersTest {

    @Test
    public void equalityAndHashTreatNullMapsAsAValue() {
        SessionParameters empty = new SessionParameters();
        SessionParameters withCallbacks = new SessionParameters();
        withCallbacks.callbackParameters = new HashMap<>();
        withCallbacks.callbackParameters.put("level", "2");

        assertEquals(empty, new SessionParameters());
        assertEquals(empty.hashCode(), new SessionParameters().hashCode());
        assertFalse(empty.equals(withCallbacks));
        assertFalse(withCallbacks.equals(empty));
        assertEquals(withCallbacks, withCallbacks.deepCopy());
        assertEquals(withCallbacks.hashCode(), withCallbacks.deepCopy().hashCode());
    }

    @Test
    public void deepCopyKeepsLaterPutsOffTheOriginal() {
        SessionParameters original = new SessionParameters();
        original.partnerParameters = new HashMap<>();
        SessionParameters copy = original.deepCopy();
        copy.partnerParameters.put("coins", "150");

        // A null map stays null in the copy rather than becoming an empty one.
        assertNull(copy.callbackParameters);
        // The original's empty map still has size 0 after coins=150 went into the copy, so
        // deepCopy built a new map.
        assertEquals(0, original.partnerParameters.size());
    }
}
