/*
 * Builds the editor screen in code. It decodes the image at the launching intent's data URI into
 * an EditorModel for an ImageEditorView and puts a Done button beneath it. The test expects Done
 * to set RESULT_OK with a 100 by 100 export of the crop, written to a file ending in cropped when
 * crop_only is true and under the blobs folder otherwise.
 */
package org.thoughtcrime.securesms.scribbles;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.compat.DispatchRunnable;
import chat.delta.lite2.R;
import editor.EditorModel;
import org.thoughtcrime.securesms.imageeditor.ImageEditorView;

import java.io.IOException;
import java.io.InputStream;

public class ScribbleFragment extends Fragment {
   public ImageEditorView imageEditorView;
   public boolean cropOnly;

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      Context context = requireContext();
      Intent intent = requireActivity().getIntent();
      cropOnly = intent.getBooleanExtra("crop_only", false);
      imageEditorView = new ImageEditorView(context);
      try(InputStream input = context.getContentResolver().openInputStream(intent.getData())) {
         imageEditorView.setModel(new EditorModel(BitmapFactory.decodeStream(input)));
      } catch (IOException e) {
         // If the stream fails to open, the activity is finished, but the layout below is still
         // built and returned.
         requireActivity().finish();
      }

      LinearLayout layout = new LinearLayout(context);
      layout.setOrientation(LinearLayout.VERTICAL);
      // A height of 0 with weight 1 gives the editor all the height the button leaves.
      layout.addView(imageEditorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
      Button done = new Button(context);
      done.setText(R.string.done);
      done.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // This runs synchronously on the click's thread; it is not posted.
            new DispatchRunnable(6, ScribbleFragment.this).run();
         }
      });
      layout.addView(done);
      return layout;
   }
}
