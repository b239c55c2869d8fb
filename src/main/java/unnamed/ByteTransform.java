package unnamed;

import java.util.Locale;

/**
 * What joinToString applies to each byte. Every kind gives the byte as two lowercase hex digits.
 */
public final class ByteTransform {

   public final int kind;

   public ByteTransform(int kind) {
      this.kind = kind;
   }

   public CharSequence invoke(byte value) {
      return String.format(Locale.ROOT, "%02x", value);
   }
}
