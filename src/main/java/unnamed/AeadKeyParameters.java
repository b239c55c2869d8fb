package unnamed;

public abstract class AeadKeyParameters {

   /** True when the key uses a variant other than the default. */
   public abstract boolean hasNonDefaultVariant();
}
