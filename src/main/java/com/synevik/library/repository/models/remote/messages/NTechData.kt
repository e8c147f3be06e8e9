/*
 * Carries the details of a tech message, with every field nullable except snoozedUntil, which
 * defaults to an empty TimeData.
 */
package com.synevik.library.repository.models.remote.messages

import com.google.gson.annotations.SerializedName
import com.synevik.library.repository.models.time.TimeData

internal data class NTechData(
    @SerializedName("agentName") val agentName: String? = null,
    @SerializedName("by") val by: String? = null,
    @SerializedName("agentId") val agentId: Int? = null,
    @SerializedName("departmentName") val departmentName: String? = null,
    @SerializedName("departmentId") val departmentId: Int? = null,
    @SerializedName("agent") val agent: String? = null,
    @SerializedName("rating") val rating: Int? = null,
    @SerializedName("interval") val interval: Int? = null,
    @SerializedName("unit") val unit: String? = null,
    @SerializedName("time_to_close") val timeToClose: String? = null,
    @SerializedName("snoozedUntil") val snoozedUntil: TimeData = TimeData(),
    @SerializedName("status") val status: Int? = null
) {

    /**
     * Declared in the body, so it can be set later, and it is left out of the data class's equals,
     * hashCode, copy and toString.
     */
    var targetAgentName: String? = null

}
