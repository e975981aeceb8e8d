/*
 * Holds the source bitmap and builds the element tree around it. getOutputSize scales the bitmap
 * by the share of the square that imageCrop's own matrix covers, ignoring its ancestors.
 */
package editor;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;

import geometry.Bounds;

public final class EditorModel {
   public final ElementHierarchy hierarchy;
   private final Bitmap image;

   public EditorModel(Bitmap image) {
      this.image = image;
      hierarchy = new ElementHierarchy(new EditorElement(image, false));
   }

   public Point getOutputSize() {
      RectF crop = new RectF();
      hierarchy.imageCrop.localMatrix.mapRect(crop, Bounds.FULL_BOUNDS);
      // Example: for a 200 by 100 bitmap whose crop is scaled 0.5 in x about x = 1000, the crop
      // maps to x 0..1000, half of 2000, which gives an output of 100 by 100.
      return new Point(Math.round(image.getWidth() * crop.width() / Bounds.FULL_BOUNDS.width()), Math.round(image.getHeight() * crop.height() / Bounds.FULL_BOUNDS.height()));
   }
}
