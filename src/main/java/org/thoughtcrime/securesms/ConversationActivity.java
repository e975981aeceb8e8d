/*
 * Coalesces updates. Only the first queueUpdate while none is pending posts to the main looper;
 * later calls replace the pending Runnable, so only the newest one runs, and only once.
 * runPendingUpdate clears the slot before running the update, so an update that queues another one
 * schedules a fresh post.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.compat.DispatchRunnable;

public class ConversationActivity extends Activity {
   private Runnable pendingUpdate;

   public void queueUpdate(Runnable update) {
      if (pendingUpdate == null) {
         new Handler(Looper.getMainLooper()).post(new DispatchRunnable(2, this));
      }
      pendingUpdate = update;
   }

   public void runPendingUpdate() {
      Runnable update = pendingUpdate;
      pendingUpdate = null;
      if (update != null) {
         update.run();
      }
   }
}
