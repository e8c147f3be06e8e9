/*
 * Defines the player's checked exception, which pairs a severity level and a numeric type code
 * with the usual message and cause. Callers pick a SEVERITY_ and a TYPE_ constant at construction,
 * and the shorter constructors delegate to the five-argument one, passing null for what they omit.
 * getCauseMessage prefers an explicit cause text and otherwise walks the cause chain to its
 * deepest link. toString joins severity, type name, message and that cause text into one line. log
 * writes that line at a level chosen by severity, attaching the cause only for errors and unknown
 * severities.
 */
package com.branovex.android.player.exceptions;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.branovex.utils.Log;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class BranovexPlayerException extends Exception {

    /**
     * Log tag used by log() for every entry it writes.
     */
    private final static String TAG = "BranovexPlayerException";


    /**
     * Type codes are plain ints from 0 to 31; typeString turns them into short names for toString,
     * and the stored value is kept as given with no range check.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_AUDIO_TRACK_INITIALIZATION = 1;
    public static final int TYPE_AUDIO_DECODER_INITIALIZATION = 2;
    public static final int TYPE_AUDIO_WRITE_ERROR = 3;
    public static final int TYPE_AUDIO_DECRYPTION_ERROR = 4;
    public static final int TYPE_VIDEO_DECODER_INITIALIZATION = 5;
    public static final int TYPE_VIDEO_DECRYPTION_ERROR = 6;
    public static final int TYPE_MANIFEST_LOADING_FAILED = 7;
    public static final int TYPE_SDK_INIT_ERROR = 8;
    public static final int TYPE_NO_RENDERER_FOUND = 9;
    public static final int TYPE_NO_PLAYABLE_CONTENT = 10;
    public static final int TYPE_PLAYBACK_ERROR = 11;
    public static final int TYPE_API_MISMATCH = 12;
    public static final int TYPE_UNSUPPORTED_DRM = 13;
    public static final int TYPE_SDK_NOT_INITIALIZED = 14;
    public static final int TYPE_DRMTODAY_EXCEPTION = 15;
    public static final int TYPE_DOWNLOAD_ERROR = 16;
    public static final int TYPE_SECONDARY_DISPLAY = 17;
    public static final int TYPE_KEY_EXPIRED = 18;
    public static final int TYPE_DRM_KEY_DOWNLOAD_ERROR = 19;
    public static final int TYPE_CONNECTIVITY_LOST_ERROR = 20;
    public static final int TYPE_CONNECTIVITY_GAINED_INFO = 21;
    public static final int TYPE_BEHIND_LIVE_WINDOW = 22;
    public static final int TYPE_INVALID_PLAYER_LICENSE = 23;
    public static final int TYPE_DATA_DOWLOAD_ERROR = 24;
    public static final int TYPE_DRM_EXCEPTION = 25;

    public static final int TYPE_AUDIO_UNSUPPORTED = 26;
    public static final int TYPE_VIDEO_UNSUPPORTED = 27;
    public static final int TYPE_TEXT_UNSUPPORTED = 28;

    public static final int TYPE_USER_ID_NOT_PROVIDED = 29;

    public static final int TYPE_MANIFEST_PARSING_FAILED = 30;

    public static final int TYPE_AD_REQUEST_UNSUPPORTED = 31;

    /**
     * Fixed message texts; this class itself does not read them.
     */
    public static final String MSG_VIDEO_DECODER_INITIALIZATION = "Error while initializing the video decoder";
    public static final String MSG_MANIFEST_LOADING_FAILED = "Error while loading the manifest";

    /**
     * Severity levels in rising order; any other int is still accepted, prints as UNKNOWN and is
     * logged like an error.
     */
    public static final int SEVERITY_INFO = 0;
    public static final int SEVERITY_WARNING = 1;
    public static final int SEVERITY_ERROR = 2;
    private final int severity;
    private final int type;
    /**
     * When non-null, replaces the cause-chain search in getCauseMessage; FilterException, for
     * example, sets it to a fixed text.
     */
    @Nullable
    private final String explicitCauseMessage;

    /**
     * Source-retention IntDef: lint flags ints outside these three values at call sites, but
     * nothing is checked at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({SEVERITY_INFO, SEVERITY_WARNING, SEVERITY_ERROR})
    public static @interface Severity {

    }

    /**
     * Same lint-only check for type codes; it has no effect on what the constructors accept at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_UNKNOWN, TYPE_AUDIO_TRACK_INITIALIZATION, TYPE_AUDIO_DECODER_INITIALIZATION,
        TYPE_AUDIO_WRITE_ERROR, TYPE_AUDIO_DECRYPTION_ERROR,
        TYPE_VIDEO_DECODER_INITIALIZATION, TYPE_VIDEO_DECRYPTION_ERROR,
        TYPE_MANIFEST_LOADING_FAILED, TYPE_SDK_INIT_ERROR, TYPE_NO_RENDERER_FOUND,
        TYPE_NO_PLAYABLE_CONTENT, TYPE_PLAYBACK_ERROR, TYPE_API_MISMATCH, TYPE_UNSUPPORTED_DRM,
        TYPE_SDK_NOT_INITIALIZED, TYPE_DRMTODAY_EXCEPTION, TYPE_DOWNLOAD_ERROR, TYPE_SECONDARY_DISPLAY,
        TYPE_KEY_EXPIRED, TYPE_DRM_KEY_DOWNLOAD_ERROR, TYPE_CONNECTIVITY_LOST_ERROR,
        TYPE_CONNECTIVITY_GAINED_INFO, TYPE_BEHIND_LIVE_WINDOW, TYPE_INVALID_PLAYER_LICENSE,
        TYPE_DRM_EXCEPTION, TYPE_AUDIO_UNSUPPORTED, TYPE_VIDEO_UNSUPPORTED, TYPE_TEXT_UNSUPPORTED, TYPE_USER_ID_NOT_PROVIDED,
        TYPE_MANIFEST_PARSING_FAILED, TYPE_AD_REQUEST_UNSUPPORTED})
    public static @interface Type {

    }

    /**
     * @param severity The {@link Severity} of the exception
     * @param type     The {@link Type} of exception
     * @param message  The message to describe this exception
     */
    public BranovexPlayerException(@Severity int severity, @Type int type, @Nullable String message) {
        this(severity, type, message, null, null);
    }

    /**
     * @param severity The {@link Severity} of the exception
     * @param type     The {@link Type} of exception
     * @param message  The message to describe this exception
     * @param cause    The original cause of this exception
     */
    public BranovexPlayerException(@Severity int severity, @Type int type, @Nullable String message, @Nullable Throwable cause) {
        this(severity, type, message, cause, null);
    }

    /**
     * Message and cause go to Exception; explicitCauseMessage, when set, becomes the fixed result
     * of getCauseMessage and also appears in toString.
     */
    public BranovexPlayerException(@Severity int severity, @Type int type, @Nullable String message, @Nullable Throwable cause, @Nullable String explicitCauseMessage) {
        super(message, cause);
        this.severity = severity;
        this.type = type;
        this.explicitCauseMessage = explicitCauseMessage;
    }

    @Severity
    public int getSeverity() {
        return severity;
    }

    @Type
    public int getType() {
        return type;
    }

    /**
     * @return The "root cause" of this exception.
     */
    public String getCauseMessage() {
        // An explicit text wins even when a real cause chain exists.
        if (explicitCauseMessage != null) {
            return explicitCauseMessage;
        }
        // Find the root cause
        Throwable t = this;
        // Starts at this exception, so with no cause the loop returns this exception's own message
        // at once. Example: message "Playback failed" with cause IOException("timeout") returns
        // "timeout"; if the deepest cause has a null message, this exception's message is used
        // instead.
        while (t != null) {
            if (t.getCause() == null) {
                // The current exception is the root cause
                return t.getMessage() != null ? t.getMessage() : getMessage();
            }
            t = t.getCause();
        }
        return getMessage();
    }

    @Override
    public String toString() {
        String msg = getMessage();
        String causeMsg = getCauseMessage();
        // With no cause and no explicit text, the cause text equals the message, so it is dropped
        // here to avoid printing the same text twice.
        if (msg != null && causeMsg != null && msg.equals(causeMsg)) {
            // Avoid duplicate messages
            causeMsg = null;
        }
        // Example: severity ERROR, type TYPE_PLAYBACK_ERROR, message "Playback failed" and root
        // cause "timeout" give "[ERROR] [PLAYER_ERROR] Playback failed: timeout". The colon
        // appears only when both message and cause text are present, and a null message leaves
        // just the cause text after the tags.
        return "[" + severityString(severity) + "]" + " [" + typeString(type) + "]" + " " +
            (msg != null ? msg : "") +
            (causeMsg != null ? (msg != null ? ": " : "") + causeMsg : "");
    }

    public void log() {
        // Info and warning entries carry only the text; error and any out-of-range severity also
        // pass getCause(), which may be null.
        switch (severity) {
            case SEVERITY_INFO:
                Log.i(TAG, toString());
                break;
            case SEVERITY_WARNING:
                Log.w(TAG, toString());
                break;
            case SEVERITY_ERROR:
                Log.e(TAG, toString(), getCause());
                break;
            default:
                Log.e(TAG, toString(), getCause());
                break;
        }
    }

    /**
     * Private helper for toString; any value other than the three levels prints as UNKNOWN.
     */
    private static String severityString(@Severity int severity) {
        switch (severity) {
            case SEVERITY_INFO:
                return "INFO";
            case SEVERITY_WARNING:
                return "WARNING";
            case SEVERITY_ERROR:
                return "ERROR";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Public so other code can name a type code. The returned names do not always match the
     * constant names (TYPE_PLAYBACK_ERROR gives PLAYER_ERROR), and any code without a case below,
     * including out-of-range values, returns UNKNOWN.
     */
    public static String typeString(@Type int type) {
        switch (type) {
            case TYPE_UNKNOWN:
                return "UNKNOWN";
            case TYPE_AUDIO_TRACK_INITIALIZATION:
                return "AUDIO_TRACK_INIT";
            case TYPE_AUDIO_DECODER_INITIALIZATION:
                return "AUDIO_DECODER_INIT";
            case TYPE_AUDIO_WRITE_ERROR:
                return "AUDIO_WRITE";
            case TYPE_AUDIO_DECRYPTION_ERROR:
                return "AUDIO_DECRYPTION";
            case TYPE_VIDEO_DECODER_INITIALIZATION:
                return "VIDEO_DECODER_INIT";
            case TYPE_VIDEO_DECRYPTION_ERROR:
                return "VIDEO_DECRYPTION";
            case TYPE_MANIFEST_LOADING_FAILED:
                return "MANIFEST_LOADING_FAILED";
            case TYPE_SDK_INIT_ERROR:
                return "INIT_ERROR";
            case TYPE_NO_RENDERER_FOUND:
                return "NO_RENDERER";
            case TYPE_NO_PLAYABLE_CONTENT:
                return "NO_PLAYABLE_CONTENT";
            case TYPE_PLAYBACK_ERROR:
                return "PLAYER_ERROR";
            case TYPE_API_MISMATCH:
                return "API_MISPATCH";
            case TYPE_UNSUPPORTED_DRM:
                return "UNSUPPORTED_DRM";
            case TYPE_SDK_NOT_INITIALIZED:
                return "NOT_INITIALIZED";
            case TYPE_DRMTODAY_EXCEPTION:
                return "DRMTODAY_ERROR";
            case TYPE_DOWNLOAD_ERROR:
                return "DOWNLOAD_ERROR";
            case TYPE_SECONDARY_DISPLAY:
                return "DISPLAY_ERROR";
            case TYPE_KEY_EXPIRED:
                return "KEY_EXPIRED";
            case TYPE_DRM_KEY_DOWNLOAD_ERROR:
                return "TYPE_DRM_KEY_DOWNLOAD_ERROR";
            case TYPE_CONNECTIVITY_LOST_ERROR:
                return "CONNECTIVITY_LOST";
            case TYPE_CONNECTIVITY_GAINED_INFO:
                return "CONNECTIVITY_GAINED";
            case TYPE_BEHIND_LIVE_WINDOW:
                return "BEHIND_LIVE_WINDOW";
            case TYPE_INVALID_PLAYER_LICENSE:
                return "INVALID_LICENSE";
            case TYPE_DRM_EXCEPTION:
                return "DRM_ERROR";
            case TYPE_AUDIO_UNSUPPORTED:
                return "TYPE_AUDIO_UNSUPPORTED";
            case TYPE_VIDEO_UNSUPPORTED:
                return "TYPE_VIDEO_UNSUPPORTED";
            case TYPE_TEXT_UNSUPPORTED:
                return "TYPE_TEXT_UNSUPPORTED";
            case TYPE_USER_ID_NOT_PROVIDED:
                return "TYPE_USER_ID_NOT_PROVIDED";
            case TYPE_MANIFEST_PARSING_FAILED:
                return "TYPE_MANIFEST_PARSING_FAILED";
            default:
                return "UNKNOWN";
        }
    }
}
