package one.gelius.feature.devices

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import one.gelius.core.ble.BleAvailability
import one.gelius.core.ble.BleClient
import one.gelius.core.ble.DiscoveredDevice
import one.gelius.protocol.codec.EarbudsBeacon

/**
 * Discovers nearby buds and binds them to the account.
 */
class AddDeviceController(
    private val repository: DeviceRepository,
    private val ble: BleClient,
    private val scope: CoroutineScope,
    private val catalogue: CatalogueRepository? = null,
) {
    /**
     * Identifies our models; re-seeded from the catalogue's controllable models before each scan.
     */
    private var identifier = ModelIdentifier(null)

    private val _state = MutableStateFlow(AddDeviceState())
    val state: StateFlow<AddDeviceState> = _state.asStateFlow()

    /**
     * Uppercased serial numbers of the gadgets already bound to the account. An identified candidate whose
     * serial is in this set is hidden from the findings and only counted. Seeded from the cached device list
     * and refreshed from the network during a scan.
     */
    private var owned: Set<String> = emptySet()

    /** The distinct owned serials spotted during the current scan; its size is [AddDeviceState.ownedHeard]. */
    private val heardOwned = mutableSetOf<String>()

    private var scanJob: Job? = null

    init {
        // Mirror adapter readiness into the state.
        scope.launch { ble.availability.collect { avail -> _state.update { it.copy(availability = avail) } } }
    }

    /** Scan for nearby Gelius buds for [SCAN_MILLIS], accumulating each distinct radio address as it appears. */
    fun startScan() {
        // A second call during a scan does nothing; it doesn't restart the running scan or clear
        // its findings.
        if (_state.value.scanning) return
        scanJob?.cancel()
        heardOwned.clear()
        _state.update { it.copy(scanning = true, found = emptyList(), ownedHeard = 0, message = null) }
        scanJob = scope.launch {
            // Gate on a usable radio, checked per scan; without one the findings stay empty.
            val avail = ble.availability.first()
            _state.update { it.copy(availability = avail) }
            // Any state other than READY ends the scan here, before the catalogue, the account or
            // the radio is queried.
            if (avail != BleAvailability.READY) {
                _state.update { s -> s.copy(scanning = false) }
                return@launch
            }

            // Seed the controllable models from the catalogue, then offer the already-bonded buds that look
            // like ours before listening for adverts.
            val codes = catalogue?.let { controllable(it).getOrNull() }
            identifier = ModelIdentifier(codes)
            _state.update { s -> s.copy(pairingHint = identifier.pairingHint) }
            // Seed the owned serials from the cache, then refresh them from the account in the background
            // without delaying the scan.
            owned = serials(repository.cachedDevices()?.value.orEmpty())
            // This refresh outlives the scan job, so stopScan doesn't cancel it; it can replace
            // owned and prune the list after scanning has ended.
            scope.launch {
                repository.devices().getOrNull()?.let {
                    owned = serials(it)
                    hideOwned()
                }
            }
            // Bonded buds are offered before any advert, so a later advert with the same radio
            // address is dropped as a duplicate.
            ble.bondedDevices().mapNotNull { it.toBondedCandidate() }.forEach(::offer)
            // A timeout ends the collection with null rather than throwing, so the update below
            // always runs after SCAN_MILLIS.
            withTimeoutOrNull(SCAN_MILLIS) {
                ble.scan()
                    // A scan failure is reported as a message; scanning still ends below.
                    .catch { _state.update { s -> s.copy(message = DeviceMessage.UNEXPECTED) } }
                    .collect { device -> device.toCandidate()?.let(::offer) }
            }
            // This line is skipped when the job is cancelled, so stopScan clears the scanning flag
            // itself.
            _state.update { it.copy(scanning = false) }
        }
    }

    /**
     * Asks the BLE client for access, then starts a scan once the radio is ready.
     */
    fun requestAccess() {
        scope.launch {
            ble.requestAccess()
            val avail = ble.availability.first()
            _state.update { it.copy(availability = avail) }
            // startScan returns at once if a scan is already running, so calling this repeatedly
            // starts at most one scan.
            if (avail == BleAvailability.READY) startScan()
        }
    }

    fun stopScan() {
        scanJob?.cancel()
        scanJob = null
        _state.update { it.copy(scanning = false) }
    }

    /**
     * Bind the chosen bud to the account by serial number and model code; a candidate missing either
     * isn't bindable.
     */
    fun add(candidate: Candidate) {
        val current = _state.value
        if (current.adding != null) return
        val serial = candidate.serialNumber ?: return
        val modelCode = candidate.modelCode ?: return
        // Claim `adding` and clear `message` atomically; losing the race leaves the state untouched.
        if (!_state.compareAndSet(current, current.copy(adding = candidate.radioId, message = null))) return
        scope.launch {
            // Stop discovery before binding.
            stopScan()
            // adding is cleared on both outcomes, so the next add can go ahead whether or not this
            // bind succeeded.
            repository.bind(serialNumber = serial, modelCode = modelCode).fold(
                onSuccess = { bound -> _state.update { it.copy(adding = null, added = bound) } },
                onFailure = { error -> _state.update { it.copy(adding = null, message = error.toMessage()) } },
            )
        }
    }

    fun dismissMessage() = _state.update { it.copy(message = null) }

    /**
     * Add [candidate] to the found list unless one with the same radio address or serial is already there;
     * owned buds are only counted.
     */
    private fun offer(candidate: Candidate) {
        // Skip candidates whose model couldn't be identified.
        if (!candidate.isIdentified) return
        // A bud already bound to the account is counted, not shown.
        val serial = candidate.serialNumber?.uppercase()
        // Owned serials are counted once each however many adverts repeat them, so ownedHeard
        // stays the number of distinct buds.
        if (serial != null && serial in owned) {
            if (heardOwned.add(serial)) _state.update { it.copy(ownedHeard = heardOwned.size) }
            return
        }
        _state.update { s ->
            val alreadyFound = s.found.any {
                it.radioId == candidate.radioId ||
                    (candidate.serialNumber != null && it.serialNumber == candidate.serialNumber)
            }
            if (alreadyFound) s else s.copy(found = s.found + candidate)
        }
    }

    /** The uppercased serials of [gadgets] — the comparison key for [owned], matching [Candidate.serialNumber]. */
    private fun serials(gadgets: List<Gadget>): Set<String> = gadgets.mapTo(mutableSetOf()) { it.serialNumber.uppercase() }

    /**
     * Drops found candidates whose serial is now known to be owned and counts them in
     * [AddDeviceState.ownedHeard].
     */
    private fun hideOwned() {
        _state.update { s ->
            val (mine, rest) = s.found.partition { it.serialNumber?.uppercase()?.let(owned::contains) == true }
            mine.forEach { c -> c.serialNumber?.uppercase()?.let(heardOwned::add) }
            s.copy(found = rest, ownedHeard = heardOwned.size)
        }
    }

    /**
     * A bonded device that looks like ours by name; the model comes from the name and the serial from the
     * address when that is a full hex address.
     */
    private fun DiscoveredDevice.toBondedCandidate(): Candidate? {
        if (!identifier.looksLikeOurs(name)) return null
        return Candidate(
            radioId = id,
            name = name ?: "Gelius",
            modelCode = identifier.modelForName(name),
            serialNumber = id.replace(":", "").takeIf { it.length == ADDRESS_HEX_LENGTH },
            signal = rssi,
        )
    }

    /** A scanned device that carries our beacon or looks like ours by name; anything else is skipped. */
    private fun DiscoveredDevice.toCandidate(): Candidate? {
        val beacon = manufacturerData[0xB822]?.let(EarbudsBeacon::parse)
        if (beacon == null && !identifier.looksLikeOurs(name)) return null
        return Candidate(
            radioId = id,
            name = beacon?.name?.takeIf(String::isNotBlank) ?: name ?: "Gelius",
            modelCode = beacon?.let(identifier::modelFor),
            serialNumber = beacon?.address?.replace(":", ""),
            signal = rssi,
            // The raw advertisement as lowercase hex.
            advertisementHex = advertisement?.joinToString("") { (it.toInt() and 0xFF).toString(HEX_RADIX).padStart(2, '0') },
        )
    }

    private companion object {
        /** Hex digits in a radio address without separators. */
        const val ADDRESS_HEX_LENGTH = 12

        const val HEX_RADIX = 16

        /** How long one scan runs. */
        const val SCAN_MILLIS = 10_000L
    }
}
