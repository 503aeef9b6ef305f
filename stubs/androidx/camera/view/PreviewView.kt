// Stand-in for CameraX's PreviewView (androidx.camera.view): a plain black view where the camera
// preview would show; only the members that the app calls.
package androidx.camera.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

class PreviewView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    /**
     * Nothing ever reaches this provider; CameraX's feeds it frames.
     */
    val surfaceProvider = object : Preview.SurfaceProvider {}

    init {
        setBackgroundColor(Color.BLACK)
    }
}
