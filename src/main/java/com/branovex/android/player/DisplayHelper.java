/*
 * Tracks which displays and media routes are present and decides whether playback may use a
 * secondary display. A MediaRouterCallback registered through addCallback turns each route
 * selection or change into a DisplayInfo built from the display list, with zero-size displays
 * filtered out. It reports that DisplayInfo to the PlayerController only when it differs from the
 * previous one. secondaryDisplayAllowed then weighs a DisplayInfo against a bit-mask setting and
 * the DRM configuration, recording the inputs in the crash log either way.
 */
package com.branovex.android.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.hardware.display.DisplayManagerCompat;

import com.branovex.analytics.Crashlog;
import com.branovex.android.drm.DrmConfiguration;
import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.List;

class DisplayHelper {
    private static final String TAG = "DisplayHelper";
    /**
     * Route-type mask used both when registering the callback and when reading the selected route,
     * so both see the same set of routes.
     */
    private static final int TYPES = 8388615;

    /**
     * Does nothing for a null callback; otherwise registers it and runs check(null) at once, so
     * the controller gets an initial DisplayInfo from the selected route even if no route event
     * ever fires.
     */
    static void addCallback(Context appContext, MediaRouterCallback callback) {
        if (callback == null) {
            return;
        }

        MediaRouter mediaRouter = (MediaRouter) appContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mediaRouter.addCallback(TYPES, callback);
        callback.check(null);
    }

    /**
     * Null callbacks are ignored, matching addCallback, so callers can pass the same possibly-null
     * reference to both.
     */
    static void removeCallback(Context appContext, MediaRouterCallback callback) {
        if (callback == null) {
            return;
        }

        MediaRouter mediaRouter = (MediaRouter) appContext.getSystemService(Context.MEDIA_ROUTER_SERVICE);
        mediaRouter.removeCallback(callback);
    }

    static MediaRouterCallback createCallback(Context appContext, PlayerController playerController) {
        return new MediaRouterCallback(appContext, playerController);
    }


    /**
     * Returns true as soon as one rule permits use, tested in order: no presentation display at
     * all, bit 8 of the setting, bit 2 when there is no DRM configuration, bit 4 when the display
     * info is secure. Example: setting 6 with a DRM configuration and one non-secure presentation
     * display fails the bit 2 test (DRM present) and the bit 4 test (not secure), so it logs and
     * returns false.
     */
    static boolean secondaryDisplayAllowed(DisplayInfo displayInfo, int secondaryDisplayAllowed, DrmConfiguration drmConfiguration) {
        // The inputs are recorded before deciding, so crash reports carry them whatever the
        // outcome.
        Crashlog.set("CL-Display-Setting", secondaryDisplayAllowed);
        Crashlog.set("CL-Display-Count", displayInfo.numberOfTotalDisplays);
        Crashlog.set("CL-Presentation-Display-Count", displayInfo.numberOfPresentationDisplays);
        Crashlog.set("CL-Display-Remote", displayInfo.remote);
        Crashlog.set("CL-Display-Secure", displayInfo.secure);
        // With no presentation display there is nothing to restrict, so the setting is not
        // consulted.
        if (displayInfo.numberOfPresentationDisplays == 0) {
            return true;
        } else if ((secondaryDisplayAllowed & 8) > 0) {
            return true;
        } else if (drmConfiguration == null && (secondaryDisplayAllowed & 2) > 0) {
            return true;
        } else if ((secondaryDisplayAllowed & 4) > 0 && displayInfo.secure) {
            return true;
        }

        String message =
                "Secondary display usage not permitted! " +
                        "SDK-Setting: " + secondaryDisplayAllowed + " " +
                        "Number of displays: " + displayInfo.numberOfTotalDisplays + " " +
                        "Number of presentation displays: " + displayInfo.numberOfPresentationDisplays + " " +
                        "DRM-Configuration: " + (drmConfiguration != null) + " " +
                        "Display marked as secure: " + displayInfo.secure;

        // The refusal goes to both the log and the crash log, so it also shows up in crash
        // reports.
        Log.w(TAG, message);
        Crashlog.log(TAG, message);
        return false;
    }

