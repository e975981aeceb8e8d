/*
 * Carries the canvas and the drawing options for one pass over the element tree. CanvasMatrix
 * applies every operation straight to the canvas, so save and restore use the canvas's own stack
 * and must be paired.
 */
package org.thoughtcrime.securesms.imageeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;

public final class ImageEditorRenderer {
   public final Canvas canvas;
   public final CanvasMatrix canvasMatrix = new CanvasMatrix();
   public boolean previewMode;
   /**
    * EditorElement reads this to turn bitmap filtering on; it is false by default.
    */
   public boolean fullQuality;

   public ImageEditorRenderer(Context context, Canvas canvas, ReadyCallback readyCallback, InvalidateCallback invalidateCallback) {
      this.canvas = canvas;
   }

   public final class CanvasMatrix {
      /**
       * This concatenates onto the canvas's current matrix rather than replacing it.
       */
      public void setInitialMatrix(Matrix matrix) {
         canvas.concat(matrix);
      }

      public void save() {
         canvas.save();
      }

      public void concat(Matrix matrix) {
         canvas.concat(matrix);
      }

      public void restore() {
         canvas.restore();
      }
   }

   public interface ReadyCallback {
      ReadyCallback NONE = new ReadyCallback() {
      };
   }

   public interface InvalidateCallback {
      InvalidateCallback NONE = new InvalidateCallback() {
      };
   }
}
