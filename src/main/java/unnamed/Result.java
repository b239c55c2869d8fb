package unnamed;

import java.util.Objects;

public final class Result {

   public final Object value;
   public static final FailedResult FAILED = new FailedResult();


   public Result(Object value) {
      this.value = value;
   }

   /**
    * Returns normally for any value that is not a FailedResult. A closed result rethrows its cause
    * unchecked; a failure without a cause throws IllegalStateException.
    */
   public static final void getOrThrow(Object result) {
      if(result instanceof FailedResult) {
         if(result instanceof ClosedResult) {
            Throwable exception = ((ClosedResult)result).cause;
            if(exception != null) {
               throw sneakyThrow(exception);
            }

            throw new IllegalStateException("Trying to call 'getOrThrow' on a channel closed without a cause");
         } else {
            throw new IllegalStateException("Trying to call 'getOrThrow' on a failed result of a non-closed channel");
         }
      }
   }

   /**
    * Equality is by wrapped value only.
    */
   public boolean equals(Object other) {
      return other instanceof Result && Objects.equals(this.value, ((Result)other).value);
   }

   /**
    * A null value hashes to 0.
    */
   public int hashCode() {
      Object value = this.value;
      return value == null?0:value.hashCode();
   }

   public String toString() {
      Object value = this.value;
      // Closed results print as themselves; every other value is wrapped as Value(...).
      return value instanceof ClosedResult?String.valueOf(value):"Value(" + value + ')';
   }

   // Rethrows any throwable, checked or not, without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
