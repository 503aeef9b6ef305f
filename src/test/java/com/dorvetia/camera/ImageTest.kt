/*
 * Checks the app's image steps on bitmaps drawn in code, under Robolectric. Pictures come from
 * bands and are written to PNGs in the cache directory wherever a method takes a path. Results are
 * judged by their size and a few sampled pixels. The activity is only constructed, never created,
 * so cropImage and overlayImage run without its views or camera.
 */
package com.dorvetia.camera

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.android.example.camera.ImageUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.ImageCropper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImageTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).get()

    private fun Bitmap.size() = listOf(width, height)

    /**
     * Takes flat x, y pairs: pixels(540, 0, 540, 1511) reads (540, 0) and then (540, 1511); an odd
     * count fails on the last pair.
     */
    private fun Bitmap.pixels(vararg points: Int) = points.toList().chunked(2).map { (x, y) -> getPixel(x, y) }

    @Test
    fun cropImageKeepsTheMiddleOfA1080Or1920WidePhotoAndAnyOtherWhole() {
        // Blue fills rows 204 to 1715, and cutting 1920 rows down to the middle 1512 drops (1920 −
        // 1512) / 2 = 204 rows at each end, so rows 0 and 1511 must both be blue.
        val portrait = activity.cropImage(bands(1080, 1920, 204).savePng("portrait.png"))!!
        assertEquals(listOf(1080, 1512), portrait.size())
        assertEquals(List(2) { Color.BLUE }, portrait.pixels(540, 0, 540, 1511))

        val landscape = activity.cropImage(bands(1920, 1080, 204, across = true).savePng("landscape.png"))!!
        assertEquals(listOf(1512, 1080), landscape.size())
        assertEquals(List(2) { Color.BLUE }, landscape.pixels(0, 540, 1511, 540))

        // A width of 1000 fits neither shape, so the image must come back at full size, and a
        // missing file must give null.
        assertEquals(listOf(1000, 1920), activity.cropImage(bands(1000, 1920, 204).savePng("other.png"))!!.size())
        assertNull(activity.cropImage(File(RuntimeEnvironment.getApplication().cacheDir, "missing.jpg").path))
    }

    @Test
    fun overlayImageDrawsTheFrameOverThePhotoTurningASwappedOne() {
        val frame = Bitmap.createBitmap(1080, 1512, Bitmap.Config.ARGB_8888)
        frame.setPixel(0, 0, Color.RED)
        val photo = Bitmap.createBitmap(1080, 1512, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        assertEquals(listOf(Color.RED, Color.BLUE), activity.overlayImage(photo, frame).pixels(0, 0, 1, 1))

        val turned = Bitmap.createBitmap(1512, 1080, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        // A red corner at (1511, 0) means the result keeps the 1512 × 1080 shape with the frame
        // turned a quarter clockwise; a square photo must be refused with
        // IllegalArgumentException.
        assertEquals(listOf(Color.RED, Color.BLUE), activity.overlayImage(turned, frame).pixels(1511, 0, 0, 0))

        assertThrows(IllegalArgumentException::class.java) {
            activity.overlayImage(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888), frame)
        }
    }

    @Test
    fun saveCroppedImageInBackgroundWritesAJpeg() {
        val path = File(RuntimeEnvironment.getApplication().cacheDir, "saved.jpg").path
        ImageUtils.saveCroppedImageInBackground(bands(60, 40, 10), path)
        awaitSaved()
        val saved = BitmapFactory.decodeFile(path)
        assertEquals(listOf(60, 40), saved.size())
        assertColor(Color.GREEN, saved.getPixel(30, 2))
        assertColor(Color.BLUE, saved.getPixel(30, 20))
    }

    @Test
    fun imageCropperCutsTheRectangleAtItsPlace() {
        val image = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).apply { setPixel(10, 20, Color.RED) }
        // The arguments are read as x, y, width, height: the red pixel at (10, 20) must land at
        // (0, 0), and its transparent neighbour must stay 0.
        val cropped = ImageCropper.cropImage(image.savePng("image.png"), 10, 20, 30, 40)
        assertEquals(listOf(30, 40), cropped.size())
        assertEquals(listOf(Color.RED, 0), cropped.pixels(0, 0, 1, 1))
    }
}
