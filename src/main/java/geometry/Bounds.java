/*
 * Holds the single square that every element draws into before its matrix is applied.
 */
package geometry;

import android.graphics.RectF;

public final class Bounds {
   // every element's content fills it in its own coordinates; never changed
   public static final RectF FULL_BOUNDS = new RectF(-1000, -1000, 1000, 1000);
}
