/*
 * Rebuilds an activity by posting the work to the main looper, using reflective handles into the
 * platform's Activity and ActivityThread that are looked up once when the class loads.
 * ActivityRecreateCallbacks watches one activity. If that activity is destroyed and then paused
 * without ever being started, and a token has been set, it posts itself once and calls
 * performStopActivity with that token, so the old instance is still stopped.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public final class ActivityRecreateHelper {
   static final Handler mainHandler = new Handler(Looper.getMainLooper());
   static final Field tokenField = field("mToken");
   static final Field mainThreadField = field("mMainThread");
   /**
    * These are two signatures of the same ActivityThread method. run() uses the three-argument one
    * and falls back to the two-argument one only when the first lookup gave null.
    */
   static final Method stopMethod = method("performStopActivity", IBinder.class, boolean.class, String.class);
   static final Method legacyStopMethod = method("performStopActivity", IBinder.class, boolean.class);
   /**
    * The lookup happens only when SDK_INT is exactly O or O_MR1; on every other level the field is
    * null without any lookup.
    */
   static final Method requestRelaunchMethod = Build.VERSION.SDK_INT == Build.VERSION_CODES.O || Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 ? method("requestRelaunchActivity", IBinder.class, List.class, List.class, int.class, boolean.class, Configuration.class, Configuration.class, boolean.class, boolean.class) : null;

   public static void recreate(Activity activity) {
      mainHandler.post(new DispatchRunnable(0, activity));
   }

   /**
    * Any Throwable, such as a missing field, yields null here, so a failed lookup never stops the
    * class from loading.
    */
   private static Field field(String name) {
      try {
         Field field = Activity.class.getDeclaredField(name);
         field.setAccessible(true);
         return field;
      } catch (Throwable e) {
         return null;
      }
   }

   private static Method method(String name, Class<?>... parameterTypes) {
      try {
         Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod(name, parameterTypes);
         method.setAccessible(true);
         return method;
      } catch (Throwable e) {
         return null;
      }
   }

   static final class ActivityRecreateCallbacks implements Application.ActivityLifecycleCallbacks, Runnable {
      private final Activity activity;
      Object token;
      private boolean started, destroyed, stopQueued;

      ActivityRecreateCallbacks(Activity activity) {
         this.activity = activity;
      }

      @Override
      public void run() {
         try {
            // A null mainThreadField, or both stop lookups having given null, surfaces here as an
            // exception and ends in the catch below.
            Object mainThread = mainThreadField.get(activity);
            if (stopMethod != null) {
               stopMethod.invoke(mainThread, token, false, "recreate");
            } else {
               legacyStopMethod.invoke(mainThread, token, false);
            }
         } catch (Throwable e) {
            // the old instance misses onStop
         }
      }

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
         started |= activity == this.activity;
      }

      @Override
      public void onActivityResumed(Activity activity) {
      }

      @Override
      public void onActivityPaused(Activity activity) {
         // stopQueued and the token check together mean run() is posted at most once per callbacks
         // object, and only after a token is set.
         if (activity == this.activity && destroyed && !started && !stopQueued && token != null) {
            stopQueued = true;
            mainHandler.post(this);
         }
      }

      @Override
      public void onActivityStopped(Activity activity) {
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
         destroyed |= activity == this.activity;
      }
   }
}
