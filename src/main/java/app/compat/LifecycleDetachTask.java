/*
 * When run, this unregisters an ActivityRecreateCallbacks from the application, so it stops
 * hearing lifecycle events; nothing changes before run() is called.
 */
package app.compat;

import android.app.Application;

final class LifecycleDetachTask implements Runnable {
   private final Application application;
   private final ActivityRecreateHelper.ActivityRecreateCallbacks callbacks;

   LifecycleDetachTask(Application application, ActivityRecreateHelper.ActivityRecreateCallbacks callbacks) {
      this.application = application;
      this.callbacks = callbacks;
   }

   @Override
   public void run() {
      application.unregisterActivityLifecycleCallbacks(callbacks);
   }
}
