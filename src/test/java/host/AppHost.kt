// The host's part of starting the app, as Android would: launches the activity of the manifest's launcher
// entry under Robolectric with native graphics, prints each entry on the screen and saves a screenshot.
package host

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode makes draw() render real pixels, and the fixed width and height set the
 * screenshot's size.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1000dp")
class AppHost {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The !! fails with a NullPointerException when the manifest declares no launcher
        // activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        // visible() attaches the window, so the views are measured and laid out at a real size.
        val activity = Robolectric.buildActivity(activityClass, launch).setup().visible().get()
        // Runs queued main-looper work so the fragment and its list rows are in place before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        // Only RecyclerView children are printed, one line per laid-out row, so rows that did not
        // fit on screen are left out.
        views(screen).filterIsInstance<RecyclerView>().forEach { list ->
            for (i in 0 until list.childCount) println(describe(list.getChildAt(i)).joinToString(" | "))
        }
        // createBitmap throws for a zero width or height, so the decor view must already be laid
        // out.
        val shot = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(shot))
        // Opening the file fails unless a target directory exists under the working directory.
        File("target/screenshot.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/screenshot.png")
    }

    /**
     * Depth-first with the parent before its children, so a row's texts come out in layout order.
     */
    private fun views(view: View): List<View> =
            listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /**
     * Hidden views are skipped. Checkable is tested first because switches are also TextViews, so
     * a switch prints its state and not its text.
     */
    private fun describe(row: View) = views(row).filter { it.isShown }.mapNotNull {
        when {
            it is Checkable -> if (it.isChecked) "[on]" else "[off]"
            it is TextView && it.text.isNotEmpty() -> it.text
            else -> null
        }
    }
}
