package android.gpswox.com.gpswoxclientv3

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app at MainActivity, waits for the add-alert screen's load, and works the screen as a
 * person would: for the tests and the launcher.
 */
class AppScreen {
    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    init {
        waitUntil { view<View>(R.id.pbLoading).visibility == View.GONE }
    }

    /** Lets the app and its clock run until done holds, for five seconds at most. */
    fun waitUntil(done: () -> Boolean) {
        var tries = 500
        while (!done()) {
            check(tries-- > 0) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun <T : View> view(id: Int): T = activity.findViewById(id)

    fun text(id: Int) = view<TextView>(id).text.toString()

    fun shown(id: Int) = view<View>(id).visibility == View.VISIBLE

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    /** Opens the dialog of a card, checks the items at the positions and returns their titles. */
    fun choose(card: Int, vararg positions: Int): List<String> {
        click(card)
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        val list = dialog.getRecyclerView()
        val titles = (0 until list.adapter!!.itemCount).map {
            val item = list.findViewHolderForAdapterPosition(it)!!.itemView as ViewGroup
            (0 until item.childCount).map(item::getChildAt).filterIsInstance<TextView>()
                .single { child -> child !is CompoundButton }.text.toString()
        }
        positions.forEach { list.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        dialog.getActionButton(WhichButton.POSITIVE).performClick()
        idle()
        return titles
    }

    /** Presses save and confirms it. */
    fun save() {
        click(R.id.fabSave)
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()
        idle()
    }

    /** The texts of the Snackbars that show, oldest first. */
    fun snackbars(): List<String> {
        fun texts(v: View): List<String> = when {
            v.id == com.google.android.material.R.id.snackbar_text -> listOf((v as TextView).text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return texts(activity.window.decorView)
    }

    /** The text of the newest Snackbar, once one shows. */
    fun snackbar(): String {
        waitUntil { snackbars().isNotEmpty() }
        return snackbars().last()
    }

    fun destination() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            as NavHostFragment).navController.currentDestination!!.id
}
