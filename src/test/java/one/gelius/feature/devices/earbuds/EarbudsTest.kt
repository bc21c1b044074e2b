/*
 * Runs the earbuds controllers over a DemoEarbudsLink in virtual time. demoBuds connects the link
 * and advances 1 s before a test reads its values. The tests cover battery keeping, settings
 * applied on the buds, equalizer and gesture writes, the find timeout and the cleaning tone. The
 * last test checks the frequency sweep of ToneSynth without any controller.
 */
package one.gelius.feature.devices.earbuds

import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import kotlinx.coroutines.test.runCurrent
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.JsonPrimitive
import one.gelius.android.DemoEarbudsLink
import one.gelius.feature.devices.DeviceMessage
import one.gelius.feature.devices.DeviceSettingsController
import one.gelius.feature.devices.FakeServer
import org.junit.Test
import org.junit.runner.RunWith

/** The earbuds jobs through their controllers over the demo earbuds, as the device page joins them. */
@RunWith(AndroidJUnit4::class)
class EarbudsTest {
    private val server = FakeServer()

    /**
     * Advancing 1 s of virtual time lets the demo connection finish and publish its first
     * readings.
     */
    private fun TestScope.demoBuds(): DemoEarbudsLink =
        DemoEarbudsLink(backgroundScope).apply { connect(); advanceTimeBy(1_000) }

    @Test
    fun batteryIsKeptAndALiveReadingWinsOverIt() = runTest {
        val live = demoBuds().earbuds.battery.value!!
        assertEquals(82, live.left?.percent)
        server.devices.keepBattery("d1", live)
        val kept = server.devices.keptBattery("d1")
        // A live reading is shown as is, with no time attached.
        assertEquals(BatteryShown(live, null), batteryToShow(live, kept))
        // A link that has read nothing yet shows the kept reading with its time.
        assertEquals(BatteryShown(live, server.clock), batteryToShow(EarbudsBattery(), kept))
    }

    @Test
    fun noiseAndGameModeAreAppliedOnTheBuds() = runTest {
        server.route("GET /api/v1/protocols/profiles", 200 to FakeServer.PROFILES)
        server.route("GET /api/v1/devices/d1/settings", 200 to """{"values":{},"revision":1}""")
        server.route("PUT /api/v1/devices/d1/settings", 200 to """{"values":{"noise_mode":"0","game_mode":true},"revision":2}""")
        val link = demoBuds()
        // Passing the link as the last argument makes saved settings also be written to the buds.
        val settings = DeviceSettingsController(server.devices, "d1", "GP-TWS026", backgroundScope, link)
        settings.load().join()
        settings.setToggle("game_mode", true)
        settings.setChoice("noise_mode", "0")
        // Both edits are batched into one PUT, whose answer holds both values, and are applied on
        // the buds within this second.
        advanceTimeBy(1_000)
        settings.state.first { it.saved }
        assertEquals(true, link.earbuds.gameMode.value)
        assertEquals(JsonPrimitive("0"), settings.state.value.values["noise_mode"])
        // From here the demo link refuses mode changes, so the next noise change cannot reach the
        // buds and is reported as DEVICE_UNREACHABLE.
        link.refuseModeChange = true
        settings.setChoice("noise_mode", "1")
        advanceTimeBy(1_000)
        assertEquals(DeviceMessage.DEVICE_UNREACHABLE, settings.state.value.message)
    }

    @Test
    fun equalizerPresetsAndClampedBandsReachTheBuds() = runTest {
        val buds = demoBuds().earbuds
        val eq = EqualizerController(buds, backgroundScope)
        // Lets the controller read the buds' current equalizer before its state is checked.
        runCurrent()
        assertEquals("balanced", eq.state.value.presetId)
        eq.selectPreset("bass")
        advanceTimeBy(1_000)
        // Selecting "bass" sends the gains of EqPresets.DEFAULT[1] to the buds.
        assertEquals(EqPresets.DEFAULT[1].gains, buds.equalizer.value?.gains)
        // Only the settled position is sent, held to the range the buds accept.
        eq.setBand(0, 40)
        eq.setBand(0, -40)
        advanceTimeBy(1_000)
        // Band 0 went to 40 and then -40; only -40 is sent, held to -12. Bands 1 and 2 keep the
        // preset's 5 and 4.
        assertEquals(listOf(-12, 5, 4), buds.equalizer.value?.gains?.take(3))
        // A hand-set band matches no preset, so the preset id is cleared.
        assertNull(eq.state.value.presetId)
    }

