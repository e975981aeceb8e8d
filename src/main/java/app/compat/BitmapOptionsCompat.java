/*
 * Resets the output config field of BitmapFactory decode options to null.
 */
package app.compat;

import android.graphics.BitmapFactory;

public final class BitmapOptionsCompat {
   public static void clearOutConfig(BitmapFactory.Options options) {
      options.outConfig = null;
   }
}
