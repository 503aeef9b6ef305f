/*
 * Writes a bitmap to a JPEG file at a given path on a newly started thread, so the caller returns
 * before any encoding or disk work begins. The result is reported only through log messages.
 */
package com.android.example.camera;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    // Method to save the cropped image as a JPEG file in the background
    public static void saveCroppedImageInBackground(Bitmap croppedImage, String fileAbsolutePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File imageFile = new File(fileAbsolutePath);

                try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                    // Quality is 95 on the 0 to 100 scale. An IOException from opening or writing
                    // the file is logged and swallowed, so the caller never learns that saving
                    // failed.
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                    outputStream.flush();
                    Log.d("logs", "Image saved to: " + imageFile.getAbsolutePath());
                } catch (IOException e) {
                    Log.e("logs", "Error saving image", e);
                }
            }
        }).start();
    }

}
