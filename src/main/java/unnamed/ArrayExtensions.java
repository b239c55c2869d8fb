package unnamed;

public final class ArrayExtensions {

   /**
    * Joins every byte, each as the transform gives it, with the separator between them. The last
    * argument marks the parameters left at their defaults (no prefix, postfix or limit).
    */
   public static String joinToString(byte[] bytes, String separator, ByteTransform transform, int defaults) {
      StringBuilder builder = new StringBuilder();
      for (int i = 0; i < bytes.length; i++) {
         if (i > 0) {
            builder.append(separator);
         }

         builder.append(transform.invoke(bytes[i]));
      }

      return builder.toString();
   }
}
