/*
 * Runs the preview through a TextureView listener. onViewCreated installs it, onResume opens the
 * camera, and onPause releases it. startPreview needs both an open camera and a texture, so
 * whichever of the two arrives second starts the preview.
 */
package com.lantavex.presentation.fragments

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.view.TextureView
import android.view.View
import android.widget.Button
import com.lantavex.R
import com.lantavex.base.BaseFragment
import com.lantavex.customs.AutoFitTextureView
import com.lantavex.util.back
import com.lantavex.util.setData
import com.lantavex.util.setDataTag
import com.lantavex.viewmodels.BaseViewModel
import java.io.File

/**
 * Shows the camera preview and hands the taken photo back to the previous screen as a file Uri,
 * under the data tag of this class.
 */
class CameraFragment : BaseFragment<BaseViewModel>(R.layout.fragment_camera, null) {
    private var camera: Camera? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AutoFitTextureView>(R.id.texture_view).surfaceTextureListener =
            object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) = startPreview(surface)
                override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}
                // Returning true lets TextureView release the SurfaceTexture itself.
                override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) = true
                override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
            }
        view.findViewById<Button>(R.id.capture_btn).setOnClickListener { takePhoto() }
    }

    override fun onResume() {
        super.onResume()
        // Camera.open() with no argument opens the first back-facing camera and returns null if
        // there is none. In that case the calls on camera do nothing.
        camera = Camera.open()
        // The texture may already be there when coming back to this screen.
        requireView().findViewById<AutoFitTextureView>(R.id.texture_view).surfaceTexture?.let { startPreview(it) }
    }

    override fun onPause() {
        camera?.release()
        camera = null
        super.onPause()
    }

    private fun startPreview(surface: SurfaceTexture) {
        // Returns early with no open camera, for example when the texture becomes available after
        // onPause has released it.
        val size = camera?.parameters?.previewSize ?: return
        // The preview size is given in landscape, the screen is portrait.
        requireView().findViewById<AutoFitTextureView>(R.id.texture_view).setAspectRatio(size.height, size.width)
        camera?.setPreviewTexture(surface)
        camera?.startPreview()
    }

    private fun takePhoto() {
        camera?.takePicture(null, null) { data, _ ->
            val photo = File(requireContext().cacheDir, "camera_photo.jpg")
            // Every photo goes to the same cache file, so it overwrites the previous one.
            photo.writeBytes(data)
            requireActivity().setDataTag(CameraFragment::class.qualifiedName!!)
            requireActivity().setData(Uri.fromFile(photo))
            requireActivity().back()
        }
    }
}
