/*
 * Implementations release their resources in dispose; ThumbnailLoader extends this interface.
 */
package com.branovex.utils;

/** Something that holds resources to release. */
public interface Disposable {
    void dispose();
}
