/*
 * Exercises the JieLi earbuds path without hardware. DeviceLinks picks JieLiDeviceLink for a
 * served model, and jieLiLinks refuses another. JieLiEarbuds turns the ADVInfoResponse and EqInfo
 * beans into its battery, game-mode, gesture and equalizer flows and logs the touch controls.
 * DropPolicy chooses how to answer each disconnect. JUnit builds a fresh test instance for every
 * test, so buds and log start empty each time.
 */
package one.gelius.android

import com.jieli.bluetooth.bean.device.eq.EqInfo
import com.jieli.bluetooth.bean.response.ADVInfoResponse
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import one.gelius.feature.devices.DeviceLinks
import one.gelius.feature.devices.Gadget
import one.gelius.feature.devices.LinkFailure
import one.gelius.feature.devices.LinkState
import one.gelius.feature.devices.earbuds.EarbudsBattery
import one.gelius.feature.devices.earbuds.EqReference
import one.gelius.feature.devices.earbuds.EqState
import one.gelius.feature.devices.earbuds.KeyBinding
import one.gelius.protocol.codec.BatteryLevel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The JieLi link as the device page gets it, JieLiEarbuds' mapping of SDK beans, and DropPolicy. */
@RunWith(RobolectricTestRunner::class)
class JieLiLinkTest {
    private val log = mutableListOf<String>()
    /**
     * The two lambdas return null, and log::add is the logger, so each line JieLiEarbuds writes
     * can be read back with log.last().
     */
    private val buds = JieLiEarbuds({ null }, { null }, log::add)

    @Test
    fun aJieLiModelGetsTheJieLiLink() = runTest {
        val krazi = Gadget("d1", "112233445566", "GP-TWS026", "My Krazi")
        val links = jieLiLinks(RuntimeEnvironment.getApplication())
        val link = assertIs<JieLiDeviceLink>(DeviceLinks.forGadget(DemoBleClient(), krazi, backgroundScope, links))
        // With no earbuds to report RCSP_INIT, the attempt gives up after its timeout.
        link.connect()
        // The first state after Connecting is the outcome of the attempt, and with no earbuds
        // answering it must be Failed with NoReply.
        assertEquals(LinkState.Failed(LinkFailure.NoReply), link.state.first { it != LinkState.Connecting })
        link.close()
        // jieLiLinks does not serve GP-SW-A5, so create gives null instead of a link.
        assertNull(links.create(krazi.copy(modelCode = "GP-SW-A5"), "11:22:33:44:55:66", backgroundScope))
    }

    @Test
    fun settingsGiveBatteryGameModeAndGestures() {
        val info = ADVInfoResponse().setLeftDeviceQuantity(80).setLeftCharging(true).setChargingBinQuantity(55)
            .setWorkModel(2).setKeySettingsList(listOf(ADVInfoResponse.KeySettings().setKeyNum(1).setAction(2).setFunction(3)))
        buds.onSettings(info)
        // Only the left bud and the case were set, so the right bud is null, and the case reads
        // not charging.
        assertEquals(EarbudsBattery(BatteryLevel(80, true), null, BatteryLevel(55, false)), buds.battery.value)
        assertEquals(true, buds.gameMode.value)
        assertEquals(listOf(KeyBinding(1, 2, 3)), buds.gestures.value)
        assertEquals("touch controls (key/action/function): 1/2/3", log.last())
        // A work model of 7 and an empty key list clear gameMode and gestures to null rather than
        // false or an empty list.
        buds.onSettings(info.setWorkModel(7).setKeySettingsList(emptyList()))
        assertNull(buds.gameMode.value)
        assertNull(buds.gestures.value)
        assertEquals("touch controls (key/action/function): none", log.last())
    }

    @Test
    fun eqTakesTheDevicesBandsElseTheReferenceOnesAndClampsGains() {
        buds.onEq(EqInfo(6, byteArrayOf(20, -3), intArrayOf(100, 1_000)))
        // Gain 20 is clamped to 12 and -3 passes unchanged. The device's frequencies are kept
        // because there is one for each gain.
        assertEquals(EqState(listOf(100, 1_000), listOf(12, -3)), buds.equalizer.value)
        buds.onEq(EqInfo(6, ByteArray(10) { -20 }, null))
        // With no frequencies from the device, ten gains take EqReference's frequencies, and each
        // -20 clamps to -12.
        assertEquals(EqState(EqReference.FREQUENCIES_HZ, List(10) { -12 }), buds.equalizer.value)
        // Three gains fit neither list: the last usable state stays.
        buds.onEq(EqInfo(6, ByteArray(3), intArrayOf(100)))
        assertEquals(EqReference.FREQUENCIES_HZ, buds.equalizer.value?.frequenciesHz)
    }

    @Test
    fun dropsReconnectTwiceInAMinuteThenGiveUp() {
        val policy = DropPolicy()
        // A drop from a link that was never connected is ignored and does not count toward the
        // limit.
        assertEquals(DropReaction.IGNORE, policy.onDisconnect(wasConnected = false, nowMillis = 0))
        assertEquals(DropReaction.RECONNECT, policy.onDisconnect(true, 0))
        assertEquals(DropReaction.RECONNECT, policy.onDisconnect(true, 1_000))
        // The reconnects at 0 and 1,000 are still within 60,000 ms, so this third drop gives up.
        // The give-up itself is not counted, which is why the drop at 60,001 sees only one
        // reconnect in the window.
        assertEquals(DropReaction.GIVE_UP, policy.onDisconnect(true, 60_000))
        // The reconnect at 0 has left the window.
        assertEquals(DropReaction.RECONNECT, policy.onDisconnect(true, 60_001))
    }
}
