// Stand-in for the media player library: it reads sampled audio (WAV, AU, AIFF) through
// javax.sound.sampled for its duration. E() and m() keep the library's names for release and
// remove-listener.
package player;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioPlayer {
   private final Context context;
   private final Uri uri;
   private final List<Listener> listeners = new ArrayList<>();
   private AudioInputStream audio;

   public AudioPlayer(Context context, Uri uri) {
      this.context = context;
      this.uri = uri;
   }

   public void addListener(Listener listener) {
      listeners.add(listener);
   }

   public void prepare() throws IOException {
      try {
         audio = AudioSystem.getAudioInputStream(new BufferedInputStream(context.getContentResolver().openInputStream(uri)));
      } catch (UnsupportedAudioFileException e) {
         throw new IOException(e);
      }
      for(Listener listener : listeners) {
         listener.onReady();
      }
   }

   public long getDuration() {
      return (long)(audio.getFrameLength() * 1000.0 / audio.getFormat().getFrameRate());
   }

   public void E() {
      try {
         audio.close();
      } catch (IOException e) {
         // released all the same
      }
   }

   public void m(Listener listener) {
      listeners.remove(listener);
   }

   public interface Listener {
      void onReady();
   }
}
