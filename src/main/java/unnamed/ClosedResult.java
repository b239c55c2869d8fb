package unnamed;

/**
 * A failed result of a closed channel, with the cause of the closing, if any.
 */
public final class ClosedResult extends FailedResult {

   public final Throwable cause;

   public ClosedResult(Throwable cause) {
      this.cause = cause;
   }

   public String toString() {
      return "Closed(" + this.cause + ')';
   }
}
