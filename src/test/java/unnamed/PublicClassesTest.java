/*
 * Plain JUnit tests of Result, ClosedResult and XChaCha20Poly1305Parameters. They pin getOrThrow's
 * throwing rules and messages, equality and hash by value, and the text that toString gives.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

public class PublicClassesTest {

   /**
    * This returns what getOrThrow throws and fails the test when it throws nothing.
    */
   private static Exception thrownBy(Object result) {
      try {
         Result.getOrThrow(result);
      } catch (Exception e) {
         return e;
      }
      fail("nothing thrown");
      return null;
   }

   @Test
   public void getOrThrowFailsOnlyOnFailedResults() {
      Result.getOrThrow("value");
      // A null value counts as a success, so it must not throw.
      Result.getOrThrow(null);
      IOException cause = new IOException("gone");
      // A closed result that has a cause rethrows that same object, not a wrapper around it.
      assertSame(cause, thrownBy(new ClosedResult(cause)));
      Exception closed = thrownBy(new ClosedResult(null));
      assertTrue(closed instanceof IllegalStateException);
      assertEquals("Trying to call 'getOrThrow' on a channel closed without a cause", closed.getMessage());
      Exception failed = thrownBy(Result.FAILED);
      assertTrue(failed instanceof IllegalStateException);
      assertEquals("Trying to call 'getOrThrow' on a failed result of a non-closed channel", failed.getMessage());
   }

   @Test
   public void resultsAreEqualByValue() {
      assertEquals(new Result("a"), new Result("a"));
      assertEquals(new Result(null), new Result(null));
      assertNotEquals(new Result("a"), new Result("b"));
      assertNotEquals(new Result(null), new Result("a"));
      assertNotEquals(new Result("a"), "a");
      // The hash is the value's own hash, or 0 for null.
      assertEquals("a".hashCode(), new Result("a").hashCode());
      assertEquals(0, new Result(null).hashCode());
   }

   @Test
   public void resultTextWrapsAllButClosedResults() {
      assertEquals("Value(5)", new Result(5).toString());
      // A ClosedResult's own text shows without the Value(...) wrapper.
      assertEquals("Closed(java.io.IOException: gone)", new Result(new ClosedResult(new IOException("gone"))).toString());
   }

   @Test
   public void xChaCha20Poly1305ParametersFollowTheVariant() {
      XChaCha20Poly1305Parameters plain = new XChaCha20Poly1305Parameters(AeadVariant.DEFAULT);
      XChaCha20Poly1305Parameters prefixed = new XChaCha20Poly1305Parameters(AeadVariant.PREFIXED);
      assertFalse(plain.hasNonDefaultVariant());
      assertTrue(prefixed.hasNonDefaultVariant());
      assertEquals(plain, new XChaCha20Poly1305Parameters(AeadVariant.DEFAULT));
      assertEquals(plain.hashCode(), new XChaCha20Poly1305Parameters(AeadVariant.DEFAULT).hashCode());
      assertNotEquals(plain, prefixed);
      // The two variants must differ in hash as well as in equality.
      assertNotEquals(plain.hashCode(), prefixed.hashCode());
      assertNotEquals(plain, AeadVariant.DEFAULT);
      assertEquals("XChaCha20Poly1305 Parameters (variant: PREFIXED)", prefixed.toString());
   }
}
