/*
 * Declares a file-private inline value class that wraps an Int view type.
 */
package com.synevik.library.utils.recycler_view

@JvmInline
private value class ViewType(val viewType: Int)
