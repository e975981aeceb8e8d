/*
 * Builds a PendingIntent that starts a stack of activities from an intent array, passing the
 * request code, flags and options through.
 */
package app.compat;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class PendingIntentApiHelper {
   public static PendingIntent getActivitiesPendingIntent(Context context, int requestCode, Intent[] intents, int flags, Bundle options) {
      return PendingIntent.getActivities(context, requestCode, intents, flags, options);
   }
}
