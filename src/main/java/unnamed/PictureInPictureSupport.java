package unnamed;

import android.app.PictureInPictureParams;

/**
 * Holds the API 26 picture-in-picture calls, so that this class loads only after the SDK check.
 */
public final class PictureInPictureSupport {

   /** Called first, once the SDK check has passed; there is nothing to set up. */
   public static void prepare() {
   }

   public static PictureInPictureParams.Builder newParamsBuilder() {
      return new PictureInPictureParams.Builder();
   }
}
