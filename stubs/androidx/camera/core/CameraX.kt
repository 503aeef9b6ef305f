// Stand-in for the camera device and CameraX's core (androidx.camera.core), which can't take a
// picture under Robolectric: only the members that the app calls. A bound ImageCapture photographs
// the image file that the system property camera.scene names.
package androidx.camera.core

import android.content.ContentResolver
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import java.io.File
import java.util.concurrent.Executor

class CameraSelector private constructor() {
    companion object {
        val DEFAULT_BACK_CAMERA = CameraSelector()
    }
}

abstract class UseCase {
    /** Set while a camera provider has this use case bound to the camera. */
    internal var bound = false
}

/**
 * Holds only a message, unlike CameraX's exception, which also carries an error code.
 */
class ImageCaptureException(message: String) : Exception(message)

class Preview private constructor() : UseCase() {
    /** Where the preview frames would go; nothing renders them here. */
    interface SurfaceProvider

    /**
     * Keeps nothing, unlike CameraX, where the preview then streams camera frames to that
     * provider.
     */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {}

    class Builder {
        fun build() = Preview()
    }
}

class ImageCapture private constructor(private val targetResolution: Size?) : UseCase() {
    class Builder {
        private var targetResolution: Size? = null

        fun setTargetResolution(resolution: Size) = apply { targetResolution = resolution }

        fun build() = ImageCapture(targetResolution)
    }

    class OutputFileOptions private constructor(val contentValues: ContentValues) {
        /**
         * Drops the resolver and the collection; CameraX inserts the image through that resolver
         * into that collection, while takePicture here writes a file itself.
         */
        class Builder(contentResolver: ContentResolver, saveCollection: Uri, private val contentValues: ContentValues) {
            fun build() = OutputFileOptions(contentValues)
        }
    }

    class OutputFileResults

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)

        fun onError(exception: ImageCaptureException)
    }

    /**
     * Photographs the scene, brought to the camera's resolution (the system property
     * camera.resolution, e.g. 1200x1600) or else to the target, which is only a hint, and saves it
     * as JPEG where MediaStore puts an image with the options' values: the path in DATA, else
     * <external storage>/<RELATIVE_PATH>/<DISPLAY_NAME>.jpg. The callback runs through the executor.
     */
    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        val scene = System.getProperty("camera.scene")
        val photo = scene?.let { BitmapFactory.decodeFile(it) }
        val error = when {
            !bound -> "Not bound to a camera"
            scene == null -> "No scene: the system property camera.scene names none"
            photo == null -> "Can't decode the scene $scene"
            else -> null
        }
        if (error != null) {
            executor.execute { callback.onError(ImageCaptureException(error)) }
            return
        }
        val values = options.contentValues
        val folder = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: Environment.DIRECTORY_PICTURES
        val file = values.getAsString(MediaStore.MediaColumns.DATA)?.let { File(it) }
            ?: File(Environment.getExternalStoragePublicDirectory(folder), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) + ".jpg")
        file.parentFile!!.mkdirs()
        val resolution = System.getProperty("camera.resolution")?.let { Size.parseSize(it) } ?: targetResolution
        val picture = resolution?.let { Bitmap.createScaledBitmap(photo!!, it.width, it.height, true) } ?: photo!!
        file.outputStream().use { picture.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        executor.execute { callback.onImageSaved(OutputFileResults()) }
    }
}
