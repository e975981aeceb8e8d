/*
 * Hosts a ChatListFragment in the content area. It adds the fragment only on first creation,
 * because with a saved state the fragment manager restores the earlier one.
 */
package org.thoughtcrime.securesms;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ChatListActivity extends FragmentActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ChatListFragment()).commit();
      }
   }
}
