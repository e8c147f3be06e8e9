/*
 * Removes every weak reference whose referent equals value; cleared references match only when
 * value is null.
 */
package app.synevik.extensions

import java.lang.ref.WeakReference

fun <T> removeAllReferences(list: MutableCollection<WeakReference<T>>, value: T) {
    val iterator = list.iterator()
    while (iterator.hasNext()) {
        if (iterator.next().get() == value) {
            iterator.remove()
        }
    }
}
