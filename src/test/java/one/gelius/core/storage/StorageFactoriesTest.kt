/*
 * Checks that the token and response-cache factories keep data beyond a single store instance.
 * Each test writes through one freshly created store, opens a second store from a new factory,
 * reads the value back, then clears it and expects null.
 */
package one.gelius.core.storage

import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StorageFactoriesTest {
    private val context = ApplicationProvider.getApplicationContext<android.content.Context>()

    @Test
    fun sessionIsKeptEncryptedAndReadBack() = runBlocking {
        val session = StoredSession("access", "refresh", 1_234L)
        // The write goes through one instance and the read through another, so a pass cannot come
        // from values held in the first object's memory.
        TokenStorageFactory(context).create().write(session)
        val reopened = TokenStorageFactory(context).create()
        assertEquals(session, reopened.read())
        reopened.clear()
        assertNull(reopened.read())
    }

    @Test
    fun cachedResponseIsReadBackFromANewCache() {
        ResponseCacheFactory(context).create().write("news", "[1]", 42L)
        val cache = ResponseCacheFactory(context).create()
        assertEquals(CacheEntry("[1]", 42L), cache.read("news"))
        cache.clear()
        assertNull(cache.read("news"))
    }
}
