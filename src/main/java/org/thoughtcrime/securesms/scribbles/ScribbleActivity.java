/*
 * Hosts a ScribbleFragment in the content area, adding it only on first creation so that a
 * restored instance keeps the fragment the manager brings back.
 */
package org.thoughtcrime.securesms.scribbles;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class ScribbleActivity extends FragmentActivity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState == null) {
         getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ScribbleFragment()).commit();
      }
   }
}
