/*
 * Checks, under Robolectric, how the JieLi Bluetooth SDK encodes and reads back its frames and how
 * its helpers react to events arriving as if from a device. Each test builds SDK objects around
 * the manager from getInstance and one remote device. It then feeds them a frame, a callback or a
 * connection status, and asserts on the resulting fields, error codes or listener registration.
 * After each test the manager is destroyed unless RCSPController is initialised.
 */
package one.gelius.android

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import com.jieli.bluetooth.bean.auracast.transmitter.TransmitterSettings
import com.jieli.bluetooth.bean.base.BaseError
import com.jieli.bluetooth.bean.command.auracast.AuracastAssistantCmd
import com.jieli.bluetooth.bean.command.auracast.response.ReadAuracastBroadcastSettingsResponse
import com.jieli.bluetooth.bean.command.auracast.response.SetAuracastBroadcastSettingsResponse
import com.jieli.bluetooth.bean.command.auracast.response.SetResult
import com.jieli.bluetooth.bean.parameter.flash.SetUpdateDialFlagParam
import com.jieli.bluetooth.bean.parameter.flash.SetUpdateResourceFlagParam
import com.jieli.bluetooth.impl.JL_BluetoothManager
import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.bluetooth.impl.rcsp.auracast.AuracastAssistant
import com.jieli.bluetooth.impl.rcsp.file.FileOpImpl
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback
import com.jieli.bluetooth.tool.FileTranslateHelper
import com.jieli.filebrowse.bean.FileStruct
import com.jieli.filebrowse.bean.RegFile
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** SDK frames and the SDK's own bookkeeping around a device's requests and reports. */
@RunWith(RobolectricTestRunner::class)
class JieLiSdkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val manager = JL_BluetoothManager.getInstance(app)
    /**
     * A fixed address so every test talks about the same remote device; getRemoteDevice only
     * creates a handle and opens no connection.
     */
    private val device: BluetoothDevice =
        app.getSystemService(BluetoothManager::class.java)!!.adapter.getRemoteDevice("11:22:33:44:55:66")

    @After
    fun leaveTheSdkAsTheAppStartsIt() {
        // The manager is left alone while RCSPController is initialised and is destroyed
        // otherwise.
        if (!RCSPController.isInit()) manager.destroy()
    }

    @Test
    fun framesParseBackAndNameTheirOwnRequest() {
        // A dial-flag frame read as a resource-flag parameter must parse with result 0.
        assertEquals(0, SetUpdateResourceFlagParam().parseData(SetUpdateDialFlagParam(1).toData()))
        val read = ReadAuracastBroadcastSettingsResponse()
        // The null third argument is not compared; only name, audio format 2 and transmit power 5
        // must survive the round trip.
        read.parseData(ReadAuracastBroadcastSettingsResponse(TransmitterSettings("Hall", 2, null, 5)).toData())
        assertEquals(listOf("Hall", 2, 5), read.transmitterSettings.let { listOf(it.broadcastName, it.audioFormat, it.transmitPower) })
        val set = SetAuracastBroadcastSettingsResponse()
        // The list is compared in order, so both entries, types 1 and 4, and their sequence must
        // survive.
        set.parseData(SetAuracastBroadcastSettingsResponse(listOf(SetResult(1, 0), SetResult(4, 2))).toData())
        assertEquals(listOf(1 to 0, 4 to 2), set.results.map { it.type to it.result })
    }

    @Test
    fun aScanTheDeviceStartsItselfIsRecorded() {
        val assistant = AuracastAssistant(app, manager, device)
        // The manager receives the scan command as if the device had sent it, and the assistant
        // must mark itself as scanning with no local request.
        manager.handleRcspCommand(device, AuracastAssistantCmd.buildScanAuracastBroadcastCmd(1))
        assertTrue(assistant.isScanning)
        assistant.destroy()
    }

    @Test
    fun aPlayResultCallbackCanStartTheNextTrack() {
        val fileOp = FileOpImpl(manager)
        val errors = mutableListOf<Int>()
        // Records each error's sub-code, so the list counts how many chained plays reached the
        // browse layer.
        val next = object : OnRcspActionCallback<Boolean> {
            override fun onSuccess(device: BluetoothDevice?, message: Boolean?) = Unit
            override fun onError(device: BluetoothDevice?, error: BaseError) {
                errors += error.subCode
            }
        }
        val playNext = object : OnRcspActionCallback<Boolean> {
            override fun onSuccess(device: BluetoothDevice?, message: Boolean?) = fileOp.playMusic(this@JieLiSdkTest.device, RegFile(null, FileStruct()), next)
            // A refused play is treated like a finished one, so an error also starts the next
            // track.
            override fun onError(device: BluetoothDevice?, error: BaseError) = onSuccess(device, false)
        }
        // The device reports the result of a play; then a play that the browse layer refuses.
        fileOp.musicCallback = playNext
        // This report reaches musicCallback, whose onSuccess plays the next track and records the
        // first error.
        fileOp.fileObserver.OnFlayCallback(true)
        // The refused play calls playNext.onError, which chains into a second play and records the
        // second error.
        fileOp.playMusic(device, RegFile(null, FileStruct()), playNext)
        // Both next tracks reach the browse layer, which has no device to play on (4118).
        assertEquals(listOf(4118, 4118), errors)
        fileOp.destroy()
    }

    @Test
    fun aFailedTransferLeavesTheManager() {
        val helper = FileTranslateHelper(false, "dial.bin")
        helper.onConnection(device, 0)
        // After connection status 0 the helper must no longer be registered, so removing it finds
        // nothing and returns false.
        assertFalse(manager.removeEventListener(helper))
    }
}
