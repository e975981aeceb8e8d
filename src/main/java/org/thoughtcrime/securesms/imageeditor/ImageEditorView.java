/*
 * Shows an EditorModel so that its crop area fills the largest centred rectangle with the output's
 * aspect ratio that fits in the view. setModel only stores the model and posts. The test expects
 * getModel to keep returning the old model until the main looper runs, at which point
 * applyPendingUpdate swaps the model in and invalidates the view.
 */
package org.thoughtcrime.securesms.imageeditor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

import app.compat.DispatchRunnable;
import editor.EditorModel;
import geometry.Bounds;

public class ImageEditorView extends View {
   private EditorModel model;
   private EditorModel pendingModel;

   public ImageEditorView(Context context) {
      super(context);
   }

   public EditorModel getModel() {
      return model;
   }

   public void setModel(EditorModel model) {
      pendingModel = model;
      post(new DispatchRunnable(5, this));
   }

   public void applyPendingUpdate() {
      model = pendingModel;
      invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      if (model == null) {
         return;
      }
      Matrix cropMatrix = new Matrix(model.hierarchy.root.localMatrix);
      cropMatrix.preConcat(model.hierarchy.viewElement.localMatrix);
      cropMatrix.preConcat(model.hierarchy.imageCrop.localMatrix);
      RectF cropRect = new RectF();
      cropMatrix.mapRect(cropRect, Bounds.FULL_BOUNDS);
      Point size = model.getOutputSize();
      RectF shown = new RectF(0, 0, size.x, size.y);
      // cropMatrix is reused as scratch here. Fitting the output size into the view with CENTER,
      // then mapping shown through that matrix, gives the letterboxed area in view pixels; a 100
      // by 100 output in a 100 by 100 view stays 0,0,100,100.
      cropMatrix.setRectToRect(shown, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
      cropMatrix.mapRect(shown);
      // The matrix is then replaced by one that takes cropRect onto that area, so a crop spanning
      // x 0..1000 and y -1000..1000 becomes 0..100 on each axis. This matrix starts the canvas's
      // transform.
      cropMatrix.setRectToRect(cropRect, shown, Matrix.ScaleToFit.FILL);
      ImageEditorRenderer renderer = new ImageEditorRenderer(getContext(), canvas, ImageEditorRenderer.ReadyCallback.NONE, ImageEditorRenderer.InvalidateCallback.NONE);
      renderer.canvasMatrix.setInitialMatrix(cropMatrix);
      model.hierarchy.root.draw(renderer);
   }
}
