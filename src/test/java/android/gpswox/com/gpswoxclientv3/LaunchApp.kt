package android.gpswox.com.gpswoxclientv3

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/**
 * Not a test (the default run leaves it out): runs the app in Robolectric against the server of
 * the app's setting, the stand-in in stubs/ (see the README). It fills the add-alert screen from the
 * server's data, writes it to target/add-alert-screen.png, then saves the alert.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class LaunchApp {
    @Test
    fun launch() = with(AppScreen()) {
        check(snackbars().isEmpty()) { "The screen could not load: ${snackbars()}" }
        type(R.id.etName, "Speeding near the depot")
        choose(R.id.cvBtnDevices, 0, 1)
        choose(R.id.cvBtnTypes, 0)
        type(R.id.etTypeValue, "90")
        click(R.id.cbZoneIn)
        choose(R.id.cvGeofenceTypes, 0)
        click(R.id.cbNotifications)

        val window = activity.window.decorView
        window.jumpDrawablesToCurrentState() // the check boxes' animations don't run in Robolectric
        val picture = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(picture))
        File("target/add-alert-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen: target/add-alert-screen.png")

        save()
        waitUntil { destination() == R.id.alertListFragment || snackbars().isNotEmpty() }
        println(ShadowToast.getTextOfLatestToast() ?: "Not saved: ${snackbar()}")
    }
}
