/*
 * Drives the devices feature from controller to HTTP request. Each test scripts answers on a
 * FakeServer, builds a controller over its repositories (and a DemoBleClient where the radio is
 * involved), then acts on it. It then waits on the controller's state flow and checks both that
 * state and the requests recorded in server.sent. Controllers run in runTest's backgroundScope, so
 * their jobs are cancelled when the test body ends. Tests that test the cache advance server.clock
 * to make a kept answer fresh or stale.
 */
package one.gelius.feature.devices

import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.test.runTest
import kotlinx.serialization.json.JsonPrimitive
import one.gelius.android.DemoBleClient
import one.gelius.protocol.SettingField
import one.gelius.protocol.codec.EarbudsBeacon
import org.junit.Test

/** The devices jobs through their controllers and repositories, over [FakeServer] and the demo radio. */
class DevicesTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with empty routes, an
     * empty sent list and the clock at 1 000 ms.
     */
    private val server = FakeServer()
    /**
     * The gadget parsed from FakeServer.KRAZI, minus its name, firmware version and battery; the
     * first test copies those in to build the full expectation.
     */
    private val krazi = Gadget("d1", "112233445566", "GP-TWS026", "My Krazi")

    @Test
    fun myDevicesAreListedAndReleased() = runTest {
        // The list answer is a JSON array holding the single KRAZI device, so the controller
        // should show exactly d1.
        server.route("GET /api/v1/devices", 200 to "[${FakeServer.KRAZI}]")
        server.route("DELETE /api/v1/devices/d1", 204 to "")
        val list = DeviceListController(server.devices, backgroundScope)
        // load() returns its Job; joining it means state.value already holds the parsed list when
        // it is read.
        list.load().join()
        assertEquals(listOf(krazi.copy(name = "Krazi Hybrid", firmwareVersion = "1.0.4", batteryPercent = 78)), list.state.value.devices)
        // release runs on its own, so the test does not read state at once but suspends on the
        // flow until the list is empty.
        list.release("d1")
        list.state.first { it.devices.isEmpty() }
        assertTrue("DELETE /api/v1/devices/d1" in server.sent)
    }

    @Test
    fun aFreshListIsServedFromTheCacheAndAStaleOneRefetched() = runTest {
        // Freshness trace: the first load fetches at clock 1 000; at 11 000 the kept list is still
        // fresh and no second request is made; at 41 000 it is stale and fetched again. So the
        // fresh window is longer than 10 s and shorter than 40 s.
        server.route("GET /api/v1/devices", 200 to "[${FakeServer.KRAZI}]")
        DeviceListController(server.devices, backgroundScope).load().join()
        // A new controller over the same repository and cache shows that the kept answer outlives
        // the controller that fetched it.
        server.clock += 10_000
        val fresh = DeviceListController(server.devices, backgroundScope)
        fresh.load().join()
        assertEquals(listOf("d1"), fresh.state.value.devices.map { it.id })
        assertEquals(1, server.sent.size)
        server.clock += 30_000
        DeviceListController(server.devices, backgroundScope).load().join()
        assertEquals(2, server.sent.size)
    }

    @Test
    fun addByScanningBindsTheIdentifiedBuds() = runTest {
        // No devices on the account yet, so nothing heard in the scan is treated as already owned.
        server.route("GET /api/v1/devices", 200 to "[]")
        server.route("POST /api/v1/devices", 201 to FakeServer.KRAZI)
        // The scan uses the demo radio; the list of owned devices comes from the repository, which
        // answers with an empty array here.
        val add = AddDeviceController(server.devices, DemoBleClient(), backgroundScope)
        add.startScan()
        // The watch has no beacon and is left out; the buds are identified by theirs.
        val found = add.state.first { !it.scanning }.found
        assertEquals(listOf(Candidate("DEMO-EARBUDS", "Krazi Hybrid", "GP-TWS026", "112233445566", -54)), found)
        add.add(found.single())
        // add() posts asynchronously; the flow is awaited until the created device, parsed from
        // the 201 answer, is in state.
        assertEquals("d1", add.state.first { it.added != null }.added?.id)
        // The POST body carries the serial and model from the scanned candidate and an empty name.
        assertTrue("""POST /api/v1/devices {"serial_number":"112233445566","model_code":"GP-TWS026","name":""}""" in server.sent)
    }

    @Test
    fun budsAlreadyOnTheAccountAreOnlyCounted() = runTest {
        server.route("GET /api/v1/devices", 200 to "[${FakeServer.KRAZI}]")
        // Loads the account's list through the same repository before scanning. The buds' serial
        // is then already owned, so they are counted in ownedHeard and not offered in found.
        server.devices.devices()
        val add = AddDeviceController(server.devices, DemoBleClient(), backgroundScope)
        add.startScan()
        val done = add.state.first { !it.scanning }
        assertEquals(0 to 1, done.found.size to done.ownedHeard)
    }

    @Test
    fun ysLinkReadsAndSetsTheDemoBuds() = runTest {
        // forGadget returns null for models it has no link for; this model has one over the demo
        // radio, hence the non-null assertion.
        val link = DeviceLinks.forGadget(DemoBleClient(), krazi, backgroundScope)!!
        link.connect()
        // Skips the Connecting state and checks the first state after it.
        assertEquals(LinkState.Connected(512, "demo"), link.state.first { it != LinkState.Connecting })
        assertEquals(JsonPrimitive("0"), link.reported.value["noise_mode"])
        // A setting the link knows succeeds and is echoed in reported; game_mode is refused by
        // this link and comes back as a failed Result.
        assertTrue(link.apply("noise_mode", JsonPrimitive("2")).isSuccess)
        assertEquals(JsonPrimitive("2"), link.reported.value["noise_mode"])
        assertTrue(link.apply("game_mode", JsonPrimitive(true)).isFailure)
        // traffic holds the link's frames as text; outgoing ones start with an arrow, and the
        // first one sent must begin with the given bytes.
        assertTrue(link.traffic.value.first { it.startsWith("→") }.startsWith("→ fe 00 00 10 01"))
        link.close()
        // A vendor link comes first; a model we can't talk to gets none.
        assertSame(link, DeviceLinks.forGadget(DemoBleClient(), krazi, backgroundScope, VendorLinkFactory { _, _, _ -> link }))
        assertNull(DeviceLinks.forGadget(DemoBleClient(), krazi.copy(modelCode = "GP-SW-A5"), backgroundScope))
    }

    @Test
    fun settingsFormIsBuiltFromTheProfileAndSaved() = runTest {
        server.route("GET /api/v1/protocols/profiles", 200 to FakeServer.PROFILES)
        server.route("GET /api/v1/devices/d1/settings", 200 to """{"values":{"noise_mode":"1"},"revision":3}""")
        server.route("PUT /api/v1/devices/d1/settings", 200 to """{"values":{"noise_mode":"1","game_mode":true},"revision":4}""")
        // The model code selects the profile from PROFILES, whose schema builds the form.
        val settings = DeviceSettingsController(server.devices, "d1", "GP-TWS026", backgroundScope)
        settings.load().join()
        val form = settings.state.value.form
        // One form field is built for each supported schema property, in schema order. The
        // array-typed schedule has no field kind, so it is listed as unsupported instead.
        assertEquals(listOf("Choice", "Toggle", "Range", "Text"), form.fields.map { it::class.simpleName })
        assertEquals(listOf("schedule"), form.unsupported)
        // Index 3 is nickname, whose schema gives maxLength 8.
        assertEquals(8, (form.fields[3] as SettingField.Text).maxLength)
        // game_mode is absent from the loaded values {"noise_mode":"1"}, so valueOf falls back to
        // the schema default false.
        assertEquals(JsonPrimitive(false), settings.state.value.valueOf(form.fields[1]))
        // A change alone starts a save; the PUT sends all values together with the revision last
        // loaded (3), and the answer's revision 4 replaces it.
        settings.setToggle("game_mode", true)
        val saved = settings.state.first { it.saved }
        assertEquals(4, saved.revision)
        assertTrue("""PUT /api/v1/devices/d1/settings {"values":{"noise_mode":"1","game_mode":true},"expected_revision":3}""" in server.sent)
    }

    @Test
    fun anEditMadeWhileSavingIsSavedNext() = runTest {
        server.route("GET /api/v1/protocols/profiles", 200 to FakeServer.PROFILES)
        server.route("GET /api/v1/devices/d1/settings", 200 to """{"values":{},"revision":3}""")
        // Two queued answers: the first PUT gets revision 4, and every later PUT gets revision 5.
        server.route(
            "PUT /api/v1/devices/d1/settings",
            200 to """{"values":{"game_mode":true},"revision":4}""",
            200 to """{"values":{"game_mode":true,"noise_mode":"1"},"revision":5}""",
        )
        val settings = DeviceSettingsController(server.devices, "d1", "GP-TWS026", backgroundScope)
        settings.load().join()
        settings.setToggle("game_mode", true)
        // Waits until the first PUT is in flight, so the next edit arrives while saving.
        settings.state.first { it.saving }
        // This edit does not start a second, concurrent PUT; it is sent after the first save, with
        // expected_revision 4 taken from that save's answer.
        settings.setChoice("noise_mode", "1")
        assertEquals(JsonPrimitive("1"), settings.state.first { it.saved }.values["noise_mode"])
        settings.state.first { it.revision == 5 }
        assertTrue("""PUT /api/v1/devices/d1/settings {"values":{"game_mode":true,"noise_mode":"1"},"expected_revision":4}""" in server.sent)
    }

    @Test
    fun aRefusedSaveKeepsTheEditsAndSaysWhy() = runTest {
        server.route("GET /api/v1/protocols/profiles", 200 to FakeServer.PROFILES)
        server.route("GET /api/v1/devices/d1/settings", 200 to """{"values":{},"revision":3}""")
        // A 422 problem body is the server refusing the values, not a network failure.
        server.route("PUT /api/v1/devices/d1/settings", 422 to """{"status":422,"code":"invalid_settings"}""")
        val settings = DeviceSettingsController(server.devices, "d1", "GP-TWS026", backgroundScope)
        settings.load().join()
        settings.setChoice("noise_mode", "1")
        val refused = settings.state.first { it.message != null }
        // The refusal maps to SETTINGS_REJECTED, while the local edit stays in values and the
        // state stays dirty, so the user's change is not lost.
        assertEquals(DeviceMessage.SETTINGS_REJECTED, refused.message)
        assertEquals(JsonPrimitive("1"), refused.values["noise_mode"])
        assertTrue(refused.dirty)
    }

    @Test
    fun catalogueLoadsPagesAndCategories() = runTest {
        // Builds a catalogue item JSON whose key and name are the given string and whose app field
        // is "available".
        val item = { key: String -> """{"key":"$key","name":"$key","model_code":"GP-TWS026","app":"available"}""" }
        server.route("GET /api/v1/devices/catalogue/categories?locale=uk", 200 to """[{"slug":"earbuds","name":"Earbuds"}]""")
        server.route("GET /api/v1/devices/catalogue?page=1&locale=uk", 200 to """{"results":[${item("a")},${item("b")}],"next_page":2}""")
        // Page 2 has no next_page, so after it nextPage becomes null and paging stops.
        server.route("GET /api/v1/devices/catalogue?page=2&locale=uk", 200 to """{"results":[${item("b")},${item("c")}]}""")
        // A category selection adds the category slug after the locale in the page 1 query.
        server.route("GET /api/v1/devices/catalogue?page=1&locale=uk&category=earbuds", 200 to """{"results":[${item("e")}]}""")
        // A scan has put a fresh first page in the cache: the categories still load.
        server.catalogue.page(1)
        val catalogue = CatalogueController(server.catalogue, backgroundScope)
        catalogue.load().join()
        assertEquals(listOf("earbuds"), catalogue.state.value.categories.map { it.slug })
        // Page 2 repeats item b; the merged list keeps one b, giving a, b, c.
        catalogue.loadMore()
        assertEquals(listOf("a", "b", "c"), catalogue.state.first { it.nextPage == null }.items.map { it.key })
        catalogue.select("earbuds")
        // Selecting a category replaces the items with that category's first page instead of
        // appending to them.
        assertEquals(listOf("e"), catalogue.state.first { !it.loading }.items.map { it.key })
        // The item's app value "available" is what makes it controllable.
        assertTrue(catalogue.state.value.items.single().isControllable)
    }

    @Test
    fun warrantyIsListedAndActivated() = runTest {
        // One item is not activated, which the state counts as waiting.
        server.route("GET /api/v1/devices/warranty", 200 to """[{"device_id":"d1","display_name":"My Krazi","status":"not_activated"}]""")
        server.route("POST /api/v1/devices/d1/warranty", 200 to """{"device_id":"d1","display_name":"My Krazi","status":"active","days_left":365}""")
        val warranty = WarrantyController(server.devices, backgroundScope)
        warranty.load().join()
        assertEquals(1, warranty.state.value.waiting)
        warranty.activate("d1")
        // Waits until no activation is running and nothing is waiting; the POST answer replaced
        // the item with status active and 365 days left.
        val active = warranty.state.first { it.activating == null && it.waiting == 0 }.items.single()
        assertEquals(WarrantyState.ACTIVE to 365, active.state to active.daysLeft)
    }

    @Test
    fun modelsAreIdentifiedByBeaconAndNameMarkers() = runTest {
        // Both beacons share an address and differ in the two leading ids; only the buds' pair is
        // in the built-in table.
        val buds = EarbudsBeacon(47, 24, 0, "11:22:33:44:55:66", "Krazi")
        val stranger = EarbudsBeacon(1, 1, 0, "11:22:33:44:55:66", "Other")
        // Without a catalogue the built-in table answers.
        val builtIn = ModelIdentifier(null)
        assertEquals(listOf("GP-TWS026", null), listOf(builtIn.modelFor(buds), builtIn.modelFor(stranger)))
        // Name matching ignores case: "KRAZI pro" names the buds' model.
        assertEquals(listOf("GP-TWS026", null), listOf(builtIn.modelForName("KRAZI pro"), builtIn.modelForName("Sony")))
        // looksLikeOurs is wider than modelForName: "Gelius Watch" looks like ours without naming
        // a model.
        assertTrue(!builtIn.looksLikeOurs("Sony") && builtIn.looksLikeOurs("Gelius Watch"))
        // With one, only its controllable models name a model; any item's markers make a name look like ours.
        server.route(
            "GET /api/v1/devices/catalogue?page=1&locale=uk", 200 to """{"results":[
            {"key":"m:1","name":"Buds","model_code":"B-1","app":"available","pairing_hint":"Open the case",
             "beacons":[{"brand_id":47,"product_id":24}],"name_markers":["buds"]},
            {"key":"m:2","name":"Band","model_code":"W-1","app":"coming_soon","name_markers":["band"]},
            {"key":"p:3","name":"Cable"}]}""",
        )
        // controllable() keeps only items whose app is available. So B-1 gets beacon 47/24 and the
        // "buds" marker, W-1 (coming soon) gives no model, and the Cable item has no model code at
        // all.
        val known = ModelIdentifier(controllable(server.catalogue).getOrThrow())
        assertEquals(listOf("B-1", null), listOf(known.modelFor(buds), known.modelFor(stranger)))
        // "My band" matches W-1's marker but names no model, because W-1 is not controllable.
        assertEquals(listOf("B-1", null), listOf(known.modelForName("My BUDS"), known.modelForName("My band")))
        assertTrue(known.looksLikeOurs("My band") && !known.looksLikeOurs("Sony"))
        // The pairing hint comes from the controllable item.
        assertEquals("Open the case", known.pairingHint)
        // An empty catalogue list is not treated like null: no built-in fallback, so nothing is
        // identified.
        assertNull(ModelIdentifier(emptyList()).modelFor(buds))
    }
}
