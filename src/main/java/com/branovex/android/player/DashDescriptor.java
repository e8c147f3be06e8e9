/*
 * Immutable holder for one DASH descriptor: its kind, one of the DescriptorType constants, with a
 * scheme URI, an optional value and an optional id, exposed through getters.
 */
package com.branovex.android.player;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DashDescriptor {

    /**
     * Source-retained IntDef, so lint checks that ints passed as a type are one of the constants
     * below; nothing is checked at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ROLE, ESSENTIAL_PROPERTY, SUPPLEMENTAL_PROPERTY, ACCESSIBILITY, VIEWPOINT,
            RATING, INBAND_EVENT_STREAM})
    public @interface DescriptorType {
    }

    /**
     * Role descriptor
     */
    public static final int ROLE = 0;
    /**
     * Essential property descriptor
     */
    public static final int ESSENTIAL_PROPERTY = 1;
    /**
     * Supplemental property descriptor
     */
    public static final int SUPPLEMENTAL_PROPERTY = 2;
    /**
     * Accessibility descriptor
     */
    public static final int ACCESSIBILITY = 3;
    /**
     * Viewpoint descriptor
     */
    public static final int VIEWPOINT = 4;
    /**
     * Rating descriptor
     */
    public static final int RATING = 5;
    /**
     * In-band event stream descriptor
     */
    public static final int INBAND_EVENT_STREAM = 6;

    @NonNull
    private final String schemeIdUri;
    @Nullable
    private final String value;
    @Nullable
    private final String id;
    private final int type;

    /**
     * Stores the arguments as given; the type is not validated at runtime, and the non-null scheme
     * relies on the caller honouring the annotation.
     */
    public DashDescriptor(@DescriptorType int type, @NonNull String schemeIdUri, @Nullable String value, @Nullable String id) {
        this.type = type;
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.id = id;
    }

    @NonNull
    public String getSchemeIdUri() {
        return schemeIdUri;
    }

    @Nullable
    public String getValue() {
        return value;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
