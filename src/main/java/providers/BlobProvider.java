/*
 * Copies a stream into the app's cache under blobs, names the file after id, and returns a file
 * URI to it. One shared instance is reached through getInstance.
 */
package providers;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BlobProvider {
   private static final BlobProvider instance = new BlobProvider();

   public static BlobProvider getInstance() {
      return instance;
   }

   public Uri create(Context context, InputStream input, long id, String mimeType, String fileName, long fileSize) {
      File directory = new File(context.getCacheDir(), "blobs");
      // The result of mkdirs is not checked. A folder that already exists is fine, and one that
      // cannot be made shows up as the open below failing.
      directory.mkdirs();
      File file = new File(directory, String.valueOf(id));
      try(OutputStream output = new FileOutputStream(file)) {
         byte[] buffer = new byte[8192];
         int read;
         // The copy runs 8 KB at a time until read returns -1. A file with the same id is
         // overwritten. The input is not closed here, so the caller keeps ownership of it.
         while((read = input.read(buffer)) != -1) {
            output.write(buffer, 0, read);
         }
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
      return Uri.fromFile(file);
   }
}