    /**
     * Builds a new list holding only displays whose size has no zero side; the array passed in is
     * left as it is. The Point and Rect are reused across iterations because each size query
     * overwrites them.
     */
    private static List<Display> getFilteredDisplays(Display[] displays) {
        List<Display> filtered = new ArrayList<>();

        Point realSize = new Point();
        Rect rectSize = new Rect();
        for (Display display : displays) {
            // Displays that report a size of zero are left out of the count
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(realSize);
                if (realSize.x == 0 || realSize.y == 0) {
                    Log.i(TAG, "Exclude Display '" + display.getName() + "' from check " +
                                    "cause the real display size is reported as 0x0"
                    );
                    continue;
                }
            } else {
                display.getRectSize(rectSize);
                if (rectSize.width() == 0 || rectSize.height() == 0) {
                    Log.i(TAG, "Exclude Display from check cause the display " +
                            "rect size is reported as " + rectSize);
                    continue;
                }
            }

            filtered.add(display);
        }

        return filtered;
    }

    /**
     * Listens for route events and keeps the last DisplayInfo, so the PlayerController hears only
     * about changes. The controller may be null, in which case changes are only recorded.
     */
    static class MediaRouterCallback extends MediaRouter.SimpleCallback {
        private final Context context;
        private final PlayerController playerController;
        /**
         * Null until the first check, so the first check always notifies the controller.
         */
        private DisplayInfo lastInfo;

        public MediaRouterCallback(@NonNull Context context, @Nullable PlayerController playerController) {
            this.context = context;
            this.playerController = playerController;
            this.lastInfo = null;
        }

        /**
         * Change detection relies on DisplayInfo.equals; lastInfo is replaced on every call
         * whether or not the info changed.
         */
        private void check(@Nullable MediaRouter.RouteInfo info) {
            // Without a given route the currently selected one is used
            if (info == null) {
                MediaRouter mediaRouter = (MediaRouter) context.getSystemService(Context.MEDIA_ROUTER_SERVICE);
                info = mediaRouter.getSelectedRoute(TYPES);
            }

            DisplayInfo currentInfo = createInfo(info);
            if (lastInfo == null || !lastInfo.equals(currentInfo)) {
                if (playerController != null) {
                    playerController.onDisplayInfoChanged(currentInfo);
                }
            }
            lastInfo = currentInfo;
        }

        @Override
        public void onRouteSelected(MediaRouter router, int type, MediaRouter.RouteInfo info) {
            check(info);
        }

        /**
         * The changed route is ignored and the selected route is rechecked instead, since the
         * changed route need not be the selected one.
         */
        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo info) {
            check(null);
        }

        /**
         * A null route yields a fixed default: not remote, not secure, one display, no
         * presentation displays. secondaryDisplayAllowed accepts that default because the
         * presentation count is zero. Otherwise both display lists pass through
         * getFilteredDisplays, so zero-size displays affect neither count.
         */
        private DisplayInfo createInfo(MediaRouter.RouteInfo info) {
            if (info == null) {
                return new DisplayInfo(false, false, 1, 0);
            }

            boolean remotePlaybackAvailable;

            DisplayManagerCompat displayManager = DisplayManagerCompat.getInstance(context);

            List<Display> displays = getFilteredDisplays(displayManager.getDisplays());
            List<Display> presentationDisplays = getFilteredDisplays(displayManager.getDisplays(DisplayManagerCompat.DISPLAY_CATEGORY_PRESENTATION));
            // Remote when the route's playback type includes the remote bit.
            remotePlaybackAvailable = (info.getPlaybackType() & MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE) != 0;

            // Secure only if all available displays are secure
            boolean secure = false;
            // Below API 17 secure stays false, because the display flags are read only from API 17
            // on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                secure = isSecureDisplay(displays);
            }

            return new DisplayInfo(remotePlaybackAvailable, secure, displays.size(), presentationDisplays.size());
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private boolean isSecureDisplay(List<Display> displays) {
            for (Display display : displays) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    boolean isSecure = (display.getFlags() & Display.FLAG_SECURE) != 0;
                    boolean supportsSecure = (display.getFlags() & Display.FLAG_SUPPORTS_PROTECTED_BUFFERS) != 0;
                    if (!isSecure || !supportsSecure) {
                        return false;
                    }
                }
            }
            return true;
        }
    }
}
