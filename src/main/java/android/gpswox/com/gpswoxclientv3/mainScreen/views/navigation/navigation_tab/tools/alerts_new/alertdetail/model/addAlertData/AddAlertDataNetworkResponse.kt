/*
 * Holds the devices, alert types and geofences that the server offers for a new alert, as Gson
 * reads them by field name from JSON.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData

import android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.editAlertData.type.TypeAttribute

/**
 * The server's answer to add_alert_data, read by Gson.
 */
data class AddAlertDataNetworkResponse(
    val devices: List<Device>,
    val types: List<Type>,
    val geofences: List<Geofence>
) {
    data class Device(val id: Int, val title: String)

    /**
     * attributes is null when the JSON leaves the field out, and an empty list when the JSON sends
     * [].
     */
    data class Type(val type: String, val title: String, val attributes: List<TypeAttribute>?)

    data class Geofence(val id: Int, val value: String, val title: String)
}
