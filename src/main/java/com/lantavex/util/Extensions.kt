package com.lantavex.util

import androidx.lifecycle.MutableLiveData

/**
 * A force update to [MutableLiveData]
 */
fun <T> MutableLiveData<T>.notifyObserver() {
    // Re-posts the current value so observers fire after an in-place change. Delivery is
    // asynchronous on the main thread.
    this.postValue(this.value)
}
