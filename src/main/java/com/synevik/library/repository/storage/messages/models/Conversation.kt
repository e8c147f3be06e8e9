/*
 * Gson-serialised conversation payload. The secondary constructor starts it with one MessageModel,
 * a department and a customer id, and leaves notes and lastCustomerSubject null.
 */
package com.synevik.library.repository.storage.messages.models

import com.google.gson.annotations.SerializedName

internal class Conversation() {

    @SerializedName("messages")
    private val messages: MutableList<MessageModel> = mutableListOf()

    @SerializedName("department")
    private var department: Message.Department? = null

    @SerializedName("notes")
    private var notes: String? = null

    @SerializedName("lastCustomerSubject")
    private var lastCustomerSubject: String? = null

    @SerializedName("customer")
    private var customer: Int? = null

    constructor(message: MessageModel, department: Message.Department?, customer: Int?) : this() {
        messages.add(message)
        this.department = department
        this.customer = customer
    }
}
