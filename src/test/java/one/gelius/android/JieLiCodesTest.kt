/*
 * Checks that JieLiCodes.describe adds a known code's name in parentheses and leaves an unknown
 * code bare, and that isTransient is true for 12295 and 8198 but false for 4097.
 */
package one.gelius.android

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class JieLiCodesTest {
    @Test
    fun namesKnownCodesAndTellsTransientOnes() {
        assertEquals("12295 (SEND_TIMEOUT)", JieLiCodes.describe(12295))
        assertEquals("3 (COMMUNICATION)", JieLiCodes.describe(3))
        assertEquals("99999", JieLiCodes.describe(99999))
        assertTrue(JieLiCodes.isTransient(12295))
        assertTrue(JieLiCodes.isTransient(8198))
        assertFalse(JieLiCodes.isTransient(4097))
    }
}
