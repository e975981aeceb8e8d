package content;

import androidx.core.content.ContextCompat;

public class ContextSupport extends ContextCompat {
   protected ContextSupport() {
   }
}
