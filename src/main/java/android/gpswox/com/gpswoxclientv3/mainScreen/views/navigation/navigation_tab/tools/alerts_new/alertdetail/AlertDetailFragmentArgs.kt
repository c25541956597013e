package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of alertDetailFragment in res/xml/nav_graph.xml, which has none.
 */
class AlertDetailFragmentArgs : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle) = AlertDetailFragmentArgs()
    }
}
