/*
 * Holds one customer's attributes as read from a flat JSON object whose keys are dotted paths such
 * as "customer.email" or "customer.customData.Billing info". Gson matches each key literally
 * through @SerializedName, so dots and spaces are part of the name, and a nested object under
 * "customer" would fill nothing. A few fields carry concrete types (String, Boolean, Int), while
 * every other attribute is typed Any? so that its JSON value can be of any kind. There are no
 * methods: the class is only a target for deserialization, plus the equality, copy and toString
 * that a data class provides.
 */
package com.synevik.library.repository.models.remote.customer

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and Gson uses it.
 * Keys missing from the JSON therefore keep these defaults. That gives each Any? field three
 * distinct states. An absent key leaves a bare Any() object, an explicit JSON null stores null,
 * and a present value is stored in Gson's generic form. For example, "customer.customData.age": 30
 * arrives as the Double 30.0, text arrives as a String, and objects arrive as maps. Typed fields
 * convert directly, so "customer.sessions": 3 becomes the Int 3. Keys that the class does not
 * declare are ignored.
 */
data class NCustomerExtraAttributes(
    @SerializedName("customer.email")
    val customerEmail: String = "",
    @SerializedName("customer.userId")
    val customerUserId: Any? = Any(),
    @SerializedName("customer.company")
    val customerCompany: Any? = Any(),
    @SerializedName("customer.phone")
    val customerPhone: Any? = Any(),
    @SerializedName("customer.firstSeen")
    val customerFirstSeen: String = "",
    @SerializedName("customer.unsubscribed")
    val customerUnsubscribed: Boolean = false,
    @SerializedName("customer.referrer")
    val customerReferrer: Any? = Any(),
    @SerializedName("customer.source")
    val customerSource: Any? = Any(),
    @SerializedName("customer.sessions")
    val customerSessions: Int = 0,
    @SerializedName("customer.hostname")
    val customerHostname: Any? = Any(),
    @SerializedName("customer.lastPage")
    val customerLastPage: Any? = Any(),
    @SerializedName("customer.locale")
    val customerLocale: String = "",
    @SerializedName("customer.lastSeen")
    val customerLastSeen: Any? = Any(),
    @SerializedName("customer.firstLaunch")
    val customerFirstLaunch: Any? = Any(),
    @SerializedName("customer.blocked")
    val customerBlocked: Boolean = false,
    @SerializedName("customer.customData.CUSTOM_TIME")
    val customerCustomDataCUSTOMTIME: Any? = Any(),
    @SerializedName("customer.customData.CustomKey1")
    val customerCustomDataCustomKey1: Any? = Any(),
    @SerializedName("customer.customData.CustomKey2")
    val customerCustomDataCustomKey2: Any? = Any(),
    @SerializedName("customer.customData.CustomKey3")
    val customerCustomDataCustomKey3: Any? = Any(),
    @SerializedName("customer.customData.Data")
    val customerCustomDataData: Any? = Any(),
    @SerializedName("customer.customData.Field1")
    val customerCustomDataField1: Any? = Any(),
    @SerializedName("customer.customData.Field154")
    val customerCustomDataField154: Any? = Any(),
    @SerializedName("customer.customData.Field2")
    val customerCustomDataField2: Any? = Any(),
    @SerializedName("customer.customData.Field3")
    val customerCustomDataField3: Any? = Any(),
    @SerializedName("customer.customData.Re")
    val customerCustomDataRe: Any? = Any(),
    @SerializedName("customer.customData.age")
    val customerCustomDataAge: Any? = Any(),
    @SerializedName("customer.customData.gffField1")
    val customerCustomDataGffField1: Any? = Any(),
    @SerializedName("customer.customData.height")
    val customerCustomDataHeight: Any? = Any(),
    @SerializedName("customer.customData.length")
    val customerCustomDataLength: Any? = Any(),
    @SerializedName("customer.customData.locallUserId")
    val customerCustomDataLocallUserId: Any? = Any(),
    @SerializedName("customer.customData.money_spent")
    val customerCustomDataMoneySpent: Any? = Any(),
    @SerializedName("customer.customData.name1")
    val customerCustomDataName1: Any? = Any(),
    @SerializedName("customer.customData.name2")
    val customerCustomDataName2: Any? = Any(),
    @SerializedName("customer.customData.name3")
    val customerCustomDataName3: Any? = Any(),
    @SerializedName("customer.customData.name4")
    val customerCustomDataName4: Any? = Any(),
    @SerializedName("customer.customData.nigga")
    val customerCustomDataNigga: Any? = Any(),
    @SerializedName("customer.customData.sss")
    val customerCustomDataSss: Any? = Any(),
    @SerializedName("customer.customData.subscription")
    val customerCustomDataSubscription: Any? = Any(),
    @SerializedName("customer.customData.weight")
    val customerCustomDataWeight: Any? = Any(),
    @SerializedName("customer.customData.Custom")
    val customerCustomDataCustom: Any? = Any(),
    @SerializedName("customer.customData.Visited admin panel")
    val customerCustomDataVisitedAdminPanel: Any? = Any(),
    @SerializedName("customer.customData.Service visited")
    val customerCustomDataServiceVisited: Any? = Any(),
    @SerializedName("customer.customData.Registered from")
    val customerCustomDataRegisteredFrom: Any? = Any(),
    @SerializedName("customer.customData.Organization ID")
    val customerCustomDataOrganizationID: Any? = Any(),
    @SerializedName("customer.customData.Orgaznization")
    val customerCustomDataOrgaznization: Any? = Any(),
    @SerializedName("customer.customData.Billin info")
    val customerCustomDataBillinInfo: Any? = Any(),
    @SerializedName("customer.customData.Billing info")
    val customerCustomDataBillingInfo: Any? = Any(),
    @SerializedName("customer.customData.Billing info2")
    val customerCustomDataBillingInfo2: Any? = Any(),
    @SerializedName("customer.customData.test")
    val customerCustomDataTest: Any? = Any(),
    @SerializedName("customer.customData.My custom attribute")
    val customerCustomDataMyCustomAttribute: String = "",
    @SerializedName("customer.customData.rhrgdgegef")
    val customerCustomDataRhrgdgegef: Any? = Any(),
    @SerializedName("customer.customData.fegrgrgef")
    val customerCustomDataFegrgrgef: Any? = Any(),
    @SerializedName("customer.customData.KEKE")
    val customerCustomDataKEKE: Any? = Any(),
    @SerializedName("customer.customData.Rating")
    val customerCustomDataRating: Any? = Any(),
    @SerializedName("customer.customData.Awards")
    val customerCustomDataAwards: Any? = Any(),
    @SerializedName("customer.customData.Birthday")
    val customerCustomDataBirthday: Any? = Any(),
    @SerializedName("customer.customData.asdfasdf")
    val customerCustomDataAsdfasdf: Any? = Any(),
    @SerializedName("customer.customData.time")
    val customerCustomDataTime: Any? = Any(),
    @SerializedName("customer.customData.REGISTERED_DATE_TIME")
    val customerCustomDataREGISTEREDDATETIME: Any? = Any(),
    @SerializedName("customer.customData.testKey")
    val customerCustomDataTestKey: Any? = Any(),
    @SerializedName("customer.customData.app_version")
    val customerCustomDataAppVersion: Any? = Any(),
    @SerializedName("customer.customData.customAttribute1")
    val customerCustomDataCustomAttribute1: Any? = Any(),
    @SerializedName("customer.customData.customAttribute")
    val customerCustomDataCustomAttribute: Any? = Any(),
    @SerializedName("customer.customData.aaa")
    val customerCustomDataAaa: Any? = Any(),
    @SerializedName("customer.customData.android_app_version")
    val customerCustomDataAndroidAppVersion: Any? = Any(),
    @SerializedName("customer.customData.aaaaaaa")
    val customerCustomDataAaaaaaa: Any? = Any(),
    @SerializedName("customer.customData.1")
    val customerCustomData1: Any? = Any(),
    @SerializedName("customer.customData.2")
    val customerCustomData2: Any? = Any(),
    @SerializedName("customer.customData.4")
    val customerCustomData4: Any? = Any(),
    @SerializedName("customer.customData.3")
    val customerCustomData3: Any? = Any(),
    @SerializedName("customer.customData.5")
    val customerCustomData5: Any? = Any()
)
