/*
 * Wraps three platform calls: opening a content URI read-only as a file descriptor, attaching
 * extras to a notification builder, and checking a codec for tunneled playback.
 */
package app.compat;

import android.app.Notification;
import android.content.ContentResolver;
import android.media.MediaCodecInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;

public final class MediaCompat {
   public static ParcelFileDescriptor openReadOnlyFileDescriptor(ContentResolver resolver, Uri uri) throws FileNotFoundException {
      // A null cancellation signal is passed, so the open can't be cancelled.
      return resolver.openFileDescriptor(uri, "r", null);
   }

   public static void setNotificationExtras(Notification.Builder builder, Bundle extras) {
      builder.setExtras(extras);
   }

   public static boolean isTunnelingSupported(MediaCodecInfo.CodecCapabilities capabilities) {
      return capabilities.isFeatureSupported("tunneled-playback");
   }
}
