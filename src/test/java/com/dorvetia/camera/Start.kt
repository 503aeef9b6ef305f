/*
 * Launches once on a 360 × 640 dp xhdpi screen, which is 720 × 1280 pixels. It then paints the
 * window's decor view into a bitmap of the same size and writes that bitmap as a lossless PNG.
 */
package com.dorvetia.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The app's start on its host, Robolectric: `mvn -q test -Dtest=Start`. With CAMERA granted, it
 * launches MainActivity as Android would and saves the screen as a PNG, whose path it prints.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {
    @Test
    fun start() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Drains the main looper, so work posted during setup has run before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        // The path is relative to the working directory, so under Maven the file lands in the
        // project's target folder; the absolute path is printed.
        val file = File("target/screen.png").absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $file")
    }
}
