/*
 * Runs the whole app in Robolectric and checks the add-alert screen end to end. Each test queues
 * canned answers on a MockWebServer, drives the screen through AppScreen, then reads back the
 * request that the app sent. The server listens on the host and port of R.string.server_url, so
 * the app's own repository reaches it. Each queued answer is used by the next request, so it must
 * be enqueued before the action that triggers the call.
 */
package android.gpswox.com.gpswoxclientv3

import android.widget.CheckBox
import com.google.android.material.textfield.TextInputLayout
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The add-alert screen as MainActivity opens it, against a MockWebServer at the address of the
 * app's server setting.
 */
@RunWith(RobolectricTestRunner::class)
class AlertDetailScreenTest {
    private val server = MockWebServer()
    /**
     * Set by open, which every test calls first.
     */
    private lateinit var screen: AppScreen

    @Before
    fun startServer() {
        val url = RuntimeEnvironment.getApplication().getString(R.string.server_url).toHttpUrl()
        // Binding to the configured host and port lets the app use its own address, so request
        // paths come out as /add_alert_data and /add_alert.
        server.start(InetAddress.getByName(url.host), url.port)
    }

    @After
    fun stopServer() = server.shutdown()

    /** Starts the app and waits for the screen's load; returns the path that the load asked for. */
    private fun open(data: MockResponse = MockResponse().setBody(DATA)): String? {
        // Enqueued before AppScreen is built, because the screen loads during construction and
        // AppScreen waits for the loading indicator to hide.
        server.enqueue(data)
        screen = AppScreen()
        // Waits at most one second; null means the app sent no request.
        return server.takeRequest(1, TimeUnit.SECONDS)?.path
    }

    /** Saves and confirms; returns the alert that reached the server, if one did. */
    private fun save(answer: MockResponse = MockResponse().setBody("""{"status": 1, "id": 1}""")): JSONObject? {
        server.enqueue(answer)
        screen.save()
        // No request within a second means the screen's own checks stopped the save, which
        // saveChecksNameThenDevicesThenType relies on.
        val sent = server.takeRequest(1, TimeUnit.SECONDS) ?: return null
        assertEquals("/add_alert", sent.path)
        // The alert reaches the server as a JSON body, so it is parsed back to check its fields.
        return JSONObject(sent.body.readUtf8())
    }

    private fun fillNameDevicesAndType() {
        screen.type(R.id.etName, "Speeding")
        // Positions 0 and 2 pick the devices with ids 7 and 12 in DATA.
        screen.choose(R.id.cvBtnDevices, 0, 2)
        // Position 0 is the overspeed type, whose integer attribute makes etTypeValue the input.
        screen.choose(R.id.cvBtnTypes, 0)
        screen.type(R.id.etTypeValue, "90")
    }

    @Test
    fun opensWithTheServersData() {
        assertEquals("/add_alert_data", open())
        // choose returns every title in the dialog, so this checks the order of DATA's types.
        assertEquals(listOf("Overspeed", "Driver change", "SOS"), screen.choose(R.id.cvBtnTypes))
    }

    @Test
    fun aFailedLoadShowsWhy() {
        // The message field of a 500 answer is shown as-is in a Snackbar.
        open(MockResponse().setResponseCode(500).setBody("""{"message": "Server down"}"""))
        assertEquals("Server down", screen.snackbar())
        screen.waitUntil { screen.snackbars().isEmpty() } // one Snackbar shows at a time, app-wide

        // With the server down, the call itself throws, and the exception's message is what gets
        // shown.
        server.shutdown()
        open()
        assertEquals(true, screen.snackbar().contains("Failed to connect"))
    }

    @Test
    fun pickedDevicesAreCountedAndSentByTheirIds() {
        open()
        assertEquals(listOf("Van", "Truck", "Car"), screen.choose(R.id.cvBtnDevices, 0, 2))
        assertEquals("2", screen.text(R.id.tvDevicesCount))

        screen.type(R.id.etName, "Speeding")
        screen.choose(R.id.cvBtnTypes, 0)
        // Positions 0 and 2 of Van, Truck and Car send the ids 7 and 12, not the positions.
        assertEquals("[7,12]", save()!!.getJSONArray("devices").toString())
    }

    @Test
    fun theTypeDecidesItsInput() {
        open()
        fillNameDevicesAndType()
        assertEquals("Overspeed", screen.text(R.id.tvTypeTitle))
        assertEquals("Speed limit", screen.view<TextInputLayout>(R.id.tilTypeValue).hint)
        assertEquals(true, screen.shown(R.id.tilTypeValue))
        assertFalse(screen.shown(R.id.cvTypeList))

        // Position 1 is the driver change type, a multiselect, which swaps the text field for a
        // list card.
        screen.choose(R.id.cvBtnTypes, 1)
        assertEquals("Driver change", screen.text(R.id.tvTypeTitle))
        assertFalse(screen.shown(R.id.tilTypeValue))
        // The list shows the options of both of the driver type's attributes together, so
        // positions 1 and 2 pick the ids 5 and 6.
        assertEquals(listOf("Ann", "Bob", "Cid"), screen.choose(R.id.cvTypeList, 1, 2))
        val alert = save()!!
        assertEquals("driver", alert.getString("type"))
        // The picked option ids are expected under the geofences key.
        assertEquals("[5,6]", alert.getJSONArray("geofences").toString())
    }

