package unnamed;

public final class Ranges {

   /** The value pinned to minimum..maximum. */
   public static int coerceIn(int value, int minimum, int maximum) {
      return Math.max(minimum, Math.min(maximum, value));
   }

   /** The value pinned to 0..1. */
   public static float clamp(float value) {
      return Math.max(0.0F, Math.min(1.0F, value));
   }
}
