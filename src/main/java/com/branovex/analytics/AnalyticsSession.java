package com.branovex.analytics;

import androidx.annotation.NonNull;

import com.branovex.android.player.PlayerController;
import com.branovex.android.player.PlayerControllerPlugin;

/**
 * Interface for special quality of experience tracking for analytics.
 * The interface is designed so that different tracking methodologies can be used.
 *
 * In general the methods of this API should not trigger a stop/start session functionality if the
 * underlying implementation doesn't support this. Also not all events have (especially immediate)
 * effect on the tracking. And events can be omitted if the underlying implementation does not need
 * it or if the player itself does not support such events.
 */
public interface AnalyticsSession extends PlayerControllerPlugin.Component {

    /**
     * Called to start a new analytics session. This will be the first method called and the
     * session should be active after return.
     */
    void start(@NonNull PlayerController controller, @NonNull AnalyticsMetaData metaData);

    /**
     * Called to stop the currently active analytics session. This will be the last method called.
     * If an error occurred it will be reported first using {@link #sendError(String, String, int)}
     * and then this method will be called. After return the session will be inactive.
     */
    void stop();

    /**
     * Called when an ad interrupts the current analytics session.
     * @param position 0-based advertisement position.
     * @param index for midroll ads this numeric index represents steps for one position.
     * @param size number of ads at this position.
     */
    void adStart(int position, int index, int size);

    /**
     * Called when an ad ends the lists of ads for a position is finished. If advertising was
     * terminated this is also called.
     */
    void adStop();

    /**
     * Called when an error occurred. This will be called before the session is stopped. If the
     * session is needed/generates an Exception this will be call with the exception details.
     */
    void sendError(String domain, String message, int code);

    /**
     * Called when a seek started. The effect can be different to use based on the functionality of
     * the player. This will be called tightly before a seek command is send to the player so
     * the current playback position can be detected.
     * @param pos position in milliseconds
     */
    void seekStart(long pos);

    /**
     * Called when a seek is finished.
     */
    void seekEnd();


    /**
     * Processed seek without any adjustments.
     */
    void seekProcessed();

    /**
     * The analytics plugin is detached from the {@link PlayerController}. This means that no
     * more
     * calls will go to this instance and it can start to remove resources bound to the
     * controller.
     * @return true when the analytics session is stopped and also detached by a direct call to this
     * method.
     * Implementations for which this feature is not possible or not implemented can return false.
     * @see #start(PlayerController, AnalyticsMetaData)
     * @see #stop()
     */
    boolean detachFromController();
}
