/*
 * The two key variants; tests expect only PREFIXED to count as non-default.
 */
package unnamed;

public enum AeadVariant {
   DEFAULT,
   PREFIXED
}
