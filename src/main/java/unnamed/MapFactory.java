package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapFactory {

   /** A map of the entries in the given order. */
   public static Map mapOf(NamedValue... entries) {
      LinkedHashMap map = new LinkedHashMap();
      for (NamedValue entry : entries) {
         map.put(entry.name, entry.value);
      }

      return map;
   }
}
