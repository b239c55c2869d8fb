/*
 * Holds the parameters for XChaCha20-Poly1305, which consist only of an AeadVariant. Equality,
 * hashing and text all derive from that variant.
 */
package unnamed;

import java.util.Objects;

public final class XChaCha20Poly1305Parameters extends AeadKeyParameters {

   public final AeadVariant variant;

   public XChaCha20Poly1305Parameters(AeadVariant variant) {
      this.variant = variant;
   }

   @Override
   public boolean hasNonDefaultVariant() {
      // True for every variant except DEFAULT.
      return this.variant != AeadVariant.DEFAULT;
   }

   public boolean equals(Object o) {
      if(!(o instanceof XChaCha20Poly1305Parameters)) {
         return false;
      } else {
         XChaCha20Poly1305Parameters parameters = (XChaCha20Poly1305Parameters)o;
         // Variants compare by identity, so two parameter objects are equal exactly when they
         // share one variant.
         return parameters.variant == this.variant;
      }
   }

   public int hashCode() {
      return Objects.hash(XChaCha20Poly1305Parameters.class, this.variant);
   }

   public String toString() {
      return "XChaCha20Poly1305 Parameters (variant: " + this.variant + ")";
   }
}
