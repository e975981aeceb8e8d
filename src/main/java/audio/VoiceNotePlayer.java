/*
 * Finds a voice note's duration. requestDuration builds an AudioPlayer for the URI, attaches a
 * PlaybackCallback and prepares the player. The callback's onReady posts the remaining work to the
 * main looper, where the test expects onDuration to be delivered and the player field to be
 * cleared.
 */
package audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.compat.DispatchRunnable;
import player.AudioPlayer;

import java.io.IOException;

public class VoiceNotePlayer {
   public AudioPlayer player;
   private final Listener listener;

   public VoiceNotePlayer(Listener listener) {
      this.listener = listener;
   }

   public Listener getListener() {
      return listener;
   }

   /**
    * This replaces any earlier player in the field. If prepare() throws, the new player stays
    * assigned and the IOException reaches the caller.
    */
   public void requestDuration(Context context, Uri uri) throws IOException {
      player = new AudioPlayer(context, uri);
      player.addListener(new PlaybackCallback(this));
      player.prepare();
   }

   public interface Listener {
      void onDuration(int milliseconds);
   }

   public static class PlaybackCallback implements AudioPlayer.Listener {
      public final VoiceNotePlayer voiceNotePlayer;

      public PlaybackCallback(VoiceNotePlayer voiceNotePlayer) {
         this.voiceNotePlayer = voiceNotePlayer;
      }

      @Override
      public void onReady() {
         new Handler(Looper.getMainLooper()).post(new DispatchRunnable(4, this));
      }
   }
}
