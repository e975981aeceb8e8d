/*
 * Reads the edit-mode background color resource, centers the second layer of a LayerDrawable, and
 * sets the ellipsize mode on a StaticLayout builder.
 */
package app.compat;

import android.content.res.Resources;
import android.graphics.drawable.LayerDrawable;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.Gravity;

import chat.delta.lite2.R;

public final class ResourceLayerCompat {
   public static int getBackgroundColor(Resources resources) {
      // The null theme resolves the color from the resources alone.
      return resources.getColor(R.color.exo_edit_mode_background_color, null);
   }

   // centers the layer at index 1
   public static void setLayerGravity(LayerDrawable drawable) {
      drawable.setLayerGravity(1, Gravity.CENTER);
   }

   public static void setEllipsizeAt(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
      builder.setEllipsize(truncateAt);
   }
}
