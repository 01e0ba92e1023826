/*
 * Runs the app once under Robolectric against the stub, as a manual start. It launches
 * MainActivity with a launcher intent, which carries a product id only when the product system
 * property is set. It lets the screen settle for about five seconds, prints the screen's texts and
 * writes a PNG of the activity's decor view.
 */
package com.beldavio.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.beldavio.app.push.ProductIdExtra
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, with Robolectric as the host: starts the stub backend, then the app
 * as Android would (BuldukApp from the manifest, then the launcher activity, or the price-alert
 * intent of `-Dproduct=ID`), prints the visible screen's texts and saves it to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    /**
     * The rule is empty because the activity is launched by hand through ActivityScenario; the
     * rule only gives access to the launched Compose content.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        // Reading the property initialises the object, and so starts the stub server, before the
        // app makes its first call.
        TestBackend.stub
        val app = ApplicationProvider.getApplicationContext<BuldukApp>()
        val launch = Intent(app, MainActivity::class.java).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        // Without the property, the plain launcher path runs. With it, the extra is added along
        // with FLAG_ACTIVITY_SINGLE_TOP.
        System.getProperty("product")?.let { launch.putExtra(ProductIdExtra, it).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) }
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            // Network calls run on their own threads; let the screen settle.
            repeat(50) { Thread.sleep(100); compose.waitForIdle() }
            println("---- screen ----")
            compose.screenTexts().forEach(::println)
            val file = File("target/screen.png")
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                // createBitmap throws when width or height is zero, so the view must be laid out
                // by this point. NATIVE graphics mode makes draw produce real pixels.
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // PNG is lossless and ignores the quality argument. The path is relative to the
                // working directory.
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("---- screenshot: ${file.absolutePath}")
        }
    }

}
