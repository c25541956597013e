package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model

/**
 * A device as the screen lists it: number is its position in the server's list.
 */
data class DeviceItem(
    val number: Int,
    val deviceId: Int,
    val title: String
)
