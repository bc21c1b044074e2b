/*
 * Keeps demo earbud state in memory and serves it through read-only state flows. All four flows
 * start as null and are filled with fixed values only when refresh or announce runs. Each setter
 * waits a simulated latency where it has one, stores its argument in the matching flow so
 * observers update, and reports success. demoVendorLinks returns a factory that ignores its first
 * two arguments and builds a DemoEarbudsLink from the given scope.
 */
package one.gelius.android

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import one.gelius.feature.devices.VendorLinkFactory
import one.gelius.feature.devices.earbuds.EarbudsBattery
import one.gelius.feature.devices.earbuds.EarbudsControl
import one.gelius.feature.devices.earbuds.EqPresets
import one.gelius.feature.devices.earbuds.EqReference
import one.gelius.feature.devices.earbuds.EqState
import one.gelius.feature.devices.earbuds.KeyBinding
import one.gelius.feature.devices.earbuds.adaptedTo
import one.gelius.protocol.codec.BatteryLevel

/**
 * Demo earbud state pushed to the UI on refresh.
 *
 * Every write is stored back into the state flows, so changes show up live.
 */
internal class DemoEarbuds : EarbudsControl {
    /**
     * The UI sees null until refresh or announce has run.
     */
    private val _battery = MutableStateFlow<EarbudsBattery?>(null)
    override val battery: StateFlow<EarbudsBattery?> = _battery.asStateFlow()
    private val _equalizer = MutableStateFlow<EqState?>(null)
    override val equalizer: StateFlow<EqState?> = _equalizer.asStateFlow()
    private val _gameMode = MutableStateFlow<Boolean?>(null)
    override val gameMode: StateFlow<Boolean?> = _gameMode.asStateFlow()
    private val _gestures = MutableStateFlow<List<KeyBinding>?>(null)
    override val gestures: StateFlow<List<KeyBinding>?> = _gestures.asStateFlow()

    /**
     * Running it again overwrites any values set through the setters with the fixed ones.
     */
    override fun refresh() = announce()

    /** Pushes the initial demo state. */
    fun announce() {
        _battery.value = EarbudsBattery(
            left = BatteryLevel(percent = 82, charging = false),
            right = BatteryLevel(percent = 76, charging = false),
        )
        // The gains come from the third default preset, adapted to the reference frequencies.
        _equalizer.value = EqState(
            frequenciesHz = EqReference.FREQUENCIES_HZ,
            gains = EqPresets.DEFAULT[2].adaptedTo(EqReference.FREQUENCIES_HZ),
        )
        _gameMode.value = false
        _gestures.value = listOf(
            KeyBinding(1, 1, 4), KeyBinding(1, 2, 3), KeyBinding(1, 3, 5), KeyBinding(1, 4, 6),
            KeyBinding(2, 1, 1), KeyBinding(2, 2, 2), KeyBinding(2, 3, 4), KeyBinding(2, 4, 0xFF),
        )
    }

    override suspend fun setEqualizer(gains: List<Int>): Result<Unit> {
        delay(ANSWER_MILLIS)
        // If announce has not run yet, the flow is still null, so the copy yields null and the new
        // gains are dropped.
        _equalizer.value = _equalizer.value?.copy(gains = gains)
        return Result.success(Unit)
    }

    override suspend fun setGameMode(enabled: Boolean): Result<Unit> {
        // Unlike the other setters, this one applies at once, without the simulated delay.
        _gameMode.value = enabled
        return Result.success(Unit)
    }

    override suspend fun setGestures(bindings: List<KeyBinding>): Result<Unit> {
        delay(ANSWER_MILLIS)
        _gestures.value = bindings
        return Result.success(Unit)
    }

    /**
     * Only the delay happens here; no state changes.
     */
    override suspend fun startFind(): Result<Unit> {
        delay(ANSWER_MILLIS)
        return Result.success(Unit)
    }

    override suspend fun stopFind(): Result<Unit> = Result.success(Unit)

    private companion object {
        /** Simulated response latency. */
        const val ANSWER_MILLIS = 250L
    }
}

/**
 * Фабрика демо-линков: на любой гаджет отдаёт [DemoEarbudsLink] в переданном scope.
 */
fun demoVendorLinks(): VendorLinkFactory = VendorLinkFactory { _, _, scope -> DemoEarbudsLink(scope) }
