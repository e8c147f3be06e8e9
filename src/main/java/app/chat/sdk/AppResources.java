/*
 * Exposes the notification colour's resource id as a static constant; the class cannot be
 * instantiated.
 */
package app.chat.sdk;

import app.R;

/** Resources of the chat SDK's notifications (R values). */
public final class AppResources {
  public static final int notificationColor = R.color.hc_notificationColor;

  private AppResources() {}
}
