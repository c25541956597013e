/*
 * Gives the navigation action that leaves the alert detail screen for the alert list.
 */
package android.gpswox.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.alerts_new.alertdetail

import android.gpswox.com.gpswoxclientv3.R
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

/**
 * The actions of alertDetailFragment in res/xml/nav_graph.xml.
 */
object AlertDetailFragmentDirections {
    /**
     * Carries no arguments, so navigating follows only the action's id in the graph.
     */
    fun actionAlertDetailFragmentToAlertListFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_alertDetailFragment_to_alertListFragment)
}
