/*
 * Exposes the library's is_rtl boolean resource id as a static constant.
 */
package app.messenger.sdk;

/** Boolean resources the chat list's view factory reads (R values). */
public final class BoolResources {
  public static final int isRtl = com.synevik.library.R.bool.is_rtl;

  private BoolResources() {}
}
