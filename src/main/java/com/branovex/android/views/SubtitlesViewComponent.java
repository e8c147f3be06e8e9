/*
 * Abstract base for the subtitles view component. Subclasses supply a view of type T through the
 * single-view component base and apply four margins, given in left, top, right, bottom order.
 */
package com.branovex.android.views;

import android.view.View;

import com.branovex.android.player.PlayerViewPlugin;

/** The player view component that shows subtitles, in a view of type T, with margins that can be set. */
public abstract class SubtitlesViewComponent<T extends View> extends PlayerViewPlugin.SingleViewPlayerViewComponent<T> {
    public abstract void setSubtitlesMargins(int marginLeft, int marginTop, int marginRight, int marginBottom);
}
