/*
 * Gson target holding agents keyed by integer under "data", plus "meta"; either stays null if
 * absent.
 */
package com.synevik.library.repository.models.remote.application

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Agents {
    @SerializedName("data")
    @Expose
    var agentsData: Map<Int, NApplicationAgent>? = null
    @SerializedName("meta")
    @Expose
    var meta: Meta? = null
}
