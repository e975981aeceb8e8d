/*
 * Requests runtime permissions for an activity after checking that no entry is null or empty. From
 * API 23 an activity that implements PermissionRequestListener is told first, and then the request
 * goes to the platform. On older releases an activity that implements PermissionResultListener
 * gets a result built from the current grant state, posted on the main looper. Nested helpers wrap
 * single Activity calls for navigation, permission rationale and shared-element readiness, and two
 * interfaces define the listener callbacks.
 */
package app.compat;

import android.app.Activity;
import android.app.SharedElementCallback;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public final class PermissionCompat extends ContextCompat {
   public static final int requestCodeBase = 0;

   public static void requestPermissions(final Activity activity, final String[] permissions, final int requestCode) {
      // Every entry is checked before anything is requested, so one empty name aborts the whole
      // request; a null array throws NullPointerException here.
      for(String permission : permissions) {
         if (TextUtils.isEmpty(permission)) {
            throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
         }
      }

      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         // The starting hook runs only when the activity implements the interface, and always
         // before the platform request.
         if (activity instanceof PermissionRequestListener) {
            ((PermissionRequestListener)activity).onPermissionRequestStarting();
         }

         PermissionApi23.requestPermissionsFromActivity(activity, permissions, requestCode);
      } else if (activity instanceof PermissionResultListener) {
         // The result is posted, not delivered inline, so it arrives after requestPermissions has
         // returned.
         new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
               int[] grantResults = new int[permissions.length];
               PackageManager packageManager = activity.getPackageManager();
               String packageName = activity.getPackageName();

               for(int i = 0; i < permissions.length; ++i) {
                  // Each permission is checked with PackageManager.checkPermission for this
                  // package, so grantResults holds PERMISSION_GRANTED or PERMISSION_DENIED in
                  // request order.
                  grantResults[i] = packageManager.checkPermission(permissions[i], packageName);
               }

               ((PermissionResultListener)activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
         });
      }

   }

   /**
    * Direct pass-throughs to Activity navigation and result calls.
    */
   public static final class ActivityNavigationApi {
      public static void finishAffinity(Activity activity) {
         activity.finishAffinity();
      }

      public static void startActivityForResultWithOptions(Activity activity, Intent intent, int requestCode, Bundle options) {
         activity.startActivityForResult(intent, requestCode, options);
      }

      public static void startIntentSenderForResultCompat(Activity activity, IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle options) throws IntentSender.SendIntentException {
         activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, options);
      }
   }

   public static final class PermissionApi23 {
      /**
       * The listener is passed as Object and cast, so a wrong type fails with ClassCastException.
       */
      public static void notifySharedElementsReady(Object listener) {
         ((SharedElementCallback.OnSharedElementsReadyListener)listener).onSharedElementsReady();
      }

      public static void requestPermissionsFromActivity(Activity activity, String[] permissions, int requestCode) {
         activity.requestPermissions(permissions, requestCode);
      }

      public static boolean shouldShowRationale(Activity activity, String permission) {
         return activity.shouldShowRequestPermissionRationale(permission);
      }
   }

   public interface PermissionRequestListener {
      void onPermissionRequestStarting();
   }

   public interface PermissionResultListener {
      void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
   }
}
