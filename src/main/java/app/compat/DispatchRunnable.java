/*
 * Runs one deferred action on a stored target, with the action chosen by an integer kind fixed at
 * construction. Kinds 0 to 5 each pick a branch, and any other value renders the scribble editor.
 * Each branch casts the target to the type it expects, so a mismatched kind and target fail with
 * ClassCastException only when run. The branches recreate an activity, call pending-update
 * methods, drain debounced chat list reloads, report a voice note's duration and drop its player,
 * or render the edited image to a JPEG that is returned as the activity result.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import audio.VoiceNotePlayer;
import audio.VoiceNotePlayer.PlaybackCallback;
import editor.EditorElement;
import editor.EditorFlags;
import editor.EditorModel;
import editor.ElementHierarchy;
import geometry.Bounds;
import providers.BlobProvider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import org.thoughtcrime.securesms.ChatListFragment;
import org.thoughtcrime.securesms.ConversationActivity;
import org.thoughtcrime.securesms.imageeditor.ImageEditorRenderer;
import org.thoughtcrime.securesms.imageeditor.ImageEditorView;
import org.thoughtcrime.securesms.scribbles.ScribbleFragment;

public final class DispatchRunnable implements Runnable {
   /**
    * Selects the branch in run(); every value outside 0 to 5 reaches the scribble rendering
    * branch.
    */
   public final int kind;
   /**
    * Object the chosen branch works on; its runtime type must match the cast in that branch.
    */
   public final Object target;

   public DispatchRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public void run() {
      switch(this.kind) {
      case 0:
         Activity activity = (Activity)this.target;
         // A finishing activity is left alone, so no recreate of any kind is attempted for it.
         if (!activity.isFinishing()) {
            // From API 28 a plain recreate is used directly and the reflective path is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
               activity.recreate();
               return;
            }

            // On API 26/27 the activity is relaunched through the main thread by reflection
            boolean needsRelaunch = Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1;
            Method relaunchMethod = ActivityRecreateHelper.requestRelaunchMethod;
            // The reflective path runs only when at least one stop method was resolved and, on API
            // 26/27, the relaunch method was also found; otherwise control drops to the plain
            // recreate at the end.
            if ((!needsRelaunch || relaunchMethod != null) && (ActivityRecreateHelper.stopMethod != null || ActivityRecreateHelper.legacyStopMethod != null)) {
               try {
                  // Token and main thread are read from the activity by reflection; a null for
                  // either skips to the plain recreate below.
                  Object token = ActivityRecreateHelper.tokenField.get(activity);
                  if (token != null) {
                     Object mainThread = ActivityRecreateHelper.mainThreadField.get(activity);
                     if (mainThread != null) {
                        Application application = activity.getApplication();
                        ActivityRecreateHelper.ActivityRecreateCallbacks callbacks = new ActivityRecreateHelper.ActivityRecreateCallbacks(activity);
                        // Callbacks are registered before the relaunch or recreate call, and the
                        // attach task is posted before it, so both are in place when that call
                        // runs.
                        application.registerActivityLifecycleCallbacks(callbacks);
                        Handler mainHandler = ActivityRecreateHelper.mainHandler;
                        mainHandler.post(new LifecycleAttachTask(callbacks, token));

                        try {
                           if (needsRelaunch) {
                              // The relaunch is requested with the activity token and fixed
                              // default arguments instead of calling recreate.
                              relaunchMethod.invoke(mainThread, token, null, null, 0, false, null, null, false, false);
                           } else {
                              activity.recreate();
                           }
                        } finally {
                           // Posting the detach task in finally queues it even when the relaunch
                           // or recreate call throws.
                           mainHandler.post(new LifecycleDetachTask(application, callbacks));
                        }

                        return;
                     }
                  }
               } catch (Throwable e) {
                  // falls back to a plain recreate below
               }
            }

            // Reached when the reflective path is unavailable, finds a null token or main thread,
            // or throws.
            activity.recreate();
         }
         break;
      case 1:
         ((androidx.emoji2.text.m_2.b_2)this.target).c();
         return;
      case 2:
         ((ConversationActivity)this.target).runPendingUpdate();
         return;
      case 3:
         ChatListFragment chatListFragment = (ChatListFragment)this.target;

         // keep loading while new requests arrived during the previous load
         while(true) {
            // The pending flag is checked and cleared under the lock, so a request that sets
            // reloadPending while loadChatlist runs is picked up by the next pass; loading is
            // cleared only inside the same lock, once nothing is pending.
            synchronized(chatListFragment.loadLock) {
               if (!chatListFragment.reloadPending) {
                  chatListFragment.loading = false;
                  return;
               }

               chatListFragment.reloadPending = false;
            }

            Log.i("j", "executing debounced chatlist loading");
            chatListFragment.loadChatlist();
            try {
               // The 100 ms pause spaces out back-to-back loads; an interrupt during it becomes an
               // AssertionError.
               Thread.sleep(100L);
            } catch (InterruptedException e) {
               throw new AssertionError(e);
            }
         }
      case 4:
         PlaybackCallback playbackCallback = (PlaybackCallback)this.target;
         VoiceNotePlayer voiceNotePlayer = playbackCallback.voiceNotePlayer;
         Log.d("e", "request duration " + voiceNotePlayer.player.getDuration());
         // Duration is read before the player is dropped. The cast keeps only the low 32 bits, so
         // values above Integer.MAX_VALUE wrap.
         voiceNotePlayer.getListener().onDuration((int)voiceNotePlayer.player.getDuration());
         voiceNotePlayer.player.E();
         voiceNotePlayer.player.m(playbackCallback);
         voiceNotePlayer.player = null;
         return;
      case 5:
         ((ImageEditorView)this.target).applyPendingUpdate();
         break;
      default:
         ScribbleFragment scribbleFragment = (ScribbleFragment)this.target;
         FragmentActivity fragmentActivity = scribbleFragment.getActivity();
         // Without an attached activity there is no context to render with and no result to set,
         // so the branch does nothing.
         if (fragmentActivity == null) {
            return;
         }

         EditorModel model = scribbleFragment.imageEditorView.getModel();
         ElementHierarchy hierarchy = model.hierarchy;
         EditorElement root = hierarchy.root;
         RectF cropRect = new RectF();
         // The matrix is root times view element times image crop, so mapping FULL_BOUNDS gives
         // the crop region in root coordinates.
         Matrix cropMatrix = new Matrix(hierarchy.root.localMatrix);
         cropMatrix.preConcat(hierarchy.viewElement.localMatrix);
         cropMatrix.preConcat(hierarchy.imageCrop.localMatrix);
         cropMatrix.mapRect(cropRect, Bounds.FULL_BOUNDS);
         Point outputSize = model.getOutputSize();
         // Bitmap dimensions come from the model's output size, in ARGB_8888.
         Bitmap bitmap = Bitmap.createBitmap(outputSize.x, outputSize.y, Bitmap.Config.ARGB_8888);

         try {
            Canvas canvas = new Canvas(bitmap);
            ImageEditorRenderer renderer = new ImageEditorRenderer(fragmentActivity, canvas, ImageEditorRenderer.ReadyCallback.NONE, ImageEditorRenderer.InvalidateCallback.NONE);
            RectF bitmapRect = new RectF();
            bitmapRect.right = bitmap.getWidth();
            bitmapRect.bottom = bitmap.getHeight();
            Matrix viewMatrix = new Matrix();
            // FILL stretches the crop rectangle onto the whole bitmap; for example, a 2 by 1 crop
            // drawn into a 1000x500 bitmap scales by 500 on both axes.
            viewMatrix.setRectToRect(cropRect, bitmapRect, Matrix.ScaleToFit.FILL);
            // Preview mode is off and full quality is on for the final render.
            renderer.previewMode = false;
            renderer.fullQuality = true;
            EditorFlags flags = model.hierarchy.cropEditor.flags;
            // switched off only while rendering the output
            flags.setFlag(EditorFlags.SELF_DRAWN, false);
            flags.setFlag(EditorFlags.CHILDREN_DRAWN, false);

            try {
               renderer.canvasMatrix.setInitialMatrix(viewMatrix);
               root.draw(renderer);
            } finally {
               // Copying persistedFlags back in finally restores the crop editor's flags even when
               // drawing throws.
               flags.currentFlags = flags.persistedFlags;
            }
         } catch (Exception e) {
            // On failure the partly drawn bitmap is recycled before the exception is rethrown.
            bitmap.recycle();
            throw e;
         }

         BlobProvider blobProvider = BlobProvider.getInstance();
         ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
         // The image is encoded as JPEG at quality 80 and held in memory as a byte array, which
         // both result paths use.
         bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
         byte[] jpegBytes = outputStream.toByteArray();
         Uri resultUri;
         // Crop-only mode writes to a fixed "cropped" file in the cache directory, replacing any
         // earlier one, and returns a file URI; otherwise the bytes go to the blob provider.
         if (scribbleFragment.cropOnly) {
            File croppedFile = new File(fragmentActivity.getCacheDir(), "cropped");

            try(FileOutputStream fileOutputStream = new FileOutputStream(croppedFile)) {
               fileOutputStream.write(jpegBytes);
               fileOutputStream.flush();
               resultUri = Uri.fromFile(croppedFile);
            } catch (IOException e) {
               e.printStackTrace();
               // After a write failure the activity finishes without a result.
               fragmentActivity.finish();
               return;
            }
         } else {
            // The blob is created with the current time, the JPEG MIME type and the exact byte
            // length.
            resultUri = blobProvider.create(fragmentActivity, new ByteArrayInputStream(jpegBytes), System.currentTimeMillis(), "image/jpeg", null, jpegBytes.length);
         }

         Intent resultIntent = new Intent();
         resultIntent.setData(resultUri);
         // RESULT_OK carries the result URI as the intent data, and the activity finishes right
         // after.
         fragmentActivity.setResult(Activity.RESULT_OK, resultIntent);
         fragmentActivity.finish();
      }
   }
}
