/*
 * Helpers for issue copies and image uploads. getDeepCopy clones an IssueItem through a Gson round
 * trip, and contentUriToMultipartBody turns a file or content Uri into a multipart part named
 * "image" for the upload calls.
 */
package com.lantavex.util

import android.content.Context
import android.net.Uri
import com.lantavex.models.responses.issues.IssueItem
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class FileUtils {
    companion object {

        /**
         * Because of the JSON round trip, the copy shares no objects with the source, and fields
         * Gson skips, such as transient ones, are not carried over.
         */
        fun getDeepCopy(sourceIssue: IssueItem): IssueItem {
            val json = Gson().toJson(sourceIssue)
            return Gson().fromJson(json, IssueItem::class.java)
        }

        fun contentUriToMultipartBody(context: Context, uri: Uri): MultipartBody.Part? {
            if (uri.toString().contains("file://")) {
                val file = File(uri.path!!)
                val filePart = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                return MultipartBody.Part.createFormData("image", file.name, filePart)
            } else {
                try {
                    val inputStream = context.contentResolver.openInputStream(uri)
                    inputStream?.use { fileInputStream ->
                        val filePart = fileInputStream.readBytes().toRequestBody("image/*".toMediaTypeOrNull())
                        return MultipartBody.Part.createFormData("image", "image", filePart)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                }
            }
            // Reached when the content stream could not be found or openInputStream gave null.
            return null
        }

    }
}
