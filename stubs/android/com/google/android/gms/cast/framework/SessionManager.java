/*
 * A stand-in for play-services-cast-framework's SessionManager, handed out by the CastContext
 * stand-in: with no Google Cast device to reach, no session is ever current. It replaces the
 * served class; only the members the app and the player SDK call.
 */
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {

    private final List<SessionManagerListener<?>> listeners = new ArrayList<>();

    public Session getCurrentSession() {
        return null;
    }

    public CastSession getCurrentCastSession() {
        return null;
    }

    public void endCurrentSession(boolean stopCasting) {
    }

    /**
     * Listeners are only kept in this stub; the real SessionManager calls them as sessions start
     * and end.
     */
    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.add(listener);
    }

    public <T extends Session> void addSessionManagerListener(SessionManagerListener<T> listener, Class<T> sessionClass) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    public <T extends Session> void removeSessionManagerListener(SessionManagerListener<T> listener, Class sessionClass) {
        listeners.remove(listener);
    }
}
