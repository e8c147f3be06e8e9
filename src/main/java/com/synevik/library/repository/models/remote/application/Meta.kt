package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName


/**
 * Gson holder for the "notify" event; null when the key is absent.
 */
internal class Meta {

    @Expose
    @SerializedName("notify")
    var notify: Notify? = null

}
