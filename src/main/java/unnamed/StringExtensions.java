package unnamed;

public final class StringExtensions {

   /** True when the text holds only whitespace, or nothing. */
   public static boolean isBlank(String text) {
      return trim(text).length() == 0;
   }

   /** The text without leading and trailing whitespace. */
   public static CharSequence trim(String text) {
      int start = 0;
      int end = text.length();
      while (start < end && Character.isWhitespace(text.charAt(start))) {
         start++;
      }

      while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
         end--;
      }

      return text.subSequence(start, end);
   }
}
