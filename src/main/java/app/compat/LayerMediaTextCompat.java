/*
 * Forwards single setters: a layer size on a LayerDrawable, a media URI on a MediaDescription
 * builder, and include padding on a StaticLayout builder.
 */
package app.compat;

import android.graphics.drawable.LayerDrawable;
import android.media.MediaDescription;
import android.net.Uri;
import android.text.StaticLayout;

public final class LayerMediaTextCompat {
   // applies to the layer at index 1
   public static void setLayerSize(LayerDrawable drawable, int width, int height) {
      drawable.setLayerSize(1, width, height);
   }

   public static void setMediaUri(MediaDescription.Builder builder, Uri mediaUri) {
      builder.setMediaUri(mediaUri);
   }

   public static void setIncludePad(StaticLayout.Builder builder, boolean includePad) {
      builder.setIncludePad(includePad);
   }
}
