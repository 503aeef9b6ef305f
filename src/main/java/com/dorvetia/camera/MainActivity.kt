package com.dorvetia.camera

import android.Manifest
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.android.example.camera.ImageUtils
import com.dorvetia.camera.databinding.ActivityMainBinding
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MainActivity : AppCompatActivity() {
    private lateinit var viewBinding: ActivityMainBinding

    private lateinit var cameraExecutor: ExecutorService


    private var imageCapture: ImageCapture? = null

    val dcimPath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath
    private var imageNumber: Int = 1
    private val totalFrames = 15

    val rawFrameNames: MutableMap<Int, String> = mutableMapOf()
    val overlayFrameNames: MutableMap<Int, String> = mutableMapOf()


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // ---------- Initialize and bind to UI components ----------
        viewBinding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)

        // Request camera permissions
        if (allPermissionsGranted()) {
            startCamera()
        } else {
            requestPermissions()
        }


        viewBinding.imageCaptureButton.setOnClickListener { takePhoto() }
        viewBinding.changeImageButton.setOnClickListener { changeImage() }
        // ---------- end of UI component initialization and binding ----------

        // Init cameraexecutor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // Overlay Images
        // -------- Creating Map --------
        // rawFrameNames -- raw file name so len(rawFrameNames) = totalFrames
        // overlayFrameNames -- overlay files name so len(overlayFrameNames) = totalFrames
        for (i in 1 ..< totalFrames ) {
            // initializing i with 1 as frame 0 does not exist
            rawFrameNames[i] = "f" + i.toString() + "r"
            // Keys 1 to 14 get the same name in both maps, e.g. 3 maps to "f3r".
            overlayFrameNames[i] = "f" + i.toString() + "r"
        }
        // rawFrameNames and overlayFrameNames until totalFrames
        rawFrameNames[totalFrames] = "f_last"
        // The end of the range is exclusive, so key 15 is set here, and only here do the raw and
        // overlay names differ.
        overlayFrameNames[totalFrames] = "f_last_r"
    }

    private fun changeImage() {
        Log.d("logs", "in MainActivity.ket, changeImage(); totalFrames=$totalFrames")
        // imageNumber cycles through 1..15 (15 wraps to 1), matching the map keys, so
        // overlayFrameNames[imageNumber] always finds an entry.
        imageNumber = if ( imageNumber == totalFrames) {
                    1
                } else {
                    imageNumber + 1
                }
        Log.d("logs", "In changeImage(); imageNumber=$imageNumber")
        val overlayFrameName = overlayFrameNames[imageNumber]
        Log.d("logs", "In changeImage(); overlayFrameNames[imageNumber]=$overlayFrameName")
        // getIdentifier returns 0 when no drawable has that name.
        val resid = resources.getIdentifier(overlayFrameName, "drawable", packageName)
        if (resid != 0) {
            viewBinding.imageOverlay.setImageResource(resid)
        } else {
            Log.e("ImageError", "Resource not found: $overlayFrameName")
        }
    }

    fun cropImage(imagePath: String): Bitmap? {
        // Decode image from file
        val image = BitmapFactory.decodeFile(imagePath)

        // decodeFile gives null for a missing or undecodable file, so callers must handle a null
        // result.
        return image?.let {
            when (image.width) {
                1080 -> {
                    Log.d("logs", "iamgeWidth=1080")
                    // A 1080-wide photo, taken as 1080x1920, loses 204 rows at the top and 204 at
                    // the bottom (204 + 1512 + 204 = 1920), which leaves a centred 1080x1512
                    // portrait.
                    return Bitmap.createBitmap(it, 0, 204, 1080, 1512)
                }
                1920 -> {
                    Log.d("logs", "originalWidth=1920")
                    // A 1920-wide photo, taken as 1920x1080, loses 204 columns on each side, which
                    // leaves a centred 1512x1080 landscape.
                    return Bitmap.createBitmap(it, 204, 0, 1512, 1080)
                }
                else -> {
                    // Any other width is returned uncropped, so overlayImage throws unless the
                    // frame already matches that size or its swap.
                    return it
                }
            }
        }
    }

    /**
     * The frame's size must equal the photo's size, directly or swapped; otherwise this throws
     * IllegalArgumentException.
     */
    fun overlayImage(croppedBitmap: Bitmap, overlayBitmap: Bitmap): Bitmap {
        // Get dimensions of the cropped bitmap
        val croppedBitmapWidth = croppedBitmap.width
        val croppedBitmapHeight = croppedBitmap.height

        // Get dimensions of the overlay bitmap
        val overlayBitmapWidth = overlayBitmap.width
        val overlayBitmapHeight = overlayBitmap.height

        // Check if overlayBitmap dimensions are swapped (i.e., rotated 90 degrees)
        val adjustedOverlayBitmap = if (croppedBitmapWidth == overlayBitmapHeight && croppedBitmapHeight == overlayBitmapWidth) {
            // Rotate the overlayBitmap by 90 degrees to match the cropped image
            val matrix = Matrix().apply { postRotate(90f) }

            // A 90° rotation swaps width and height, so a 1080x1512 frame becomes 1512x1080 and
            // matches the cropped photo.
            Bitmap.createBitmap(overlayBitmap, 0, 0, overlayBitmapWidth, overlayBitmapHeight, matrix, true)
        } else if (croppedBitmapWidth == overlayBitmapWidth && croppedBitmapHeight == overlayBitmapHeight) {
            // No need to rotate if they match already
            overlayBitmap
        } else {
            // Throw exception if dimensions don't match and can't overlay
            throw IllegalArgumentException("The overlayBitmap dimensions are incompatible for overlaying.")
        }

        // Create a new bitmap to hold the overlay
        val resultBitmap = Bitmap.createBitmap(
            croppedBitmap.width,
            croppedBitmap.height,
            croppedBitmap.config ?: Bitmap.Config.ARGB_8888
        )

        // Create a Canvas to draw on the resultBitmap
        val canvas = Canvas(resultBitmap)

        // Draw the cropped bitmap as the base image
        canvas.drawBitmap(croppedBitmap, 0f, 0f, null)

        // Calculate the position to center the adjustedOverlayBitmap on the croppedBitmap
        val left = (croppedBitmap.width - adjustedOverlayBitmap.width) / 2f
        // Both accepted branches give an overlay exactly the base's size, so left and top always
        // come out 0.
        val top = (croppedBitmap.height - adjustedOverlayBitmap.height) / 2f

        // Draw the adjustedOverlayBitmap onto the canvas centered within the croppedBitmap
        canvas.drawBitmap(adjustedOverlayBitmap, left, top, null)

        return resultBitmap
    }

    private fun cropBegin(nameOfFile:String) {
        // Folder where the camera app saves photos
        val dcimFolderName = "frame-camera"

        // Directory where the photo is saved from camera
        val appDirectory = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            dcimFolderName
        )

        // Ensure the directory exists
        if (!appDirectory.exists()) {
            appDirectory.mkdirs()
        }

        // Construct the path of the captured photo
        val filePath = dcimPath + "/" + dcimFolderName + "/" + nameOfFile + ".jpg"
        Log.d("logs", "nameOfFile is: $filePath")

        val nameOfFile_file = File(filePath)

        // Check if the image file exists
        if (nameOfFile_file.exists()) {
            val croppedBitmap = cropImage(filePath)

            // Ensure croppedBitmap is not null before proceeding
            croppedBitmap?.let { bitmap ->
                // Load the frame image from resources
                var frameBitmap = BitmapFactory.decodeResource(resources, R.drawable.f1r)

                // Frame 1 loads R.drawable.f1r directly, the same name rawFrameNames[1] holds; later
                // frames look up their raw name by imageNumber.
                if (imageNumber>1) {
                    Log.d("logs", "in beginCrop(); imageNumber=$imageNumber")
                    val rawFrameName = rawFrameNames[imageNumber]
                    val resid = resources.getIdentifier(rawFrameName, "drawable", packageName)
                    frameBitmap = BitmapFactory.decodeResource(resources, resid)
                }

                // Check if the frame bitmap was successfully loaded
                frameBitmap?.let { frame ->
                    Log.d("logs", "frameBitmap!=null; overlayImage next;")
                    // Use overlayImage to combine the cropped image with the frame. The target
                    // resolution is only a hint, so a photo of another size is kept as it is.
                    val overlayedBitmap = try {
                        overlayImage(bitmap, frame)
                    } catch (e: IllegalArgumentException) {
                        Log.d("logs", "Frame does not fit the photo: ${e.message}")
                        return
                    }

                    // Generate a name for the overlayedBitmap and save the final image
                    val croppedImageName = generateFileName()

                    // Produces "<DCIM>/frame-camera/frame-camera_<yyyyMMdd_HHmmss>.jpg". Names
                    // have one-second resolution, so two results saved in the same second share
                    // one path.
                    val outputFilePath = "$dcimPath/$dcimFolderName/" + dcimFolderName + "_" + croppedImageName
                    Log.d("logs", "outputFilePath is: $outputFilePath")

                    // Call the function to save the final overlayed and cropped/scaled image
                    ImageUtils.saveCroppedImageInBackground(overlayedBitmap, outputFilePath)
                    // Delete the original file and log whether it was successful
                    val deleted = deleteFile(filePath)
                    if (deleted) {
                        Log.d("logs", "Original file deleted successfully.")
                    } else {
                        Log.d("logs", "Original file deletion failed or file not found.")
                    }
                } ?: run {
                    Log.d("logs", "Frame image not found")
                }
            } ?: run {
                Log.d("logs", "Cropped image is null.")
            }
        } else {
            // Log an error if the image file does not exist
            Log.d("logs", "Image file not found at: $filePath")
        }
    }

    /**
     * Overrides Context.deleteFile, which takes a file name in app-private storage. This version
     * takes an absolute path instead, and returns false when the file is absent.
     */
    override fun deleteFile(filePath: String): Boolean {
        // Create a File object for the image file
        val file = File(filePath)

        // Check if the file exists
        return if (file.exists()) {
            // Attempt to delete the file
            file.delete()
        } else {
            false
        }
    }

    companion object {
        private const val TAG = "CameraXApp"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"


        private fun generateFileName(): String {
            val format = "yyyyMMdd_HHmmss"
            val sdf = SimpleDateFormat(format, Locale.US)
            val currentTimeStamp = sdf.format(System.currentTimeMillis())
            return "$currentTimeStamp.jpg"
        }

        private val REQUIRED_PERMISSIONS =
            mutableListOf(
                Manifest.permission.CAMERA
            ).apply {
                // Writing to shared storage needs this permission only up to API 28; newer
                // versions save through MediaStore.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }.toTypedArray()
    }

    private fun takePhoto() {

        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: return

        // Create time stamped name and MediaStore entry.
        val name = SimpleDateFormat(FILENAME_FORMAT, Locale.US)
            .format(System.currentTimeMillis())
        val contentValues = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            // RELATIVE_PATH only exists on API 29 and up. Older versions take the file's path,
            // where cropBegin looks for it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/frame-camera")
            } else {
                put(MediaStore.MediaColumns.DATA, "$dcimPath/frame-camera/$name.jpg")
            }
        }

        // Create output options object which contains file + metadata
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(contentResolver,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                contentValues)
            .build()

        // Set up image capture listener, which is triggered after photo has
        // been taken
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Log.e(TAG, "Photo capture failed: ${exc.message}", exc)
                }

                override fun
                        onImageSaved(output: ImageCapture.OutputFileResults){
                    val msg = "Done"
                    Toast.makeText(baseContext, msg, Toast.LENGTH_SHORT).show()

                    // The callback runs on the main executor, so decoding, cropping and overlaying
                    // all run on the main thread.
                    cropBegin(name)
                }

            }
        )
    }

    private fun startCamera() {
        // Use a fixed resolution that fits your needs
        val resolution = Size(1080, 1920) // Adjust width/height as required

        // Initialize ImageCapture with the desired resolution
        imageCapture = ImageCapture.Builder()
            .setTargetResolution(resolution)
            .build()


        // Obtain the camera provider
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            {
                val cameraProvider = cameraProviderFuture.get()
            },
            ContextCompat.getMainExecutor(this)
        )

        cameraProviderFuture.addListener( {
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()

            // Preview
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(viewBinding.viewFinder.surfaceProvider)

            // Select back camera as a default
            val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

            try {
                // Unbind use cases before rebinding
                cameraProvider.unbindAll()

                // Bind use cases to camera
                cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview, imageCapture)

            } catch(exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }


    private val activityResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions())
        { permissions ->
            // Handle Permission granted/rejected
            var permissionGranted = true
            permissions.entries.forEach {
                // Only the permissions this app requires decide the outcome; any other key in the
                // result is ignored.
                if (it.key in REQUIRED_PERMISSIONS && it.value == false)
                    permissionGranted = false
            }
            if (!permissionGranted) {
                Toast.makeText(baseContext,
                    "Permission request denied",
                    Toast.LENGTH_SHORT).show()
            } else {
                // The camera starts only after every required permission has been granted.
                startCamera()
            }
        }

    private fun requestPermissions() {
        activityResultLauncher.launch(REQUIRED_PERMISSIONS)
    }
    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    override fun onDestroy() {
        super.onDestroy()
        // The executor is created in onCreate, so it is always initialised by the time it is shut
        // down here.
        cameraExecutor.shutdown()
    }

}
