package com.branovex.android.network;

import androidx.annotation.NonNull;

/**
 * Called before a request is executed; the returned request is the one executed, so it may be the
 * same instance altered in place or a new one.
 */
public interface RequestModifier {

    /**
     * This listener allows any requests to be modified before execution.
     * For example adding headers to LICENSE requests - i.e. requests where the extra header is needed but
     * unknown ahead of time.
     * It can also be used to track and update the download url for the player.
     *
     * @param request the request to be executed
     * @return the modified request (must not be {@code null}).
     */
    @NonNull
    Request onRequest(@NonNull Request request);
}