    @Test
    fun aTypeWithNoAttributesIsSentAlone() {
        open()
        fillNameDevicesAndType()
        // Switching from overspeed to SOS after typing 90 must leave the overspeed value out of
        // the alert.
        screen.choose(R.id.cvBtnTypes, 2)
        assertEquals("SOS", screen.text(R.id.tvTypeTitle))
        val alert = save()!!
        assertEquals("sos", alert.getString("type"))
        assertFalse(alert.has("overspeed"))
    }

    @Test
    fun zoneOutThenZoneInSavesZoneInWithThePickedGeofences() {
        open()
        fillNameDevicesAndType()
        assertFalse(screen.shown(R.id.cvGeofenceTypes))
        screen.click(R.id.cbZoneOut)
        assertEquals(true, screen.shown(R.id.cvGeofenceTypes))
        // Zone in and zone out exclude each other: checking one unchecks the other.
        screen.click(R.id.cbZoneIn)
        assertFalse(screen.view<CheckBox>(R.id.cbZoneOut).isChecked)
        // Position 1 is the geofence with id 22, so zones is expected as [22] and zone in as zone
        // 1.
        assertEquals(listOf("Depot", "Yard"), screen.choose(R.id.cvGeofenceTypes, 1))
        assertEquals("1", screen.text(R.id.tvGeofencesCount))

        val alert = save()!!
        assertEquals(1, alert.getInt("zone"))
        assertEquals("[22]", alert.getJSONArray("zones").toString())
    }

    @Test
    fun notificationTogglesAreSent() {
        open()
        fillNameDevicesAndType()
        assertFalse(screen.shown(R.id.llNotifications))
        screen.click(R.id.cbNotifications)
        assertEquals(true, screen.shown(R.id.llNotifications))
        // Sound starts active, so this click turns it off; email starts inactive, so its click
        // turns it on.
        screen.click(R.id.chbSound)
        screen.click(R.id.chbEmail)
        screen.type(R.id.etEmail, "fleet@example.com")

        // Auto-hide and push keep their active defaults, and sms is sent inactive with an empty
        // input.
        assertEquals(
            JSONObject(
                """{"sound": {"active": false}, "auto_hide": {"active": true}, "push": {"active": true},
                "email": {"active": true, "input": "fleet@example.com"}, "sms": {"active": false, "input": ""}}"""
            ).toString(),
            save()!!.getJSONObject("notifications").toString()
        )
    }

    @Test
    fun aSavedAlertIsSentAndTheListOpens() {
        open()
        fillNameDevicesAndType()
        // Two clicks show and then hide the notification options, so no notifications object is
        // sent.
        screen.click(R.id.cbNotifications)
        screen.click(R.id.cbNotifications)
        val alert = save()!!
        assertEquals("Speeding", alert.getString("name"))
        assertEquals("overspeed", alert.getString("type"))
        assertEquals("90", alert.getString("overspeed"))
        // No zone check box was clicked, so the alert carries no zone.
        assertFalse(alert.has("zone"))
        assertFalse(alert.has("notifications"))
        // Navigation to the list follows the server's answer, so the test waits for it.
        screen.waitUntil { screen.destination() == R.id.alertListFragment }
        assertEquals("Alert added", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun saveChecksNameThenDevicesThenType() {
        open()
        // With no name, the save never reaches the server, so save returns null.
        assertEquals(null, save())
        assertEquals(screen.activity.getString(R.string.text_error_alert_name), screen.snackbar())
        screen.waitUntil { screen.snackbars().isEmpty() }
        screen.type(R.id.etName, "Speeding")
        save()
        assertEquals(screen.activity.getString(R.string.text_error_device_select), screen.snackbar())
        screen.waitUntil { screen.snackbars().isEmpty() }
        screen.choose(R.id.cvBtnDevices, 0)
        save()
        assertEquals(screen.activity.getString(R.string.error_text_alert_type), screen.snackbar())
    }

    @Test
    fun aRefusedSaveShowsTheServersMessage() {
        open()
        fillNameDevicesAndType()
        // A 422 answer's message is shown, and the screen stays open.
        save(MockResponse().setResponseCode(422).setBody("""{"message": "Unknown device 12"}"""))
        assertEquals("Unknown device 12", screen.snackbar())
        assertEquals(R.id.alertDetailFragment, screen.destination())
    }

    @Test
    fun closeReturnsToTheList() {
        open()
        // Closing needs no server call.
        screen.click(R.id.fabClose)
        assertEquals(R.id.alertListFragment, screen.destination())
    }

    companion object {
        /**
         * Devices, types with integer, multiselect and empty attributes, and geofences, in the
         * shape that AddAlertDataNetworkResponse reads.
         */
        const val DATA = """{
            "devices": [{"id": 7, "title": "Van"}, {"id": 9, "title": "Truck"}, {"id": 12, "title": "Car"}],
            "types": [
                {"type": "overspeed", "title": "Overspeed",
                 "attributes": [{"type": "integer", "title": "Speed limit"}]},
                {"type": "driver", "title": "Driver change",
                 "attributes": [{"type": "multiselect", "title": "Drivers",
                                 "options": [{"id": 4, "title": "Ann"}, {"id": 5, "title": "Bob"}]},
                                {"type": "multiselect", "title": "Stand-ins", "options": [{"id": 6, "title": "Cid"}]}]},
                {"type": "sos", "title": "SOS", "attributes": []}],
            "geofences": [{"id": 21, "value": "1", "title": "Depot"}, {"id": 22, "value": "2", "title": "Yard"}]}"""
    }
}
