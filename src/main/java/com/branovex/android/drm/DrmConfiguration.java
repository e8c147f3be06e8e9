/*
 * Immutable, parcelable settings for DRM playback: license URL, whether clear samples may play
 * without keys, video and audio DRM schemes, an optional offline id, extra request parameters and
 * two feature flags. Every shorter constructor fills in defaults and chains into the
 * eight-argument one. That constructor resolves the schemes through DrmUtils and replaces a null
 * Bundle with an empty one. Parceling writes and reads the fields in one fixed order, so
 * writeToParcel and the Parcel constructor must change together.
 */
package com.branovex.android.drm;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.utils.Validate;
import com.google.android.exoplayer2.util.Util;

public class DrmConfiguration implements Parcelable {
    @NonNull
    public final String url;
    public final boolean playClearSamplesWithoutKeys;

    @NonNull
    public final Drm drm;
    @NonNull
    public final Drm audioDrm;

    @Nullable
    public final String offlineId;

    @NonNull
    public final Bundle requestParameters;
    public final boolean keyRotation;
    public final boolean forceWidevineL3;

    /**
     * Required by Parcelable; rebuilds an instance through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<DrmConfiguration> CREATOR = new Parcelable.Creator<DrmConfiguration>() {
        public DrmConfiguration createFromParcel(Parcel parcel) {
            return new DrmConfiguration(parcel);
        }

        public DrmConfiguration[] newArray(int size) {
            return new DrmConfiguration[size];
        }
    };

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys) {
        // The null is cast to String so the call binds to the offlineId overload rather than the
        // Drm one.
        this(url, playClearSamplesWithoutKeys, (String)null);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable String offlineId) {
        this(url, playClearSamplesWithoutKeys, (Drm)null, offlineId);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm) {
        this(url, playClearSamplesWithoutKeys, drm, (String)null);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm, @Nullable String offlineId) {
        this(url, playClearSamplesWithoutKeys, drm, (Drm)null, offlineId);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm, @Nullable Drm audioDrm, @Nullable String offlineId) {
        // Defaults are no audio scheme given, an empty request Bundle, and then both flags false
        // in the next constructor.
        this(url, playClearSamplesWithoutKeys, drm, audioDrm, offlineId, new Bundle());
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm, @Nullable Drm audioDrm, @Nullable String offlineId, @NonNull Bundle requestParameters) {
        this(url, playClearSamplesWithoutKeys, drm, audioDrm, offlineId, requestParameters, false, false);
    }

    public DrmConfiguration(@NonNull String url, boolean playClearSamplesWithoutKeys, @Nullable Drm drm, @Nullable Drm audioDrm, @Nullable String offlineId, @NonNull Bundle requestParameters, boolean keyRotation, boolean forceWidevineL3) {
        this.url = url;
        this.playClearSamplesWithoutKeys = playClearSamplesWithoutKeys;

        // The video scheme is resolved first because audio selection receives the resolved value,
        // not the raw argument.
        this.drm = DrmUtils.selectBestDrm(drm);
        this.audioDrm = DrmUtils.selectAudioDrm(this.drm, audioDrm);

        this.offlineId = offlineId;
        // A null Bundle still gets through despite the annotation and is replaced, so the field is
        // never null after this constructor.
        this.requestParameters = requestParameters == null ? new Bundle() : requestParameters;
        this.keyRotation = keyRotation;
        this.forceWidevineL3 = forceWidevineL3;
    }

    protected DrmConfiguration(Parcel parcel) {
        this.url = parcel.readString();
        this.playClearSamplesWithoutKeys = parcel.readByte() != 0;
        // Schemes travel as enum ordinals, so reordering the Drm constants changes how already
        // parceled data is read, and an out-of-range ordinal throws
        // ArrayIndexOutOfBoundsException.
        this.drm = Drm.values()[parcel.readInt()];
        this.audioDrm = Drm.values()[parcel.readInt()];
        this.offlineId = parcel.readString();
        // The class's own loader is handed over so Bundle values of app-defined types can be
        // unparceled.
        this.requestParameters = parcel.readBundle(this.getClass().getClassLoader());
        // These flags are written as ints of 1 or 0, while playClearSamplesWithoutKeys uses a
        // byte; both sides must match in width as well as order.
        this.keyRotation = parcel.readInt() == 1;
        this.forceWidevineL3 = parcel.readInt() == 1;
    }

    @NonNull
    public SecurityLevel getSecurityLevel() {
        // A null from DrmUtils means no level could be determined for this scheme.
        SecurityLevel securityLevel = DrmUtils.getDeviceSecurityLevel(this.drm);
        if (securityLevel == null) {
            // Fall back to the software security level
            securityLevel = SecurityLevel.SOFTWARE;
        }
        return securityLevel;
    }

    /**
     * Shows only the scheme and URL, leaving out the offline id and request parameters.
     */
    public String toString() {
        return "DrmConfiguration {drm=" + this.drm + ", url='" + this.url + "'}";
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.url);
        parcel.writeByte((byte)(this.playClearSamplesWithoutKeys ? 1 : 0));
        parcel.writeInt(this.drm.ordinal());
        parcel.writeInt(this.audioDrm.ordinal());
        parcel.writeString(this.offlineId);
        parcel.writeBundle(this.requestParameters);
        parcel.writeInt(this.keyRotation ? 1 : 0);
        parcel.writeInt(this.forceWidevineL3 ? 1 : 0);
    }

    public int hashCode() {
        // Starts from zero and leaves out requestParameters, whose Bundle hash is identity
        // based, so equal configurations hash alike.
        int result = 0;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        // Boolean hashes are 1231 for true and 1237 for false, so only the flag's value affects
        // the result.
        result = 31 * result + Boolean.valueOf(playClearSamplesWithoutKeys).hashCode();
        // An Integer hashes to its own value, so a scheme with ordinal 2 adds exactly 2 at this
        // step.
        result = 31 * result + Integer.valueOf(drm.ordinal()).hashCode();
        result = 31 * result + Integer.valueOf(audioDrm.ordinal()).hashCode();
        result = 31 * result + (offlineId != null ? offlineId.hashCode() : 0);

        result = 31 * result + Boolean.valueOf(keyRotation).hashCode();
        result = 31 * result + Boolean.valueOf(forceWidevineL3).hashCode();

        return result;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain
        // DrmConfiguration.
        if (o == null || getClass() != o.getClass()) return false;

        DrmConfiguration that = (DrmConfiguration) o;

        // True only when all eight fields match; the Bundles are compared through
        // Validate.areEqual, even though hashCode leaves them out.
        return !(!Util.areEqual(url, that.url)
                || playClearSamplesWithoutKeys != that.playClearSamplesWithoutKeys
                || drm != that.drm
                || audioDrm != that.audioDrm
                || !Util.areEqual(offlineId, that.offlineId)
                || !(Validate.areEqual(requestParameters, that.requestParameters))
                || keyRotation != that.keyRotation
                || forceWidevineL3 != that.forceWidevineL3);

    }
}
