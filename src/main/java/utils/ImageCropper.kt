package utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory

object ImageCropper {

    /**
     * The crop rectangle is in decoded pixels, and x + width and y + height must fit within the
     * image.
     */
    fun cropImage(
        filePath: String,
        x: Int,
        y: Int,
        width: Int,
        height: Int
    ): Bitmap {
        // Decode the image file into a Bitmap
        val originalBitmap = BitmapFactory.decodeFile(filePath)

        // Crop the bitmap according to the specified coordinates and dimensions
        return Bitmap.createBitmap(originalBitmap, x, y, width, height)
    }

}
