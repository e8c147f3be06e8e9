/*
 * An immutable value of four display facts that compares by all four fields, so two instances can
 * be checked for a change or used as map keys.
 */
package com.branovex.android.player;

/** What the displays of the device allow: remote playback, secure output and how many there are. */
public final class DisplayInfo {
    public final boolean remote;
    public final boolean secure;
    public final int numberOfTotalDisplays;
    public final int numberOfPresentationDisplays;

    public DisplayInfo(boolean remote, boolean secure, int numberOfTotalDisplays, int numberOfPresentationDisplays) {
        this.remote = remote;
        this.secure = secure;
        this.numberOfTotalDisplays = numberOfTotalDisplays;
        this.numberOfPresentationDisplays = numberOfPresentationDisplays;
    }

    @Override
    public boolean equals(Object o) {
        // A null or an object of any other type is unequal.
        if (!(o instanceof DisplayInfo)) return false;
        DisplayInfo d = (DisplayInfo) o;
        return remote == d.remote && secure == d.secure && numberOfTotalDisplays == d.numberOfTotalDisplays
                && numberOfPresentationDisplays == d.numberOfPresentationDisplays;
    }

    @Override
    public int hashCode() {
        // Example: remote true, secure false, 2 displays and 1 presentation display give (31 + 0)
        // * 961 + 62 + 1 = 29854.
        return ((remote ? 1 : 0) * 31 + (secure ? 1 : 0)) * 961 + numberOfTotalDisplays * 31 + numberOfPresentationDisplays;
    }
}
