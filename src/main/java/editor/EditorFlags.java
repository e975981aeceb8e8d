/*
 * Bit flags for one element. setFlag changes only currentFlags, so persistedFlags keeps the
 * constructor value. With both bits set, 8 | 16 gives 24, and clearing 8 leaves 16.
 */
package editor;

public final class EditorFlags {
   public static final int SELF_DRAWN = 8;
   public static final int CHILDREN_DRAWN = 16;

   public int currentFlags;
   public int persistedFlags;

   public EditorFlags(int flags) {
      currentFlags = flags;
      persistedFlags = flags;
   }

   public void setFlag(int flag, boolean on) {
      currentFlags = on ? currentFlags | flag : currentFlags & ~flag;
   }
}
