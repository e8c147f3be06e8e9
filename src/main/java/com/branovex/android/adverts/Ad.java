/*
 * A plain mutable holder with public fields and no checks or defaults beyond Java's, so an unset
 * id is null and unset numbers are 0.
 */
package com.branovex.android.adverts;

/** The advert that plays: its id, where it sits in the stream and how long it runs. */
public class Ad {
    public String id;
    /** 0: an ad period of the stream, 1: an ad inserted by the player. */
    public int streamType;
    public int playerType;
    /** Index of the ad in the stream's ad list. */
    public int position;
    public long positionMs;
    public long durationMs;
}
