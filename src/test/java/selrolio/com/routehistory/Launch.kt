/*
 * Launches the app the way the launcher does and saves a picture of its first screen, so the
 * result can be seen without a device. The activity comes from the package's launch intent rather
 * than a fixed class, it is run through Robolectric's full lifecycle with native graphics, and
 * then it is measured, laid out and drawn into a bitmap at a fixed 480 × 800. The visible texts of
 * the view tree are printed beside the image path.
 */
package selrolio.com.routehistory

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: opens the manifest's MAIN/LAUNCHER activity (with the real Start application) as Android does,
 * saves its screen as target/screen.png and prints the path and the texts shown.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Twenty rounds of idling the main looper with 50 ms sleeps, about a second in all, give
        // posted and background work time to reach the screen before drawing.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }
        val view = activity.window.decorView
        // The decor view is measured and laid out by hand at exactly 480 × 800, since the bitmap
        // is drawn from the view's own size.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 480, 800)
        val bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The launch.png system property can set the output path; without it the image goes to
        // target/screen.png.
        val file = File(System.getProperty("launch.png", "target/screen.png")).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
        println("Texts: " + texts(view).joinToString(" | "))
    }

    /**
     * Walks the tree depth first, in child order; any view that is not VISIBLE, its children
     * included, is skipped, and blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
