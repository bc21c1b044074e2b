package one.gelius.test

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Launches a bare ComponentActivity to host a screen under test; the app's manifest does not declare
 * it. Close the scenario after the test: a screen left running keeps later Compose tests from idling.
 */
fun launchScreenHost(): ActivityScenario<ComponentActivity> {
    val context = ApplicationProvider.getApplicationContext<Application>()
    // Robolectric only launches activities its package manager knows, so ComponentActivity is
    // registered here first.
    shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    return ActivityScenario.launch(ComponentActivity::class.java)
}

/** Shows a screen in [launchScreenHost]'s activity and closes it after the test. */
class ScreenHost : ExternalResource() {
    private var scenario: ActivityScenario<ComponentActivity>? = null

    fun show(content: @Composable () -> Unit) {
        // A second call replaces the stored scenario, and only the last one is closed in after().
        scenario = launchScreenHost().onActivity { it.setContent(content = content) }
    }

    override fun after() {
        scenario?.close()
    }
}
