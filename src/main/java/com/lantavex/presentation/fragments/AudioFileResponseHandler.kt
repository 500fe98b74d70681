/*
 * Wraps a nullable download response as a callback that, off the main thread, hands the body to
 * saveAudioResponse with the file extension fixed at construction.
 */
package com.lantavex.presentation.fragments

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Response

class AudioFileResponseHandler(
    private val fragment: IssueProfileNewFragment,
    private val fileExt: String
) : (Response<ResponseBody>?) -> Unit {
    override fun invoke(response: Response<ResponseBody>?) {
        // No answer (offline): there is no voice note to show.
        if (response == null) return
        CoroutineScope(Dispatchers.IO).launch {
            saveAudioResponse(fragment, response, fileExt)
        }
    }
}
