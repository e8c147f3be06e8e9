/*
 * Gson fills these three nullable fields from JSON, and any key absent from the input leaves its
 * field null.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Notify {
    @SerializedName("event_id")
    @Expose
    var eventId: String? = null
    @SerializedName("valid_until")
    @Expose
    var validUntil: Int? = null
    @SerializedName("signature")
    @Expose
    var signature: String? = null
}
