/*
 * Writes a downloaded audio body to a file through the fragment; a missing body is ignored.
 */
package com.lantavex.presentation.fragments

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Save audio response
 */
suspend fun saveAudioResponse(fragment: IssueProfileNewFragment, response: Response<ResponseBody>, fileExt: String) {
    response.body()?.let { body ->
        fragment.saveAudioFile(body, fileExt)
    }
}