    @Test
    fun aGestureChangeReachesTheBudsAndARefusedOneRollsBack() = runTest {
        val buds = demoBuds().earbuds
        val gestures = GestureController(buds, backgroundScope)
        runCurrent()
        gestures.choose(key = 1, action = 1, function = 7)
        advanceTimeBy(1_000)
        assertEquals(KeyBinding(1, 1, 7), buds.gestures.value?.first())
        // Every EarbudsControl member forwards to the demo buds except setGestures, which always
        // fails.
        val refusing = object : EarbudsControl by buds {
            override suspend fun setGestures(bindings: List<KeyBinding>) = Result.failure<Unit>(IllegalStateException())
        }
        val refused = GestureController(refusing, backgroundScope)
        runCurrent()
        refused.choose(key = 1, action = 1, function = 9)
        advanceTimeBy(1_000)
        // After the refusal, the state rolls back to the buds' current bindings (still function 7
        // from above) and carries GESTURES_FAILED.
        assertEquals(GestureUiState(buds.gestures.value, message = EarbudsMessage.GESTURES_FAILED), refused.state.value)
    }

    @Test
    fun findRingsAndStopsOnItsOwnAfterItsLimit() = runTest {
        // A 3 s limit keeps the test short: ringing is seen after 300 ms, and after 3 400 ms in
        // all the state is idle again.
        val find = FindController(demoBuds().earbuds, backgroundScope, timeoutSeconds = 3)
        find.start()
        advanceTimeBy(300)
        assertEquals(FindState(FindPhase.RINGING, secondsLeft = 3), find.state.value)
        advanceTimeBy(3_100)
        assertEquals(FindState(), find.state.value)
    }

    @Test
    fun cleaningPlaysItsToneThroughThePlayerUntilStopped() = runTest {
        // Records each buffer's length and sample rate, then suspends until cancelled, so play
        // returns only when the tone is stopped.
        val played = mutableListOf<Pair<Int, Int>>()
        val player = object : TonePlayer {
            override suspend fun play(samples: ShortArray, sampleRate: Int) {
                played += samples.size to sampleRate
                awaitCancellation()
            }
        }
        // Rendering on EmptyCoroutineContext keeps it on the test dispatcher, so virtual time
        // drives the whole tone.
        val cleaning = CleaningController(player, backgroundScope, renderOn = EmptyCoroutineContext)
        cleaning.start(CleaningKind.WATER)
        advanceTimeBy(5_500)
        // 5.5 s into the water tone, 15 s are left, so it lasts 20 s. It is played as one buffer
        // of 20 × 44 100 samples at 44 100 Hz.
        assertEquals(CleaningState(CleaningKind.WATER, secondsLeft = 15), cleaning.state.value)
        assertEquals(listOf(20 * 44_100 to 44_100), played)
        cleaning.stop()
        assertEquals(CleaningState(), cleaning.state.value)
        // Without a player nothing starts, and the state only carries AUDIO_UNAVAILABLE.
        val mute = CleaningController(null, backgroundScope).apply { start(CleaningKind.DUST) }
        assertEquals(CleaningState(message = EarbudsMessage.AUDIO_UNAVAILABLE), mute.state.value)
    }

    @Test
    fun theSweepRunsFromItsStartToItsEndFrequency() {
        val samples = ToneSynth.render(ToneSpec(startHz = 200.0, endHz = 4_000.0, seconds = 2, fadeMillis = 0))
        // 2 s at 44 100 samples per second gives 88 200 samples.
        assertEquals(2 * 44_100, samples.size)
        // Sign changes in a 50 ms window: two per cycle.
        fun hzAt(from: Int) = (from until from + 2_205).count { (samples[it] < 0) != (samples[it + 1] < 0) } * 10
        assertTrue(hzAt(0) in 180..240, "start ${hzAt(0)}")
        // The last window starts at size − 2 206, so the pair at it + 1 ends on the final sample.
        assertTrue(hzAt(samples.size - 2_206) in 3_600..4_100, "end ${hzAt(samples.size - 2_206)}")
        // A start of 10 Hz is refused when the spec is built.
        assertFailsWith<IllegalArgumentException> { ToneSpec(startHz = 10.0, seconds = 1) }
    }
}
