/*
 * Sets the contextual flag on a notification action builder and the system window insets on a
 * WindowInsets builder.
 */
package app.compat;

import android.app.Notification;
import android.graphics.Insets;
import android.view.WindowInsets;

public final class NotificationInsetsCompat {
   public static void setActionContextual(Notification.Action.Builder builder, boolean contextual) {
      builder.setContextual(contextual);
   }

   public static void setSystemInsets(WindowInsets.Builder builder, Insets insets) {
      builder.setSystemWindowInsets(insets);
   }
}
