// Stand-in for the emoji library's loader of the emoji font from the system's font provider, a
// service this machine lacks: it runs the load it is given.
package androidx.emoji2.text.m_2;

public class b_2 {
   private final Runnable load;

   public b_2(Runnable load) {
      this.load = load;
   }

   public void c() {
      load.run();
   }
}
