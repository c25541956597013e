/*
 * Mutable email setting that starts inactive with an empty input string.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData

data class Email(
    var active: Boolean = false,
    var input: String = ""
)
