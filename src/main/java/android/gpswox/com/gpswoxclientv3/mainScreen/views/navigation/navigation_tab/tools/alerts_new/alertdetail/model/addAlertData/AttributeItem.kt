package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.addAlertData

/**
 * Immutable; generated equality compares number, optionId and title, so identical triples collapse
 * in sets.
 */
data class AttributeItem (
    val number: Int,
    val optionId: Int,
    val title: String
)
