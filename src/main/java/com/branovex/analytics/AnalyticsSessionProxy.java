/*
 * Fans each AnalyticsSession callback out to a configured list of sessions, calling them in list
 * order so one object can stand in for several trackers. A null or empty list turns every
 * forwarded call into a no-op. detachFromController combines the results of all sessions. The
 * plugin lifecycle hooks are left empty and are not passed on to the wrapped sessions.
 */
package com.branovex.analytics;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branovex.android.player.PlayerConfig;
import com.branovex.android.player.PlayerController;
import com.branovex.utils.Log;

import java.util.List;

public class AnalyticsSessionProxy implements AnalyticsSession {

    private static final String TAG = "Analytics";
    @Nullable
    private final List<AnalyticsSession> sessions;

    public AnalyticsSessionProxy(@Nullable List<AnalyticsSession> configuredSessions) {
        this.sessions = configuredSessions;
    }

    @Override
    public void start(@NonNull PlayerController controller, @NonNull AnalyticsMetaData metaData) {
        // The same null-or-empty guard appears in every forwarder. An exception thrown by one
        // session ends the loop, so the sessions after it miss that call.
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.start(controller, metaData);
            }
        }
    }

    @Override
    public void stop() {
        // Sessions are stopped in the same order they were started.
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.stop();
            }
        }
    }

    @Override
    public void adStart(int position, int index, int size) {
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.adStart(position, index, size);
            }
        }
    }

    @Override
    public void adStop() {
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.adStop();
            }
        }
    }

    @Override
    public void sendError(String domain, String message, int code) {
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.sendError(domain, message, code);
            }
        }
    }

    @Override
    public void seekStart(long pos) {
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.seekStart(pos);
            }
        }
    }

    @Override
    public void seekEnd() {
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.seekEnd();
            }
        }
    }

    @Override
    public void seekProcessed() {
        if(this.sessions != null && this.sessions.size() != 0) {
            for(AnalyticsSession as : this.sessions) {
                as.seekProcessed();
            }
        }
    }

    @Override
    public boolean detachFromController() {
        // Starting from true means a null or empty list reports a successful detach.
        boolean result = true;
        if(sessions != null) {
            for(AnalyticsSession as : this.sessions) {
                // Each session is asked to detach before its result is combined, so one refusal
                // never skips the sessions after it. For example, results true, false, true call
                // all three and return false.
                boolean detached = as.detachFromController();
                if(!detached) {
                    // A refusal is only logged. The session stays in the list and the loop goes
                    // on.
                    Log.w(TAG, "Analytics session " +
                            as.getClass().getName() + " does not support detaching.");
                }
                result&=detached;
            }
        }
        return result;
    }

    /**
     * Lifecycle hooks are not forwarded to the wrapped sessions.
     */
    @Override
    public void onOpenState(PlayerController controller, PlayerConfig config) {

    }

    @NonNull
    @Override
    public Class id() {
        return null;
    }

    @Override
    public void onDestroy(@NonNull PlayerController controller) {

    }

    @Override
    public void onOpenBundle(@NonNull PlayerController controller, @NonNull Bundle bundle) {

    }
}
