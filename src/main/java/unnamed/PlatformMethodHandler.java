/*
 * Answers Flutter method-channel calls with Android device, media, attestation and integrity data,
 * one handler per channel. The kind given at construction picks which of four dispatch blocks
 * onMethodCall runs. Kinds 0, 1 and 2 each serve their own set of method names, and any other kind
 * serves only "check". Each branch reads platform services through the shared MainActivity and
 * replies through the Result with success, error or notImplemented. Checked PackageManager and
 * MessageDigest exceptions are rethrown unchecked through sneakyThrow instead of being turned into
 * channel errors.
 */
package unnamed;

import android.app.UiModeManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.util.Rational;

import com.jiutianstudio.cimanshe_app.MainActivity;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class PlatformMethodHandler implements MethodChannel.MethodCallHandler {

   /**
    * Selects the dispatch block: 0, 1 or 2 pick their own method sets, and any other value falls
    * to the integrity check. It is fixed for the handler's lifetime.
    */
   public final int kind;
   /**
    * Activity whose services, window, package info and fields every branch reads or writes. It is
    * also the target of permission requests and picture-in-picture.
    */
   public final MainActivity activity;


   public PlatformMethodHandler(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
      // Only NameNotFoundException from getPackageInfo and NoSuchAlgorithmException from the
      // SHA-256 lookup are caught here. Other exceptions propagate unchanged.
      try {
         switch (this.kind) {
            case 0:
               // Dereferences call and result so that a null argument fails at once with
               // NullPointerException, before any work is done.
               call.getClass();
               result.getClass();
               String method = call.method;
               if (method != null) {
                  // Switching on the hash only narrows the choice. Each case still compares the
                  // full string, so a different name with an equal hash falls through to
                  // notImplemented.
                  switch (method.hashCode()) {
                     case -1339165307:
                        if (method.equals("requestEssentialPermissions")) {
                           // Builds the list by API level: 33+ adds notification and nearby Wi-Fi,
                           // 31+ adds Bluetooth scan and connect, and older releases ask for fine
                           // location instead. For example, on API 30 only ACCESS_FINE_LOCATION is
                           // checked.
                           ArrayList permissions = new ArrayList();
                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                              permissions.add("android.permission.POST_NOTIFICATIONS");
                              permissions.add("android.permission.NEARBY_WIFI_DEVICES");
                           }

                           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                              permissions.add("android.permission.BLUETOOTH_SCAN");
                              permissions.add("android.permission.BLUETOOTH_CONNECT");
                           } else {
                              permissions.add("android.permission.ACCESS_FINE_LOCATION");
                           }

                           ArrayList missing = new ArrayList();
                           Iterator permissionIterator = permissions.iterator();

                           while (permissionIterator.hasNext()) {
                              Object permission = permissionIterator.next();
                              if (activity.checkSelfPermission((String) permission) != PackageManager.PERMISSION_GRANTED) {
                                 missing.add(permission);
                              }
                           }

                           // Skips the system request when nothing is missing. 7301 is the request
                           // code that the resulting permission callback receives.
                           if (!missing.isEmpty()) {
                              activity.requestPermissions((String[]) missing.toArray(new String[0]), 7301);
                           }

                           // Replies at once with the permissions that were missing when checked,
                           // not with the user's decision, because requestPermissions returns
                           // before the dialog is answered.
                           result.success(missing);
                           return;
                        }
                        break;
                     case -75444956:
                        if (method.equals("getInfo")) {
                           String deviceKeyHex = null;
                           // Reads the per-app android_id. If it is null, blank or the one listed
                           // value, deviceKey is sent as null.
                           String ssaid = Settings.Secure.getString(activity.getContentResolver(), "android_id");
                           if (ssaid != null) {
                              if (StringExtensions.isBlank(ssaid) || ssaid.equals("9774d56d682e549c")) {
                                 ssaid = null;
                              }

                              if (ssaid != null) {
                                 MessageDigest digest = MessageDigest.getInstance("SHA-256");
                                 // Prefixes the id with a fixed versioned label before hashing, so
                                 // the key differs from a plain SHA-256 of the id.
                                 byte[] prefixedIdBytes = ("sampleapp-device-v1:" + ssaid).getBytes(StandardCharsets.UTF_8);
                                 prefixedIdBytes.getClass();
                                 // Turns the 32-byte digest into text with no separator, using
                                 // ByteTransform.
                                 deviceKeyHex = ArrayExtensions.joinToString(digest.digest(prefixedIdBytes), "", new ByteTransform(4), 30);
                              }
                           }

                           NamedValue deviceKey = new NamedValue("deviceKey", deviceKeyHex);
                           String manufacturer = Build.MANUFACTURER;
                           NamedValue brand = new NamedValue("brand", manufacturer);
                           // Joins manufacturer and model and trims the ends, so an empty model
                           // yields just the manufacturer.
                           String deviceModel = StringExtensions.trim(manufacturer + " " + Build.MODEL).toString();
                           NamedValue model = new NamedValue("model", deviceModel);
                           String osVersion = "Android " + Build.VERSION.RELEASE;
                           NamedValue osVersionEntry = new NamedValue("osVersion", osVersion);

                           String deviceType = "mobile";
                           // TV wins when the UI mode type is television or the leanback feature
                           // exists. Otherwise a smallestScreenWidthDp of 600 or more means
                           // tablet: 600 gives tablet, and 411 stays mobile.
                           if ((activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) != Configuration.UI_MODE_TYPE_TELEVISION
                                   && !activity.getPackageManager().hasSystemFeature("android.software.leanback")) {
                              if (activity.getResources().getConfiguration().smallestScreenWidthDp >= 600) {
                                 deviceType = "tablet";
                              }
                           } else {
                              deviceType = "tv";
                           }

                           NamedValue deviceTypeEntry = new NamedValue("deviceType", deviceType);
                           // The reply is a map of the five named entries built above.
                           result.success(MapFactory.mapOf(deviceKey, brand, model, osVersionEntry, deviceTypeEntry));
                           return;
                        }
                        break;
                     case 853521628:
                        if (method.equals("isTelevision")) {
                           Object uiModeService = activity.getSystemService("uimode");
                           uiModeService.getClass();
                           // Unlike getInfo, this also accepts leanback_only and reads the mode
                           // from UiModeManager rather than from the resource configuration.
                           boolean isTelevision = ((UiModeManager) uiModeService).getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION ||
                                   activity.getPackageManager().hasSystemFeature("android.software.leanback") ||
                                   activity.getPackageManager().hasSystemFeature("android.software.leanback_only");

                           result.success(isTelevision);
                           return;
                        }
                        break;
                  }
               }

               result.notImplemented();
               break;
            case 1:
               // Media, display and network calls, all acting on this activity.
               MainActivity context = this.activity;
               call.getClass();
               result.getClass();
               method = call.method;
               if (method != null) {
                  Object value;
                  switch (method.hashCode()) {
                     case -1712131433:
                        if (method.equals("openCastPicker")) {
                           // Actions are tried in this order, and the first one that resolves to
                           // an activity is started. An exception on one action moves on to the
                           // next, and the reply is false only when none could be launched.
                           String[] actions = new String[]{"android.settings.CAST_SETTINGS", "android.settings.WIFI_DISPLAY_SETTINGS", "android.settings.WIRELESS_SETTINGS"};
                           List actionList = Arrays.asList(actions);
                           boolean success = false;
                           if (!actionList.isEmpty()) {
                              Iterator actionIterator = actionList.iterator();

                              while (actionIterator.hasNext()) {
                                 String action = (String) actionIterator.next();

                                 try {
                                    Intent intent = new Intent(action);
                                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                                       context.startActivity(intent);
                                       success = true;
                                       break;
                                    }
                                 } catch (Exception e) {
                                 }
                              }
                           }

                           result.success(success);
                           return;
                        }
                        break;
                     case 433656844:
                        if (method.equals("setAutoPictureInPicture")) {
                           value = call.arguments;
                           if (!(value instanceof Boolean)) {
                              value = null;
                           }

                           // A missing or non-Boolean argument turns automatic picture-in-picture
                           // off. The reply is true in every case.
                           context.autoPictureInPicture = value != null ? ((Boolean) value).booleanValue() : false;
                           result.success(Boolean.valueOf(true));
                           return;
                        }
                        break;
                     case 670514716:
                        if (method.equals("setVolume")) {
                           value = call.arguments;
                           if (!(value instanceof Number)) {
                              value = null;
                           }

                           double level;
                           // Numeric arguments are clamped to 0..1, and anything else defaults to
                           // half volume.
                           if(value != null) {
                              level = ((Number)value).doubleValue();
                              if(level < 0.0D) {
                                 level = 0.0D;
                              } else if(level > 1.0D) {
                                 level = 1.0D;
                              }
                           } else {
                              level = 0.5D;
                           }

                           Object audioService = context.getSystemService("audio");
                           audioService.getClass();
                           AudioManager audioManager = (AudioManager) audioService;
                           int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                           // A reported maximum below 1 is treated as 1, which keeps the scale
                           // nonzero.
                           int volumeSteps = maxVolume >= 1 ? maxVolume : 1;
                           // Scales the level to music-stream steps and truncates: 0.7 with a
                           // maximum of 15 gives (int)10.5 = 10. Flags 0 means no volume UI is
                           // shown.
                           audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Ranges.coerceIn((int)(level * volumeSteps), 0, volumeSteps), 0);
                           result.success(Boolean.valueOf(true));
                           return;
                        }
                        break;
                     case 1003721154:
                        if (method.equals("getPlaybackEnvironment")) {
                           Object audioService = context.getSystemService("audio");
                           audioService.getClass();
                           AudioManager audioManager = (AudioManager) audioService;
                           int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                           int volumeSteps = maxVolume >= 1 ? maxVolume : 1;
                           int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                           float brightness = context.getWindow().getAttributes().screenBrightness;
                           // A negative window brightness means the window follows the system
                           // setting. The system value is then read on a 0..255 scale, so 128
                           // becomes about 0.502, and if that read fails 0.5 is used.
                           if(brightness < 0.0F) {
                              float systemBrightness = 0.5F;

                              try {
                                 systemBrightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness") / 255.0F;
                              } catch (Exception e) {
                              }

                              brightness = systemBrightness;
                           }

                           // Volume is the current step over the step count, so 6 of 15 gives 0.4.
                           // Brightness goes through Ranges.clamp before being widened to double.
                           result.success(MapFactory.mapOf(new NamedValue("volume", (double)currentVolume / volumeSteps), new NamedValue("brightness", (double)Ranges.clamp(brightness))));
                           return;
                        }
                        break;
                     case 1124545107:
                        if (method.equals("setBrightness")) {
                           value = call.arguments;
                           if (!(value instanceof Number)) {
                              value = null;
                           }

                           float brightness;
                           if(value != null) {
                              // Numeric input goes through Ranges.clamp, and any other argument
                              // defaults to 0.5.
                              brightness = Ranges.clamp(((Number)value).floatValue());
                           } else {
                              brightness = 0.5F;
                           }

                           // Window attributes must be changed on the UI thread, so the update is
                           // posted there. The reply of true is sent without waiting for it.
                           context.runOnUiThread(new BrightnessUpdater(context, brightness));
                           result.success(Boolean.valueOf(true));
                           return;
                        }
                        break;
                     case 1293017011:
                        if (method.equals("enterPictureInPicture")) {
                           // Picture-in-picture params need API 26, so older releases reply false
                           // without trying.
                           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                              result.success(Boolean.valueOf(false));
                              return;
                           }

                           try {
                              PictureInPictureSupport.prepare();
                              // Requests a 16:9 aspect ratio. The reply carries whether the
                              // activity actually entered the mode.
                              boolean entered = context.enterPictureInPictureMode(PictureInPictureSupport.newParamsBuilder().setAspectRatio(new Rational(16, 9)).build());
                              result.success(Boolean.valueOf(entered));
                              return;
                           } catch (Exception e) {
                              // Failures become a PIP_FAILED error. Its message falls back to the
                              // exception's simple class name when there is none.
                              String message = e.getMessage();
                              if (message == null) {
                                 message = e.getClass().getSimpleName();
                              }

                              result.error("PIP_FAILED", message, null);
                              return;
                           }
                        }
                        break;
                     case 1714085202:
                        if (method.equals("getNetworkType")) {
                           Object connectivityService = context.getSystemService("connectivity");
                           connectivityService.getClass();

                           ConnectivityManager connectivityManager = (ConnectivityManager) connectivityService;
                           // No active network, or no capabilities for it, yields "none".
                           NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                           String networkType;
                           // Transports are checked in a fixed order and the first match wins. A
                           // network reporting both Wi-Fi and VPN comes back as "wifi", and "vpn"
                           // appears only when no cellular, Wi-Fi or Ethernet transport is
                           // present.
                           if (capabilities == null) {
                              networkType = "none";
                           } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                              networkType = "mobile";
                           } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                              networkType = "wifi";
                           } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                              networkType = "ethernet";
                           } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                              networkType = "vpn";
                           } else {
                              networkType = "unknown";
                           }

                           result.success(networkType);
                           return;
                        }
                        break;
                  }
               }

               result.notImplemented();
               break;
            case 2:
               context = this.activity;
               call.getClass();
               result.getClass();
               // Only getAttestationChain is served. The challenge is the string argument, or an
               // empty string when the argument is missing or not a String.
               if (!Objects.equals(call.method, "getAttestationChain")) {
                  result.notImplemented();
                  return;
               }

               String challenge = "";
               Object arguments = call.arguments;
               String challengeArgument = null;
               if(arguments instanceof String) {
                  challengeArgument = (String)arguments;
               }

               if(challengeArgument != null) {
                  challenge = challengeArgument;
               }

               try {
                  // Errors from building the chain are replied as ATTESTATION_FAILED. The message
                  // falls back to the exception's simple class name when there is none.
                  result.success(context.getAttestationChain(challenge));
               } catch (Exception e) {
                  String message = e.getMessage();
                  if(message == null) {
                     message = e.getClass().getSimpleName();
                  }

                  result.error("ATTESTATION_FAILED", message, null);
               }
               break;
            default:
               context = this.activity;
               call.getClass();
               result.getClass();
               // Integrity report: the probes below each feed one entry of a single map of flags
               // plus the signing digest.
               if (Objects.equals(call.method, "check")) {
                  // Root is flagged as soon as any of these paths exists, and later paths are not
                  // checked.
                  String[] path = new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/data/adb/magisk", "/data/local/su", "/system/app/Superuser.apk"};
                  List suPaths = Arrays.asList(path);
                  boolean rooted = false;
                  if (!suPaths.isEmpty()) {
                     Iterator pathIterator = suPaths.iterator();

                     while (pathIterator.hasNext()) {
                        if (new File((String) pathIterator.next()).exists()) {
                           rooted = true;
                           break;
                        }
                     }
                  }

                  String proxyHost = "";
                  String property = System.getProperty("http.proxyHost");
                  if(property != null) {
                     proxyHost = StringExtensions.trim(property).toString();
                  }

                  String proxyPort = "";
                  property = System.getProperty("http.proxyPort");
                  if(property != null) {
                     proxyPort = StringExtensions.trim(property).toString();
                  }

                  boolean proxyEnabled;
                  // A proxy counts only with a non-empty trimmed host and a port other than -1. A
                  // host set with port -1, or no host at all, gives false.
                  if(proxyHost.length() > 0 && !proxyPort.equals("-1")) {
                     proxyEnabled = true;
                  } else {
                     proxyEnabled = false;
                  }

                  Object connectivityService = context.getSystemService("connectivity");
                  connectivityService.getClass();
                  ConnectivityManager connectivityManager = (ConnectivityManager)connectivityService;
                  // VPN is flagged only from the active network's transports. With no active
                  // network it stays false.
                  NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                  boolean vpnEnabled = false;
                  if(capabilities != null) {
                     vpnEnabled = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                  }

                  String[] hookNames = new String[]{"frida", "xposed", "substrate", "zygisk", "riru", "lsposed"};
                  List hookList = Arrays.asList(hookNames);

                  String maps;
                  try {
                     // Scans this process's memory map as lowercase text. If reading fails, the
                     // empty text means no hook is reported.
                     maps = FileText.readText(new File("/proc/self/maps")).toLowerCase(Locale.ROOT);
                     maps.getClass();
                  } catch (Exception e) {
                     maps = "";
                  }

                  boolean hookDetected;
                  // In this labeled block, the do-while advances through the names and exits with
                  // false once they run out. At the first name that occurs in the map text, it
                  // leaves the loop with true.
                  hookScan:
                  if(!hookList.isEmpty()) {
                     Iterator hookIterator = hookList.iterator();

                     do {
                        if(!hookIterator.hasNext()) {
                           hookDetected = false;
                           break hookScan;
                        }
                     } while(!maps.contains((String)hookIterator.next()));

                     hookDetected = true;
                  } else {
                     hookDetected = false;
                  }

                  // debuggable reflects the installed app's manifest flag. debuggerAttached is
                  // true while a debugger is connected or the app is waiting for one.
                  boolean debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
                  boolean debuggerAttached = Debug.isDebuggerConnected() || Debug.waitingForDebugger();

                  List signers;
                  // API 28+ reads signers through SigningInfo, and older releases through the
                  // signatures field. Either way, a null array becomes an empty list.
                  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                     SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES).signingInfo;
                     Signature[] signatures = null;
                     if(signingInfo != null) {
                        signatures = signingInfo.getApkContentsSigners();
                     }

                     signers = null;
                     if(signatures != null) {
                        signers = Arrays.asList(signatures);
                     }

                     if(signers == null) {
                        signers = Collections.EMPTY_LIST;
                     }
                  } else {
                     Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                     signers = null;
                     if(signatures != null) {
                        signers = Arrays.asList(signatures);
                     }

                     if(signers == null) {
                        signers = Collections.EMPTY_LIST;
                     }
                  }

                  // Only the first signer is hashed. With no signer the digest stays empty.
                  Signature signature = (Signature)(signers.isEmpty() ? null : signers.get(0));
                  String digest = null;
                  if(signature != null) {
                     byte[] signatureBytes = signature.toByteArray();
                     if(signatureBytes != null) {
                        byte[] digestBytes = MessageDigest.getInstance("SHA-256").digest(signatureBytes);
                        digestBytes.getClass();
                        // The SHA-256 of the signer bytes is turned into text through
                        // ByteTransform, with no separator.
                        digest = ArrayExtensions.joinToString(digestBytes, "", new ByteTransform(3), 30);
                     }
                  }

                  String signatureDigest = digest != null ? digest : "";

                  // signatureValid is true only when the digest text equals the fixed expected
                  // string, so an empty digest is reported invalid.
                  result.success(MapFactory.mapOf(new NamedValue("rooted", Boolean.valueOf(rooted)), new NamedValue("proxyEnabled", Boolean.valueOf(proxyEnabled)), new NamedValue("vpnEnabled", Boolean.valueOf(vpnEnabled)), new NamedValue("hookDetected", Boolean.valueOf(hookDetected)), new NamedValue("debuggerAttached", Boolean.valueOf(debuggerAttached)), new NamedValue("debuggable", Boolean.valueOf(debuggable)), new NamedValue("signatureValid", Boolean.valueOf(signatureDigest.equals("8fa5c9ad042fe676f2b9f13df0507b28dab40b88a8eb3d2cf32296f11f16b66b"))), new NamedValue("signatureDigest", signatureDigest)));
               } else {
                  result.notImplemented();
                  return;
               }
         }
      } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
         // Rethrows the checked exception unchanged, so it leaves onMethodCall even though the
         // interface declares none.
         throw sneakyThrow(e);
      }

   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
