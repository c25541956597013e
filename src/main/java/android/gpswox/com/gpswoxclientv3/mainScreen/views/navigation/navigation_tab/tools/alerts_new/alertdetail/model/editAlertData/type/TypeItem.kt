package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail.model.editAlertData.type

/**
 * An alert type as the screen lists it: number is its position in the server's list. The first
 * attribute decides which input the screen shows.
 */
data class TypeItem(
    val number: Int,
    val type: String,
    val title: String,
    val attributes: List<TypeAttribute>?
)

data class TypeAttribute(
    val type: String,
    val title: String,
    val options: List<AttributeOption>?
)

data class AttributeOption(
    val id: Int,
    val title: String
)
