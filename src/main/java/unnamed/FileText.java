package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileText {

   /** The whole file as UTF-8 text, read to its end (files under /proc report no size). */
   public static String readText(File file) throws IOException {
      try (FileInputStream input = new FileInputStream(file)) {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] buffer = new byte[8192];
         int count;
         while ((count = input.read(buffer)) != -1) {
            output.write(buffer, 0, count);
         }

         return output.toString("UTF-8");
      }
   }
}
