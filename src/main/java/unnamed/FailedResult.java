package unnamed;

/**
 * A result that holds no value; Result.FAILED is one.
 */
public class FailedResult {
}
