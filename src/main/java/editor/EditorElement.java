/*
 * Draws one node of the editor's element tree, then its children in list order, so later children
 * land on top. Saving the canvas before applying localMatrix and restoring it after the children
 * lets a node's transform reach its descendants but not its siblings.
 */
package editor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import geometry.Bounds;

import java.util.ArrayList;
import java.util.List;

import org.thoughtcrime.securesms.imageeditor.ImageEditorRenderer;

public final class EditorElement {
   public final Matrix localMatrix = new Matrix();
   public final EditorFlags flags = new EditorFlags(EditorFlags.SELF_DRAWN | EditorFlags.CHILDREN_DRAWN);
   final List<EditorElement> children = new ArrayList<>();
   private final Bitmap image;
   private final boolean outline;

   EditorElement(Bitmap image, boolean outline) {
      this.image = image;
      this.outline = outline;
   }

   public void draw(ImageEditorRenderer renderer) {
      // With SELF_DRAWN off the whole subtree is skipped, children included, whatever
      // CHILDREN_DRAWN says.
      if ((flags.currentFlags & EditorFlags.SELF_DRAWN) == 0) {
         return;
      }
      renderer.canvasMatrix.save();
      renderer.canvasMatrix.concat(localMatrix);
      Paint paint = new Paint();
      if (image != null) {
         paint.setFilterBitmap(renderer.fullQuality);
         // The whole bitmap is stretched onto the 2000-unit square, so its own aspect ratio is not
         // kept in element coordinates.
         renderer.canvas.drawBitmap(image, null, Bounds.FULL_BOUNDS, paint);
      }
      if (outline) {
         paint.setStyle(Paint.Style.STROKE);
         // 2000 / 20 gives a 100-unit stroke centred on the edge, so 50 units fall inside the
         // square before any matrix scales them.
         paint.setStrokeWidth(Bounds.FULL_BOUNDS.width() / 20);
         paint.setColor(Color.WHITE);
         renderer.canvas.drawRect(Bounds.FULL_BOUNDS, paint);
      }
      if ((flags.currentFlags & EditorFlags.CHILDREN_DRAWN) != 0) {
         for(EditorElement child : children) {
            child.draw(renderer);
         }
      }
      renderer.canvasMatrix.restore();
   }
}
