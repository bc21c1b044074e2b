package one.gelius.test

import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf

/**
 * Launches a bare ComponentActivity to host a screen under test; the app's manifest does not declare
 * it. Close the scenario after the test: a screen left running keeps later Compose tests from idling.
 */
fun launchScreenHost(): ActivityScenario<ComponentActivity> {
    val context = ApplicationProvider.getApplicationContext<Application>()
    shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    return ActivityScenario.launch(ComponentActivity::class.java)
}
