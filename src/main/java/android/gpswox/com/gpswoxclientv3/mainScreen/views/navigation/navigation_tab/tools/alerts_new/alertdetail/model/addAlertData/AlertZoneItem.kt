/*
 * Pairs a nullable zone number with a nullable list of geofence entries; both can be reassigned.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData

data class AlertZoneItem(
    var zone: Int?,
    var geofenceList: List<GeofenceItem>?
)
