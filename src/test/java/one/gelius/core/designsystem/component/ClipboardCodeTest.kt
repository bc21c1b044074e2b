/*
 * Checks ClipboardCode's offer rule. A six-digit code with surrounding spaces or a single
 * separator is offered as digits only, and other text or null clears the offer. A consumed code is
 * not offered again even in another format, while a different code still is.
 */
package one.gelius.core.designsystem.component

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ClipboardCodeTest {
    @Test
    fun aTypedCodeIsOfferedAndAnythingElseClearsTheOffer() {
        val clipboard = ClipboardCode(null)
        clipboard.see(" 123-456 ")
        assertEquals("123456", clipboard.code)
        for (text in listOf("code 123456", "12345", "1-2-3-4-5-6", null)) {
            clipboard.see("123456")
            clipboard.see(text)
            assertNull(text, clipboard.code)
        }
    }

    @Test
    fun aUsedCodeIsNeverOfferedAgain() {
        val clipboard = ClipboardCode(null)
        clipboard.see("123456")
        clipboard.consume()
        assertNull(clipboard.code)
        clipboard.see("123 456")
        assertNull(clipboard.code)
        clipboard.see("654321")
        assertEquals("654321", clipboard.code)
    }
}
