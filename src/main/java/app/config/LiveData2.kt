package app.config

import androidx.lifecycle.MutableLiveData

/**
 * The SDK's screen state holder: a LiveData its view models set and post to.
 */
open class LiveData2<T> : MutableLiveData<T>()
