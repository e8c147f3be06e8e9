/*
 * Describes one form field as Gson binds it from JSON, with FieldType constants mapped from
 * serialized strings and FieldKind classifying the field. Each secondary constructor fills a
 * different subset of properties for fields built in code.
 */
package app.dorveno.model

import com.google.gson.annotations.SerializedName

class DorveNoField {

    var kind: FieldKind? = null
    var index: Int? = null
    var required = false
    var key: String = ""
    var type: FieldType = FieldType.INPUT
    var position: Int? = 1
    var label: String? = null
    var placeholder: String? = null
    /**
     * hint can be set only through the hint constructor.
     */
    var hint: String? = null
        private set

    constructor()

    /**
     * Any kind given here yields a DEPARTMENT_PICKER field, whatever that kind is.
     */
    constructor(type: FieldKind, index: Int) {
        this.kind = type
        this.type = FieldType.DEPARTMENT_PICKER
        this.index = index
    }

    constructor(type: FieldType, required: Boolean = false) {
        this.type = type
        this.required = required
    }

    /**
     * This and the next constructor differ only in the first parameter's type: an Int sets index,
     * a String sets hint.
     */
    constructor(index: Int, key: String, required: Boolean, position: Int?, placeholder: String?) {
        this.index = index
        this.key = key
        this.required = required
        this.position = position
        this.placeholder = placeholder
    }

    constructor(hint: String, key: String, required: Boolean, position: Int?, placeholder: String?) {
        this.hint = hint
        this.key = key
        this.required = required
        this.position = position
        this.placeholder = placeholder
    }


    enum class FieldKind(val value: String) {

        OTHER(""),
        DEPARTMENT("department"),
        NAME("name"),
        EMAIL("email"),
        COMPANY("company"),
        PHONE("phone");

        companion object {

            // Unknown values fall back to OTHER
            fun fromValue(value: String): FieldKind =
                values().find { it.value == value } ?: OTHER

        }

    }


    /**
     * code serves fromCode lookups, while Gson uses the SerializedName strings instead.
     */
    enum class FieldType(val code: Int) {

        @SerializedName("title")
        TITLE(0),

        @SerializedName("input")
        INPUT(1),

        @SerializedName("button")
        BUTTON(2),

        @SerializedName("department_picker")
        DEPARTMENT_PICKER(3),

        @SerializedName("gdpr_checkbox")
        GDPR_CHECKBOX(4);

        fun isTitleOrPicker() =
            this == TITLE || this == DEPARTMENT_PICKER

        /**
         * DEPARTMENT_PICKER counts as both title-or-picker and input-like.
         */
        fun isInputLike() =
            this == INPUT || this == GDPR_CHECKBOX || this == DEPARTMENT_PICKER

        companion object {

            // Unknown codes fall back to INPUT
            fun fromCode(code: Int): FieldType =
                values().find { it.code == code } ?: INPUT

        }

    }


}
