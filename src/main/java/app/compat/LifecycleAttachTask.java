/*
 * When run, this gives an ActivityRecreateCallbacks the token it needs; until then its
 * onActivityPaused never queues a stop.
 */
package app.compat;

final class LifecycleAttachTask implements Runnable {
   private final ActivityRecreateHelper.ActivityRecreateCallbacks callbacks;
   private final Object token;

   LifecycleAttachTask(ActivityRecreateHelper.ActivityRecreateCallbacks callbacks, Object token) {
      this.callbacks = callbacks;
      this.token = token;
   }

   @Override
   public void run() {
      callbacks.token = token;
   }
}
