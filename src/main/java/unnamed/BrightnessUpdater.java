/*
 * Writes one brightness level into the activity's window: the attributes are read, changed and set
 * back, because changing the returned object alone does not apply the change to the window.
 */
package unnamed;

import android.view.WindowManager;

import com.jiutianstudio.cimanshe_app.MainActivity;

/**
 * Sets the window's brightness; runs on the UI thread.
 */
public final class BrightnessUpdater implements Runnable {

   public final MainActivity activity;
   public final float brightness;

   public BrightnessUpdater(MainActivity activity, float brightness) {
      this.activity = activity;
      this.brightness = brightness;
   }

   @Override
   public void run() {
      WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
      attributes.screenBrightness = this.brightness;
      this.activity.getWindow().setAttributes(attributes);
   }
}
