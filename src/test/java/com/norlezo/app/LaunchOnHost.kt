/*
 * Starts the main screen the way the launcher does, under Robolectric, and renders what is on
 * screen to a PNG, including a dialog if one is showing on top; it then prints every visible text.
 * The main looper is idled before anything is drawn, so work posted during start-up shows in the
 * picture. The screen and the dialog are separate decor views: the dialog is drawn onto the same
 * canvas after a dim layer. texts walks the view tree depth first, so texts print in layout order.
 */
package com.norlezo.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.norlezo.app.ui.main.MainActivity
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/**
 * Not a test: the app's start on its host (README). It launches NorleZoApplication and MainActivity
 * as the launcher does, then writes the first screen to target/first-screen.png and prints its texts.
 * Surefire skips it unless the `start` profile asks for it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchOnHost {
    @Test
    fun launch() {
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity: Activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        // Runs messages queued during creation and resume, such as a dialog posted at start,
        // before anything is drawn.
        ShadowLooper.idleMainLooper()
        val screen = activity.window.decorView
        // Only the most recent dialog is used, and only if it is still showing; a dismissed dialog
        // leaves the screen drawn alone.
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        if (dialog != null) {
            // A dialog is a window of its own: dim the screen and draw it centred, as Android shows it.
            canvas.drawColor(Color.argb(128, 0, 0, 0))
            canvas.save()
            // The qualifiers give a 720 by 1280 px screen at xhdpi. For example, a 600 px wide
            // dialog is shifted (720 - 600) / 2 = 60 px to the right.
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val file = File("target/first-screen.png")
        // The path is relative to the working directory of the test JVM.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("First screen written to ${file.absolutePath}")
        println("Texts on the screen:")
        texts(screen).forEach { println("  $it") }
        if (dialog != null) {
            println("Texts on the dialog over it:")
            texts(dialog).forEach { println("  $it") }
        }
    }

    /**
     * A hidden branch is skipped whole, because isShown is false for any view with a non-visible
     * ancestor; blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
