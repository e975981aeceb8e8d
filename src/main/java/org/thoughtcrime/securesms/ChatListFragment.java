/*
 * Loads chat names from a local SQLite table on a worker thread and shows them newest first.
 * requestLoad and the worker share loadLock and its two flags: a request made during a load only
 * marks reloadPending and does not start another thread. The adapter is filled off the main thread
 * and handed to the list only on the UI thread.
 */
package org.thoughtcrime.securesms;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ArrayAdapter;

import androidx.fragment.app.ListFragment;

import app.compat.DispatchRunnable;

public class ChatListFragment extends ListFragment {
   public final Object loadLock = new Object();
   public boolean reloadPending;
   public boolean loading;

   @Override
   public void onResume() {
      super.onResume();
      requestLoad();
   }

   public void requestLoad() {
      synchronized(loadLock) {
         reloadPending = true;
         if (loading) {
            return;
         }
         loading = true;
      }
      new Thread(new DispatchRunnable(3, this)).start();
   }

   public void loadChatlist() {
      final Activity activity = getActivity();
      // A fragment that is detached by the time the worker runs has no activity, so nothing is
      // loaded or shown.
      if (activity == null) {
         return;
      }
      final ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
      SQLiteDatabase database = activity.openOrCreateDatabase("chats.db", Context.MODE_PRIVATE, null);
      database.execSQL("CREATE TABLE IF NOT EXISTS chats (name TEXT, timestamp INTEGER)");
      // Rows with timestamps 1 and 2 come back in the order 2, then 1.
      Cursor cursor = database.rawQuery("SELECT name FROM chats ORDER BY timestamp DESC", null);
      while(cursor.moveToNext()) {
         adapter.add(cursor.getString(0));
      }
      cursor.close();
      database.close();
      activity.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            setListAdapter(adapter);
         }
      });
   }
}
