// Stand-in for CameraX's ProcessCameraProvider (androidx.camera.lifecycle): binds use cases to the
// stand-in camera in androidx.camera.core; only the members that the app calls.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture

class ProcessCameraProvider private constructor() {
    private val boundUseCases = mutableListOf<UseCase>()

    /**
     * Ignores the owner and selector and returns nothing; CameraX returns a Camera and follows the
     * owner's lifecycle.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase?) {
        useCases.filterNotNull().forEach {
            it.bound = true
            boundUseCases += it
        }
    }

    fun unbindAll() {
        boundUseCases.forEach { it.bound = false }
        boundUseCases.clear()
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = Futures.immediateFuture(instance)
    }
}
