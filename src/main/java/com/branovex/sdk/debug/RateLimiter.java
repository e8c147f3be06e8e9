/*
 * Holds one long limit, written by setLimit and read back by getLimit.
 */
package com.branovex.sdk.debug;

/** Caps the download rate of the player's http requests, in bits per second (0: no limit). */
public interface RateLimiter {
    void setLimit(long limit);

    long getLimit();
}
