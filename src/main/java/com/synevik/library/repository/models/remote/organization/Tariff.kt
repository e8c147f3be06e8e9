/*
 * Gson model for one tariff record: a type string, a numeric id and nested TariffAttributes, each
 * defaulting to an empty value.
 */
package com.synevik.library.repository.models.remote.organization

import com.google.gson.annotations.SerializedName

data class Tariff(
    @SerializedName("type")
    val type: String = "",
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("attributes")
    val attributes: TariffAttributes = TariffAttributes()
)
