/*
 * Decodes images and stores them per workspace and project under the app's internal files
 * directory. getThumbnail decodes a Uri twice: first only the bounds, to learn its size, then with
 * a power-of-two sample size chosen by getPowerOfTwoForSampleRatio. The save, load and delete
 * helpers all build the same filesDir/workspaceName/projectId/imageFileName path, so a file saved
 * with one set of names is found or removed only with that same set. They read
 * LantavexApp.application, so they need LantavexApp.onCreate to have run first.
 */
package com.lantavex.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ImageUtils {
    companion object {

        fun base64ToBitmap(imageStr: String): Bitmap {
            val imageBytes = Base64.decode(imageStr, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
        }

        fun getThumbnail(context: Context, uri: Uri, thumbnailSize: Int): Bitmap? {
            var thumbnailBitmap: Bitmap?
            val input = context.contentResolver.openInputStream(uri)!!
            val onlyBoundsOptions = BitmapFactory.Options()
            onlyBoundsOptions.inJustDecodeBounds = true
            onlyBoundsOptions.inDither = true //optional
            onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional
            BitmapFactory.decodeStream(input, null, onlyBoundsOptions)
            input.close()
            // A bounds-only decode returns no bitmap, and outWidth and outHeight stay -1 when the
            // stream cannot be decoded as an image.
            if (onlyBoundsOptions.outWidth == -1 || onlyBoundsOptions.outHeight == -1) return null

            val originalSize = if (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) onlyBoundsOptions.outHeight else onlyBoundsOptions.outWidth

            // The integer division happens before the conversion to Double. A 3000 px longest side
            // with thumbnailSize 1024 gives 3000/1024 = 2, so the ratio is 2.0, not about 2.93.
            val ratio = if (originalSize > thumbnailSize) (originalSize / thumbnailSize).toDouble() else 1.0

            val bitmapOptions = BitmapFactory.Options()
            bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio) //Power of two is required by BitmapFactory
            bitmapOptions.inDither = true //optional
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888//optional

            val inputStream = context.contentResolver.openInputStream(uri)!!
            thumbnailBitmap = BitmapFactory.decodeStream(inputStream, null, bitmapOptions)
            inputStream.close()
            return thumbnailBitmap
        }

        private fun getPowerOfTwoForSampleRatio(ratio: Double): Int {
            // highestOneBit rounds down to a power of two, so a ratio of 7.0 gives 4, and the 3000
            // px example gives a sample size of 2 and a 1500 px side, larger than thumbnailSize. A
            // ratio below 1 floors to 0, which is mapped to 1.
            val k = Integer.highestOneBit(Math.floor(ratio).toInt())
            return if (k == 0) 1 else k
        }

        // Save image to InternalStorage
        fun saveToInternalStorage(bitmapImage: Bitmap, imageFileName: String, workspaceName: String, projectId: String): String {
            // save image to internal storage
            val directory = File(LantavexApp.application.filesDir, workspaceName)
            // mkdirs also creates any missing parents, and the returned absolute path ends in the
            // same three names the load and delete helpers rebuild.
            if (!directory.exists()) directory.mkdirs()
            val projectDirectory = File(directory, projectId)
            if (!projectDirectory.exists()) projectDirectory.mkdirs()

            //create file
            val imageFile = File(projectDirectory, imageFileName)

            // write info in it
            FileOutputStream(imageFile).use { outputStream ->
                // compress in png format
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 25, outputStream)
            }

            //return saved image path
            return "${projectDirectory.absolutePath}/$imageFileName"
        }

        // Get image from InternalStorage
        fun getImageFromInternalStorage(imageFileName: String, workspaceName: String, projectId: String): Bitmap? {
            val directory = File(LantavexApp.application.filesDir, workspaceName)
            val projectDirectory = File(directory, projectId)
            val imageFile = File(projectDirectory, imageFileName)
            // FileInputStream throws when no file exists at the path, so a null result comes only
            // from a file that cannot be decoded.
            return FileInputStream(imageFile).use { BitmapFactory.decodeStream(it) }
        }

        // Delete image from InternalStorage
        fun deleteImageFromInternalStorage(imageFileName: String, workspaceName: String, projectId: String): Boolean {
            val directory = File(LantavexApp.application.filesDir, workspaceName)
            val projectDirectory = File(directory, projectId)
            val imageFile = File(projectDirectory, imageFileName)
            // Returns false when the file is absent or could not be removed.
            return imageFile.delete()
        }

        // Delete folder from InternalStorage
        fun deleteFolder(workspaceName: String, projectId: String) {
            val directory = File(LantavexApp.application.filesDir, workspaceName)
            val projectDirectory = File(directory, projectId)
            projectDirectory?.let {
                // Only the direct children are deleted. File.delete leaves a non-empty
                // subdirectory in place, and the project directory itself can be removed only once
                // it is empty. The workspace directory above it is kept, and neither delete result
                // is returned.
                val files = it.listFiles()
                files?.forEach {
                    it.delete()
                }
            }
            projectDirectory.delete()
        }

    }
}
