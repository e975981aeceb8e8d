/*
 * Robolectric tests for the app's compatibility helpers and screens. They drive real activities
 * and fragments, run queued main-looper work with idle(), and check results through Robolectric
 * shadows, while seen records callback results in the order they fire. The helper tests assert
 * only what each wrapper should pass on to a platform builder or activity. The later tests follow
 * the chat list's worker load, the coalesced conversation updates, the voice note duration, and
 * the editor's draw and export paths.
 */
package app.compat;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.job.JobInfo;
import android.content.*;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.*;
import android.graphics.drawable.*;
import android.media.MediaDescription;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.*;
import android.text.*;
import android.view.*;
import android.widget.ListAdapter;

import androidx.fragment.app.FragmentActivity;

import audio.VoiceNotePlayer;
import editor.EditorModel;

import java.io.*;
import java.util.*;

import javax.sound.sampled.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.thoughtcrime.securesms.*;
import org.thoughtcrime.securesms.imageeditor.ImageEditorView;
import org.thoughtcrime.securesms.scribbles.*;

@RunWith(RobolectricTestRunner.class)
public class CompatTest {
   private final Context context = RuntimeEnvironment.getApplication();
   private final PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent("open"), PendingIntent.FLAG_IMMUTABLE);
   /**
    * JUnit builds a new instance for each test, so this list starts empty every time.
    */
   private final List<Object> seen = new ArrayList<>();

   /**
    * Each wrapper is expected to set exactly the builder or options field its name says; the test
    * checks this by reading the built object back.
    */
   @Test
   public void optionsAndBuilders() {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.outConfig = Bitmap.Config.RGB_565;
      options.outColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
      BitmapOptionsCompat.clearOutConfig(options);
      JobBitmapCompat.clearOutColorSpace(options);
      assertNull(options.outConfig);
      assertNull(options.outColorSpace);
      JobInfo.Builder job = new JobInfo.Builder(1, new ComponentName(context, "Job"));
      JobBitmapCompat.setStorageNotLowRequired(job, true);
      assertTrue(job.build().isRequireStorageNotLow());
      MediaDescription.Builder media = new MediaDescription.Builder();
      LayerMediaTextCompat.setMediaUri(media, Uri.EMPTY);
      assertSame(Uri.EMPTY, media.build().getMediaUri());
      WindowInsets.Builder insets = new WindowInsets.Builder();
      Insets system = Insets.of(1, 2, 3, 4), stable = Insets.of(5, 6, 7, 8);
      NotificationInsetsCompat.setSystemInsets(insets, system);
      WindowInsetsStableCompat.setStableInsets(insets, stable);
      // Both kinds of inset, set on one builder, must survive independently: system 1,2,3,4 and
      // stable 5,6,7,8.
      assertEquals(system, insets.build().getSystemWindowInsets());
      assertEquals(stable, insets.build().getStableInsets());
   }

   @Test
   public void notificationsAndBackStack() {
      Bundle extras = new Bundle();
      Notification.Builder builder = new Notification.Builder(context, "channel");
      MediaCompat.setNotificationExtras(builder, extras);
      assertSame(extras, builder.getExtras());
      Notification.Action.Builder action = new Notification.Action.Builder(Icon.createWithData(new byte[1], 0, 1), "Open", intent);
      NotificationInsetsCompat.setActionContextual(action, true);
      assertTrue(action.build().isContextual());
      Intent[] intents = {new Intent("list"), new Intent("conversation")};
      // The test expects the saved intent to be the second of the two, the conversation intent.
      assertSame(intents[1], shadowOf(PendingIntentApiHelper.getActivitiesPendingIntent(context, 0, intents, PendingIntent.FLAG_IMMUTABLE, null)).getSavedIntent());
   }

   @Test
   public void layersAndText() {
      LayerDrawable drawable = new LayerDrawable(new Drawable[]{new ColorDrawable(), new ColorDrawable()});
      LayerMediaTextCompat.setLayerSize(drawable, 5, 7);
      ResourceLayerCompat.setLayerGravity(drawable);
      assertEquals(7, drawable.getLayerHeight(1));
      assertEquals(17, drawable.getLayerGravity(1));
      StaticLayout.Builder builder = StaticLayout.Builder.obtain("a long line of words", 0, 20, new TextPaint(), 60).setMaxLines(1);
      LayerMediaTextCompat.setIncludePad(builder, false);
      ResourceLayerCompat.setEllipsizeAt(builder, TextUtils.TruncateAt.END);
      StaticLayout layout = builder.build();
      assertEquals(0, layout.getTopPadding());
      assertTrue(layout.getEllipsisCount(0) > 0);
   }

   @Test
   public void readOnlyOpen() throws Exception {
      File file = new File(context.getCacheDir(), "note");
      // Writes the single byte 1, which the read-only descriptor must then return.
      new FileOutputStream(file).write(1);
      ParcelFileDescriptor descriptor = MediaCompat.openReadOnlyFileDescriptor(context.getContentResolver(), Uri.fromFile(file));
      assertEquals(1, new FileInputStream(descriptor.getFileDescriptor()).read());
      try {
         // A path below a regular file cannot exist, so the open must throw FileNotFoundException
         // rather than return.
         MediaCompat.openReadOnlyFileDescriptor(context.getContentResolver(), Uri.fromFile(new File(file, "missing")));
         fail();
      } catch (FileNotFoundException expected) {
      }
   }

   @Test
   public void codecFeatureAndThemeColour() {
      // Trying both values means the helper must mirror the format's tunneled-playback feature
      // rather than return a constant.
      for(boolean tunneled : new boolean[]{true, false}) {
         MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 8000, 1);
         format.setFeatureEnabled("tunneled-playback", tunneled);
         assertEquals(tunneled, MediaCompat.isTunnelingSupported(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).build()));
      }
      assertEquals(0xFFF4F3F0, ResourceLayerCompat.getBackgroundColor(context.getResources()));
   }

   /**
    * requestedBeforeTold starts as true, so the assertion in activityHelpers fails unless the
    * callback runs. The callback records false only if no request has reached the shadow yet.
    */
   public static class ListeningActivity extends Activity implements PermissionCompat.PermissionRequestListener {
      boolean requestedBeforeTold = true;

      @Override
      public void onPermissionRequestStarting() {
         requestedBeforeTold = shadowOf(this).getLastRequestedPermission() != null;
      }
   }

   @Test
   public void activityHelpers() throws Exception {
      String camera = "android.permission.CAMERA";
      ListeningActivity activity = Robolectric.setupActivity(ListeningActivity.class);
      // The test passes only when the listener hears of the request before the request is made.
      PermissionCompat.requestPermissions(activity, new String[]{camera}, 3);
      assertFalse(activity.requestedBeforeTold);
      try {
         // A null permission must be rejected with IllegalArgumentException. The check on code 3
         // below shows that the rejected call never reached the activity.
         PermissionCompat.requestPermissions(activity, new String[]{camera, null}, 4);
         fail();
      } catch (IllegalArgumentException expected) {
      }
      assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
      shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(camera, true);
      assertTrue(PermissionCompat.PermissionApi23.shouldShowRationale(activity, camera));
      PermissionCompat.ActivityNavigationApi.startActivityForResultWithOptions(activity, new Intent("pick"), 5, null);
      assertEquals(5, shadowOf(activity).getNextStartedActivityForResult().requestCode);
      PermissionCompat.ActivityNavigationApi.startIntentSenderForResultCompat(activity, intent.getIntentSender(), 6, null, 0, 0, 0, null);
      assertEquals(6, shadowOf(activity).getLastIntentSenderRequest().requestCode);
      PermissionCompat.ActivityNavigationApi.finishAffinity(activity);
      assertTrue(activity.isFinishing());
      // The listener must be called synchronously, because seen is checked straight afterwards
      // without idling.
      PermissionCompat.PermissionApi23.notifySharedElementsReady(new SharedElementCallback.OnSharedElementsReadyListener() {
         @Override
         public void onSharedElementsReady() {
            seen.add("ready");
         }
      });
      assertEquals(List.of("ready"), seen);
   }

   /**
    * Runs the tasks already queued on the main looper, where the code under test posts its work.
    */
   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   /**
    * recreate is posted, so the old instance is destroyed only after idle, and the controller then
    * holds a new instance. For an activity that is already finishing, the test expects no
    * recreation, and the controller keeps the same instance.
    */
   @Test
   public void recreate() {
      ActivityController<ConversationActivity> controller = Robolectric.buildActivity(ConversationActivity.class).setup();
      Activity old = controller.get();
      ActivityRecreateHelper.recreate(old);
      idle();
      assertTrue(old.isDestroyed());
      Activity recreated = controller.get();
      assertNotSame(old, recreated);
      recreated.finish();
      ActivityRecreateHelper.recreate(recreated);
      idle();
      assertSame(recreated, controller.get());
   }

   @Test
   public void conversationRunsNewestUpdateOnce() {
      ConversationActivity activity = Robolectric.setupActivity(ConversationActivity.class);
      for(final String name : new String[]{"first", "second"}) {
         activity.queueUpdate(new Runnable() {
            @Override
            public void run() {
               seen.add(name);
            }
         });
      }
      // Nothing may run during queueUpdate itself.
      assertEquals(List.of(), seen);
      idle();
      // Whether idle already ran it or this call does, only the newest update, second, may have
      // run, and only once.
      activity.runPendingUpdate();
      assertEquals(List.of("second"), seen);
   }

   /**
    * Blocks until the worker clears loading, then idles so that the adapter posted through
    * runOnUiThread is set, and returns the list's items.
    */
   static List<Object> awaitChats(ChatListFragment fragment) throws InterruptedException {
      synchronized(fragment.loadLock) {
         while(fragment.loading) {
            // wait(10) returns after at most 10 ms, so loading is rechecked whether or not
            // anything notifies the lock.
            fragment.loadLock.wait(10);
         }
      }
      idle();
      List<Object> names = new ArrayList<>();
      ListAdapter adapter = fragment.getListAdapter();
      for(int i = 0; i < adapter.getCount(); i++) {
         names.add(adapter.getItem(i));
      }
      return names;
   }

   @Test
   public void chatListLoadsOnResumeAndAfterRequestDuringLoad() throws Exception {
      // The table is made before the activity starts, so the fragment's CREATE TABLE IF NOT EXISTS
      // keeps these rows.
      SQLiteDatabase database = context.openOrCreateDatabase("chats.db", 0, null);
      database.execSQL("CREATE TABLE chats (name TEXT, timestamp INTEGER)");
      database.execSQL("INSERT INTO chats VALUES (?, 1), (?, 2)", new Object[]{"older", "newer"});
      ChatListFragment fragment = (ChatListFragment)Robolectric.setupActivity(ChatListActivity.class).getSupportFragmentManager().findFragmentById(android.R.id.content);
      assertEquals(List.of("newer", "older"), awaitChats(fragment));
      // This pretends a load is running, so the next requestLoad must only mark reloadPending
      // without starting a thread.
      fragment.loading = true;
      database.execSQL("INSERT INTO chats VALUES (?, 3)", new Object[]{"newest"});
      fragment.requestLoad();
      assertTrue(fragment.reloadPending);
      // Runs the worker body on this thread. It must clear both flags and pick up the row added
      // after the first load.
      new DispatchRunnable(3, fragment).run();
      assertFalse(fragment.loading || fragment.reloadPending);
      assertEquals(List.of("newest", "newer", "older"), awaitChats(fragment));
   }

   @Test
   public void voiceNoteDurationFromFile() throws Exception {
      File file = new File(context.getCacheDir(), "note.wav");
      // 16-bit mono is 2 bytes per frame, so 24000 bytes make 12000 frames. At 8000 frames a
      // second that is 12000 * 1000 / 8000 = 1500 ms.
      AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
      AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[24000]), format, 12000), AudioFileFormat.Type.WAVE, file);
      VoiceNotePlayer voiceNotePlayer = new VoiceNotePlayer(new VoiceNotePlayer.Listener() {
         @Override
         public void onDuration(int milliseconds) {
            seen.add(milliseconds);
         }
      });
      voiceNotePlayer.requestDuration(context, Uri.fromFile(file));
      idle();
      assertEquals(List.of(1500), seen);
      // Once the duration has been delivered, the player field must be cleared.
      assertNull(voiceNotePlayer.player);
   }

   private ScribbleFragment startEditor(boolean cropOnly) throws Exception {
      // 200 by 100, red left and blue right, cropped to the right half
      Bitmap image = Bitmap.createScaledBitmap(Bitmap.createBitmap(new int[]{Color.RED, Color.BLUE}, 2, 1, Bitmap.Config.ARGB_8888), 200, 100, false);
      File file = new File(context.getCacheDir(), "image.png");
      image.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
      Intent intent = new Intent(context, ScribbleActivity.class).setData(Uri.fromFile(file)).putExtra("crop_only", cropOnly);
      ScribbleActivity activity = Robolectric.buildActivity(ScribbleActivity.class, intent).setup().get();
      ScribbleFragment fragment = (ScribbleFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
      // Scaling x by 0.5 about x = 1000 gives x' = 1000 + 0.5 (x - 1000), so -1000..1000 becomes
      // 0..1000, the right half; y is unchanged.
      fragment.imageEditorView.getModel().hierarchy.imageCrop.localMatrix.setScale(0.5f, 1, 1000, 0);
      return fragment;
   }

   /**
    * Clicks Done, which is child 1 of the layout after the editor view, and checks the export. The
    * result must be 100 by 100 and blue both at the centre and at x = 1, where the shown view has
    * its white outline, so the outline must be left out of the export.
    */
   private static String done(ScribbleFragment fragment) {
      ((ViewGroup)fragment.getView()).getChildAt(1).performClick();
      ShadowActivity activity = shadowOf(fragment.requireActivity());
      assertEquals(Activity.RESULT_OK, activity.getResultCode());
      String path = activity.getResultIntent().getData().getPath();
      Bitmap result = BitmapFactory.decodeFile(path);
      assertEquals(100, result.getWidth());
      assertEquals(100, result.getHeight());
      assertBlue(result.getPixel(50, 50));
      assertBlue(result.getPixel(1, 50));
      return path;
   }

   private static void assertBlue(int color) {
      // The loose thresholds allow for scaling and filtering instead of requiring exact colours.
      assertTrue(Color.blue(color) > 200 && Color.red(color) < 60);
   }

   @Test
   public void editorCropOnlyExportsToCachedFile() throws Exception {
      assertTrue(done(startEditor(true)).endsWith("/cropped"));
   }

   @Test
   public void editorShowsOutlineExportsWithoutItAndAppliesNewModelOnMainLooper() throws Exception {
      ScribbleFragment fragment = startEditor(false);
      ImageEditorView view = fragment.imageEditorView;
      // Lays the view out at 100 by 100 so that onDraw has a size; the 100 by 100 output fills it
      // exactly.
      view.layout(0, 0, 100, 100);
      Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(shown));
      // The outline's 100-unit stroke is halved by the crop's x scale and scaled by 100/1000 into
      // the view, so it reaches about 2.5 pixels in from x = 0, which makes x = 1 white.
      assertEquals(Color.WHITE, shown.getPixel(1, 50));
      assertBlue(shown.getPixel(50, 50));
      // Without crop-only, the export is expected to go through BlobProvider's blobs folder.
      assertTrue(done(fragment).contains("/blobs/"));
      // 24 is SELF_DRAWN | CHILDREN_DRAWN (8 | 16), so after the export the crop outline is still
      // enabled for display.
      assertEquals(24, view.getModel().hierarchy.cropEditor.flags.currentFlags);
      EditorModel model = new EditorModel(shown);
      view.setModel(model);
      // setModel only posts, so the old model stays until idle runs.
      assertNotSame(model, view.getModel());
      idle();
      assertSame(model, view.getModel());
   }

   // the app's start: see README
   @RunWith(RobolectricTestRunner.class)
   public static class AppStart {
      @Test
      public void start() throws Exception {
         Context context = RuntimeEnvironment.getApplication();
         Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
         // The cast holds only if the launcher activity is a FragmentActivity, and the cast on the
         // next line holds only if its content fragment is a ChatListFragment.
         FragmentActivity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(FragmentActivity.class), intent).setup().get();
         System.out.println("Chats: " + awaitChats((ChatListFragment)activity.getSupportFragmentManager().findFragmentById(android.R.id.content)));
      }
   }
}
