/*
 * Sets the storage-not-low requirement on a JobInfo builder and clears the output color space of
 * bitmap decode options.
 */
package app.compat;

import android.app.job.JobInfo;
import android.graphics.BitmapFactory;

public final class JobBitmapCompat {
   public static void setStorageNotLowRequired(JobInfo.Builder builder, boolean requiresStorageNotLow) {
      builder.setRequiresStorageNotLow(requiresStorageNotLow);
   }

   public static void clearOutColorSpace(BitmapFactory.Options options) {
      options.outColorSpace = null;
   }
}
