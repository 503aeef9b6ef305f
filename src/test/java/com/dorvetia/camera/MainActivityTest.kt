/*
 * Drives MainActivity through its lifecycle under Robolectric, with ImageCapture taking its
 * pictures from files. launch grants or withholds CAMERA before setup, and both launch and tap
 * drain the main looper so work posted there has run before any assertion.
 * ImageCapture.takePicture reads two system properties, camera.scene for the picture and
 * camera.resolution for its size, and clearScene removes both after every test. Outcomes are read
 * from toasts, log tags, the overlay's bitmap and the files under dcimPath/frame-camera.
 */
package com.dorvetia.camera

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.Looper
import android.widget.Button
import android.widget.ImageView
import androidx.camera.view.PreviewView
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun launch(grantCamera: Boolean = true): MainActivity {
        // The grant comes before the activity is built, so a permission check during setup already
        // sees it.
        if (grantCamera) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    }

    private fun MainActivity.tap(id: Int) {
        requireViewById<Button>(id).performClick()
        idle()
    }

    /**
     * Frames are told apart only by their top-left pixel, read here from the overlay view and in
     * frameColor from the named drawable.
     */
    private fun MainActivity.overlayColor() =
        (requireViewById<ImageView>(R.id.image_overlay).drawable as BitmapDrawable).bitmap.getPixel(0, 0)

    private fun MainActivity.frameColor(name: String) =
        BitmapFactory.decodeResource(resources, resources.getIdentifier(name, "drawable", packageName)).getPixel(0, 0)

    private fun setScene() {
        // Half of a 1080 × 1920 picture: at that size its 102-row green edges become 204 rows,
        // exactly the rows a 1512-high middle crop cuts away, so the cropped photo is blue under
        // the frame.
        System.setProperty("camera.scene", bands(540, 960, 102).savePng("scene.png"))
    }

    private fun MainActivity.savedFiles() = File(dcimPath, "frame-camera").list()?.sorted() ?: listOf()

    @After
    fun clearScene() {
        // System properties live for the whole JVM, so without this a scene or resolution would
        // carry into later tests.
        System.clearProperty("camera.scene")
        System.clearProperty("camera.resolution")
    }

    @Test
    fun startShowsThePreviewFrameOneAndBothButtons() {
        val activity = launch()
        assertEquals(activity.getString(R.string.app_name), activity.title)
        assertNotNull(activity.requireViewById<PreviewView>(R.id.viewFinder))
        assertEquals(activity.frameColor("f1r"), activity.overlayColor())
        assertEquals(activity.getString(R.string.take_photo), activity.requireViewById<Button>(R.id.image_capture_button).text)
        assertEquals("Frame", activity.requireViewById<Button>(R.id.change_image_button).text)
    }

    @Test
    fun withoutCameraItAsksForItAndStartsTheCameraOnlyOnAGrant() {
        setScene()
        val denied = launch(grantCamera = false)
        val request = shadowOf(denied).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)
        denied.tap(R.id.image_capture_button)
        assertEquals(listOf<String>(), denied.savedFiles())
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Permission request denied", ShadowToast.getTextOfLatestToast())

        val granted = launch(grantCamera = false)
        val again = shadowOf(granted).lastRequestedPermission
        // Granted on the application before the granted result is delivered, so the two agree.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        granted.onRequestPermissionsResult(again.requestCode, again.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        granted.tap(R.id.image_capture_button)
        assertEquals("Done", ShadowToast.getTextOfLatestToast())
        awaitSaved()
    }

    @Test
    fun changeFrameCyclesThroughTheFifteenFramesAndKeepsAMissingOne() {
        val activity = launch()
        // Thirteen taps reach f2r to f14r, the fourteenth shows f_last_r and the fifteenth wraps
        // back to f1r.
        for (name in (2..14).map { "f${it}r" } + "f_last_r" + "f1r") {
            activity.tap(R.id.change_image_button)
            assertEquals(name, activity.frameColor(name), activity.overlayColor())
        }
        // With an entry naming no resource, the tap is expected to keep the f1r overlay and to log
        // the name under ImageError.
        activity.overlayFrameNames[2] = "missing"
        activity.tap(R.id.change_image_button)
        assertEquals(activity.frameColor("f1r"), activity.overlayColor())
        assertTrue(ShadowLog.getLogsForTag("ImageError").any { it.msg == "Resource not found: missing" })
    }

    @Test
    fun captureSavesTheCroppedFramedPhotoAndDeletesTheOriginal() {
        setScene()
        val activity = launch()
        activity.tap(R.id.image_capture_button)
        assertEquals("Done", ShadowToast.getTextOfLatestToast())
        awaitSaved()
        val saved = activity.savedFiles().single()
        assertTrue(saved, saved.matches(Regex("frame-camera_\\d{8}_\\d{6}\\.jpg")))
        val photo = BitmapFactory.decodeFile(File(activity.dcimPath, "frame-camera/$saved").path)
        // Rows 50 and 1470 lie inside the blue band, while (10, 756), on the left edge halfway
        // down, must show the f1r frame's corner colour, so the frame was drawn on top.
        assertEquals(listOf(1080, 1512), listOf(photo.width, photo.height))
        assertColor(Color.BLUE, photo.getPixel(540, 50))
        assertColor(Color.BLUE, photo.getPixel(540, 1470))
        assertColor(activity.frameColor("f1r"), photo.getPixel(10, 756))
    }

    @Test
    fun captureOnApi28SavesThePhotoWhereCropBeginLooksForIt() {
        setScene()
        val activity = launch()
        val sdk = Build.VERSION.SDK_INT
        // SDK_INT is static, so it is 28 only for the tap and is restored in finally, which keeps
        // later tests unaffected; MediaStore's RELATIVE_PATH column exists only from API 29.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.P)
        try {
            activity.tap(R.id.image_capture_button)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
        awaitSaved()
        assertTrue(activity.savedFiles().single().startsWith("frame-camera_"))
    }

    @Test
    fun captureErrorsAreLoggedAndSaveNothing() {
        val activity = launch()
        activity.tap(R.id.image_capture_button)
        // Without a scene ImageCapture reports an error, which is expected to be logged under
        // CameraXApp with nothing saved.
        assertTrue(ShadowLog.getLogsForTag("CameraXApp").any { it.msg.startsWith("Photo capture failed: No scene") })
        assertEquals(listOf<String>(), activity.savedFiles())

        setScene()
        // 1200 × 1600 has neither width that cropImage cuts, so the photo keeps a size the frame
        // does not fit; the capture is expected to stay as the folder's one file.
        System.setProperty("camera.resolution", "1200x1600")
        activity.tap(R.id.image_capture_button)
        assertTrue(ShadowLog.getLogsForTag("logs").any { it.msg.startsWith("Frame does not fit the photo") })
        assertEquals(1, activity.savedFiles().size)

        System.clearProperty("camera.resolution")
        activity.tap(R.id.change_image_button)
        // With a frame name broken after one change, the next capture is expected to log the
        // missing frame and write no frame-camera_ file.
        activity.rawFrameNames[2] = "missing"
        activity.tap(R.id.image_capture_button)
        assertTrue(ShadowLog.getLogsForTag("logs").any { it.msg == "Frame image not found" })
        assertNull(activity.savedFiles().singleOrNull { it.startsWith("frame-camera_") })
    }
}
