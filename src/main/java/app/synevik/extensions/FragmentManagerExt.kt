/*
 * FragmentManager helpers that build one transaction per call, set the same enter and exit
 * animations for both push and pop, and commit it. Most helpers record a back stack entry named by
 * the tag. Because of that, showFragment and the lookup helpers can find fragments by tag, and
 * popBackStackToRoot can undo all of them. Commits are asynchronous, so the fragments list read by
 * later calls may not yet show a transaction that was just committed.
 */
package app.synevik.extensions

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.FragmentAnimations

/**
 * The call inside resolves to FragmentManager's own findFragmentByTag, because members win over
 * extensions, so this does not recurse. The cast to T is unchecked: a wrong T only fails where the
 * result is used as that type.
 */
fun <T> FragmentManager.findFragmentByTag(tag: String): T? {
    return findFragmentByTag(tag) as T?
}

/**
 * Pops from the first entry inclusively, which pops every back stack entry. It does nothing when
 * the stack is empty.
 */
fun FragmentManager.popBackStackToRoot() {
    if (backStackEntryCount > 0) {
        val entry = getBackStackEntryAt(0)
        popBackStack(entry.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun FragmentManager.addFragmentWithAnimation(
    @IdRes containerViewId: Int,
    fragment: Fragment,
    tag: String?,
    @AnimRes enter: Int = FragmentAnimations.enter,
    @AnimRes exit: Int = FragmentAnimations.exit
) {
    beginTransaction().apply {
        setCustomAnimations(enter, exit, enter, exit)
        addToBackStack(tag)
        // Uses add, so fragments already in the container stay under the new one.
        add(containerViewId, fragment, tag)
    }.commit()
}

fun FragmentManager.replaceFragmentWithAnimation(
    fragment: Fragment,
    @AnimRes enter: Int,
    @AnimRes exit: Int
) {
    beginTransaction().apply {
        setCustomAnimations(enter, exit, enter, exit)
        // Only removes the given fragment, with the given animations. Nothing is added in its
        // place.
        remove(fragment)
    }.commit()
}

fun FragmentManager.getCurrentFragmentTagOrEmpty(): String = getLastFragmentTag().orEmpty()

fun FragmentManager.showFragment(
    @IdRes containerViewId: Int,
    fragment: Fragment,
    tag: String?,
    @AnimRes enter: Int,
    @AnimRes exit: Int,
) {
    beginTransaction()
        .apply {
            setCustomAnimations(enter, exit, enter, exit)
            addToBackStack(tag)
            // A fragment with this tag already exists: hide the others and show it instead of adding a new one
            val existedFragment = tag?.let { findFragmentByTag<Fragment>(tag) }
            // When the tag is already in use, the passed fragment is ignored. Every fragment is
            // hidden and the existing one is shown again in the same transaction, so it ends up
            // visible. A back stack entry is still recorded.
            if (existedFragment != null) {
                fragments.forEach { removedFragment -> hide(removedFragment) }
                show(existedFragment)
            } else {
                add(containerViewId, fragment, tag)
            }
        }
        .commit()
}

fun FragmentManager.getLastFragmentTag(): String? = fragments.lastOrNull()?.tag

fun FragmentManager.addFragment(
    @IdRes containerViewId: Int,
    fragment: Fragment,
    tag: String?,
    @AnimRes enter: Int = FragmentAnimations.enter,
    @AnimRes exit: Int = FragmentAnimations.exit
) {
    beginTransaction().apply {
        setCustomAnimations(enter, exit, enter, exit)
        addToBackStack(tag)
        // Uses replace, so whatever was in the container is removed, and popping the entry brings
        // it back.
        replace(containerViewId, fragment, tag)
    }.commit()
}

/**
 * Commits one removal per fragment, then clears the back stack. Both steps are queued in that
 * order.
 */
fun FragmentManager.clearFragments() {
    fragments.forEach {
        beginTransaction().remove(it).commit()
    }
    popBackStackToRoot()
}
