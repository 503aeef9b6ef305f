/*
 * Builds pictures whose colours are known in advance, along with the checks that read them back.
 * Images go to the app's cache directory as PNG because the code under test takes paths. Saved
 * JPEGs are waited for through the log and compared with a tolerance.
 */
package com.dorvetia.camera

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

/** Green with a blue middle: [edge] rows at the top and bottom (columns at the sides, [across]) stay green. */
fun bands(width: Int, height: Int, edge: Int, across: Boolean = false): Bitmap {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(Color.GREEN)
    // Rect excludes its right and bottom edges: height 40 with edge 10 gives blue rows 10 to 29.
    val middle = if (across) Rect(edge, 0, width - edge, height) else Rect(0, edge, width, height - edge)
    Canvas(bitmap).drawRect(middle, Paint().apply { color = Color.BLUE })
    return bitmap
}

fun Bitmap.savePng(name: String): String {
    val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
    file.outputStream().use { compress(Bitmap.CompressFormat.PNG, 100, it) }
    return file.path
}

/** Waits for ImageUtils' background thread to log that it saved the image. */
fun awaitSaved() {
    // At most 100 checks, 100 ms apart, about ten seconds in all.
    repeat(100) {
        if (ShadowLog.getLogsForTag("logs").any { it.msg.startsWith("Image saved to:") }) return
        Thread.sleep(100)
    }
    fail("no image saved")
}

/** Compares colours within JPEG's loss. */
fun assertColor(expected: Int, actual: Int) {
    val channels = listOf(Color::red, Color::green, Color::blue)
    // Each channel may differ by up to 23.
    assertTrue("expected #%06x, got #%06x".format(expected and 0xffffff, actual and 0xffffff),
        channels.all { Math.abs(it(expected) - it(actual)) < 24 })
}
