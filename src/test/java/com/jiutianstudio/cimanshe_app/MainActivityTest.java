package com.jiutianstudio.cimanshe_app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.security.Security;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import keystore.AndroidKeyStoreProvider;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

   private ActivityController<MainActivity> controller;
   private MainActivity activity;

   @Before
   public void start() {
      // Security.addProvider ignores a provider whose name is already installed, so removing first
      // makes the new instance the one in use.
      Security.removeProvider("AndroidKeyStore");
      Security.addProvider(new AndroidKeyStoreProvider());
      // setup() runs onCreate, where FlutterActivity makes the engine and calls
      // configureFlutterEngine, so all channels are registered before any test sends.
      this.controller = Robolectric.buildActivity(MainActivity.class).setup();
      this.activity = this.controller.get();
   }

   private DartSide send(String channel, String method, Object argument) {
      return DartSide.send(this.activity, channel, method, argument);
   }

   /**
    * Any reply other than success fails the test here, before the value is read.
    */
   private Object value(String channel, String method, Object argument) {
      DartSide side = this.send(channel, method, argument);
      assertEquals("success", side.reply);
      return side.value;
   }

   /**
    * Each call sends a fresh getInfo, so settings changed earlier in the test are seen.
    */
   private Object info(String key) {
      return ((Map) this.value("device", "getInfo", null)).get(key);
   }

   @Test
   public void requestEssentialPermissionsAsksForWhatIsMissing() {
      // Only BLUETOOTH_SCAN is granted, so both the reply and the permission request must list the
      // other three, in this order, under request code 7301.
      shadowOf(this.activity.getApplication()).grantPermissions("android.permission.BLUETOOTH_SCAN");
      List<String> missing = Arrays.asList("android.permission.POST_NOTIFICATIONS", "android.permission.NEARBY_WIFI_DEVICES",
              "android.permission.BLUETOOTH_CONNECT");
      assertEquals(missing, this.value("device", "requestEssentialPermissions", null));
      assertEquals(7301, shadowOf(this.activity).getLastRequestedPermission().requestCode);
      assertArrayEquals(missing.toArray(), shadowOf(this.activity).getLastRequestedPermission().requestedPermissions);
   }

   @Test
   public void getInfoDescribesTheDevice() {
      Settings.Secure.putString(this.activity.getContentResolver(), "android_id", "abc");
      // With the id "abc", the reply must be this exact 64-digit hex key, so any change in how the
      // key is built breaks this line.
      assertEquals("01d328e109bde7eea7558ac7efe2ea792270ae1b389418fe157c5c5d85eba3b6", this.info("deviceKey"));
      // These expectations come from the device Robolectric emulates, so a change of its SDK or
      // qualifiers changes them.
      assertEquals("robolectric robolectric", this.info("model"));
      assertEquals("Android 15", this.info("osVersion"));
      assertEquals("mobile", this.info("deviceType"));
   }

   @Test
   public void deviceKeyIsAbsentForTheFixedAndBlankIds() {
      // The second id is a space and a tab, so it is whitespace-only rather than empty; neither id
      // may produce a deviceKey.
      for (String id : new String[]{"9774d56d682e549c", " \t"}) {
         Settings.Secure.putString(this.activity.getContentResolver(), "android_id", id);
         assertNull(this.info("deviceKey"));
      }
   }

   @Test
   @Config(qualifiers = "sw600dp")
   public void smallestWidthOf600IsATablet() {
      assertEquals("tablet", this.info("deviceType"));
   }

   @Test
   @Config(qualifiers = "sw600dp-television")
   public void televisionModeWinsOverTablet() {
      // With both qualifiers set, television must win over the 600dp width that makes a tablet.
      assertEquals("tv", this.info("deviceType"));
   }

   @Test
   public void leanbackMakesATelevision() {
      shadowOf(this.activity.getPackageManager()).setSystemFeature("android.software.leanback", true);
      assertEquals("tv", this.info("deviceType"));
   }

   @Test
   public void isTelevisionTakesTheModeOrLeanbackOnly() {
      assertEquals(false, this.value("device", "isTelevision", null));
      shadowOf(this.activity.getPackageManager()).setSystemFeature("android.software.leanback_only", true);
      assertEquals(true, this.value("device", "isTelevision", null));
      // The leanback_only feature makes isTelevision true but leaves deviceType as mobile, so the
      // two replies use different tests.
      assertEquals("mobile", this.info("deviceType"));
      shadowOf(this.activity.getPackageManager()).setSystemFeature("android.software.leanback_only", false);
      // Mode type 4 is UI_MODE_TYPE_TELEVISION; it alone makes isTelevision true again.
      shadowOf((UiModeManager) this.activity.getSystemService(Context.UI_MODE_SERVICE)).setCurrentModeType(4);
      assertEquals(true, this.value("device", "isTelevision", null));
   }

   @Test
   public void openCastPickerStartsTheFirstActionThatResolves() {
      // No settings screen resolves yet, so the reply is false and nothing starts.
      assertEquals(false, this.value("playback", "openCastPicker", null));
      ResolveInfo settings = new ResolveInfo();
      settings.activityInfo = new ActivityInfo();
      settings.activityInfo.packageName = "com.android.settings";
      settings.activityInfo.name = "Settings";
      for (String action : new String[]{"android.settings.WIRELESS_SETTINGS", "android.settings.WIFI_DISPLAY_SETTINGS"}) {
         shadowOf(this.activity.getPackageManager()).addResolveInfoForIntent(new Intent(action), settings);
      }

      assertEquals(true, this.value("playback", "openCastPicker", null));
      // Both actions resolve, yet WIFI_DISPLAY_SETTINGS is the one started, so it is tried before
      // WIRELESS_SETTINGS.
      assertEquals("android.settings.WIFI_DISPLAY_SETTINGS", shadowOf(this.activity).getNextStartedActivity().getAction());
   }

   @Test
   public void autoPictureInPictureEntersWhenTheUserLeaves() {
      // A string is not a Boolean, so auto picture-in-picture must stay off when the user leaves;
      // this reply's value is not checked.
      this.value("playback", "setAutoPictureInPicture", "yes");
      this.controller.userLeaving();
      assertFalse(this.activity.isInPictureInPictureMode());
      assertEquals(true, this.value("playback", "setAutoPictureInPicture", true));
      this.controller.userLeaving();
      assertTrue(this.activity.isInPictureInPictureMode());
   }

   @Test
   public void setVolumeTruncatesToAStepWithinBounds() {
      AudioManager audio = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
      int maximum = audio.getStreamMaxVolume(3);
      // Each case pairs a level with the expected stream step. For a maximum of 15, 0.37 gives
      // 5.55, which is stored as 5. A level of 2.0 is pinned to the maximum, the Integer -1 to 0,
      // and the text "loud" falls back to 0.5.
      Object[][] cases = {{0.37, (int) (0.37 * maximum)}, {2.0, maximum}, {-1, 0}, {"loud", (int) (0.5 * maximum)}};
      for (Object[] levels : cases) {
         assertEquals(true, this.value("playback", "setVolume", levels[0]));
         assertEquals(levels[1], audio.getStreamVolume(3));
      }
   }

   @Test
   public void getPlaybackEnvironmentReportsVolumeAndBrightness() {
      AudioManager audio = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
      audio.setStreamVolume(3, 7, 0);
      Settings.System.putInt(this.activity.getContentResolver(), "screen_brightness", 128);
      Map environment = (Map) this.value("playback", "getPlaybackEnvironment", null);
      // The reply gives the volume as a fraction of the maximum, and the 0..255 system brightness
      // divided by 255, so 128 gives about 0.502.
      assertEquals(7.0 / audio.getStreamMaxVolume(3), (Double) environment.get("volume"), 1e-9);
      assertEquals(128 / 255.0, (Double) environment.get("brightness"), 1e-6);
   }

   @Test
   public void setBrightnessSetsTheWindowWithinBounds() {
      // 0.25 is kept, the Integer 3 is pinned to 1.0, and null falls back to 0.5.
      Object[][] cases = {{0.25, 0.25F}, {3, 1.0F}, {null, 0.5F}};
      for (Object[] levels : cases) {
         assertEquals(true, this.value("playback", "setBrightness", levels[0]));
         assertEquals(levels[1], this.activity.getWindow().getAttributes().screenBrightness);
      }

      // After the window brightness is set, the reported brightness is 0.5 rather than the system
      // setting.
      assertEquals(0.5, (Double) ((Map) this.value("playback", "getPlaybackEnvironment", null)).get("brightness"), 1e-6);
   }

   @Test
   public void enterPictureInPictureEntersIt() {
      assertEquals(true, this.value("playback", "enterPictureInPicture", null));
      assertTrue(this.activity.isInPictureInPictureMode());
   }

   /**
    * With no transports the active network gets null capabilities, which must read as "none";
    * otherwise each transport is added.
    */
   private void network(int... transports) {
      ConnectivityManager connectivity = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkCapabilities capabilities = null;
      if (transports.length > 0) {
         capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
         for (int transport : transports) {
            shadowOf(capabilities).addTransportType(transport);
         }
      }

      shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
   }

   @Test
   public void getNetworkTypeTakesTransportsInOrder() {
      // The transports are 0 cellular, 1 wifi, 2 bluetooth, 3 ethernet and 4 VPN. The expected
      // names show that cellular wins over wifi, and wifi and ethernet win over VPN. Bluetooth
      // alone is unknown.
      int[][] transports = {{}, {1, 0}, {4, 1}, {4, 3}, {4}, {2}};
      String[] types = {"none", "mobile", "wifi", "ethernet", "vpn", "unknown"};
      for (int i = 0; i < types.length; i++) {
         this.network(transports[i]);
         assertEquals(types[i], this.value("playback", "getNetworkType", null));
      }
   }

   @Test
   public void checkReportsTheDeviceState() {
      this.network(1, 4);
      this.activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
      SigningInfo signingInfo = ReflectionHelpers.callConstructor(SigningInfo.class);
      shadowOf(signingInfo).setSignatures(new Signature[]{new Signature(new byte[]{1, 2, 3}), new Signature(new byte[]{4})});
      shadowOf(this.activity.getPackageManager()).getInternalMutablePackageInfo(this.activity.getPackageName()).signingInfo = signingInfo;
      Map report = (Map) this.value("integrity", "check", null);
      // The key order is part of the expected reply, so the report must be built in this order.
      assertEquals(Arrays.asList("rooted", "proxyEnabled", "vpnEnabled", "hookDetected", "debuggerAttached", "debuggable",
              "signatureValid", "signatureDigest"), Arrays.asList(report.keySet().toArray()));
      // This digest depends on both signature byte arrays; with these signatures signatureValid
      // must be false.
      assertEquals("039058c6f2c0cb492c533b0a4d14ef77cc0f78abccced5287d84a1a2011cfb81", report.get("signatureDigest"));
      assertEquals(false, report.get("signatureValid"));
      assertEquals(true, report.get("vpnEnabled"));
      assertEquals(true, report.get("debuggable"));
      // No proxy properties are set in this test, so this must be false.
      assertEquals(false, report.get("proxyEnabled"));
   }

   @Test
   public void checkFindsTheLastHookNameInTheMappedFiles() throws Exception {
      // Mapping a file whose name contains "lsposed" puts its path in the process's memory
      // mappings, where the check is expected to find it.
      File library = File.createTempFile("lsposed", ".so");
      library.deleteOnExit();
      Files.write(library.toPath(), new byte[]{1});
      try (FileChannel channel = FileChannel.open(library.toPath())) {
         MappedByteBuffer mapped = channel.map(FileChannel.MapMode.READ_ONLY, 0, 1);
         assertEquals(true, ((Map) this.value("integrity", "check", null)).get("hookDetected"));
         // The buffer is used after the check, so it stays referenced and mapped while the check
         // runs.
         assertEquals(1, mapped.get(0));
      }
   }

   @Test
   public void proxyIsEnabledByAHostUnlessThePortIsMinusOne() {
      // Each case gives the host, the port and the expected flag. Host and port are trimmed: an
      // empty port still counts, a port of -1 turns the flag off, and a blank host never counts.
      String[][] cases = {{" proxy ", "8080", "true"}, {"proxy", "", "true"}, {"proxy", " -1 ", "false"}, {" ", "8080", "false"}};
      try {
         for (String[] proxy : cases) {
            System.setProperty("http.proxyHost", proxy[0]);
            System.setProperty("http.proxyPort", proxy[1]);
            assertEquals(Boolean.valueOf(proxy[2]), ((Map) this.value("integrity", "check", null)).get("proxyEnabled"));
         }
      } finally {
         // These are JVM-wide properties, so clearing them keeps later tests free of a proxy.
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
      }
   }

   @Test
   public void unknownMethodsAreNotImplemented() {
      for (String channel : new String[]{"device", "playback", "attestation", "integrity"}) {
         assertEquals("notImplemented", this.send(channel, "unknown", null).reply);
      }
   }

   private byte[] attestedChallenge(Object argument) throws Exception {
      List<String> chain = (List<String>) this.value("attestation", "getAttestationChain", argument);
      X509Certificate leaf = (X509Certificate) CertificateFactory.getInstance("X.509")
              .generateCertificate(new ByteArrayInputStream(Base64.decode(chain.get(0), Base64.NO_WRAP)));
      leaf.verify(leaf.getPublicKey());
      // getExtensionValue returns the extension bytes wrapped in a DER OCTET STRING, so they are
      // unwrapped once before the KeyDescription is parsed.
      byte[] extension = ASN1OctetString.getInstance(leaf.getExtensionValue(AndroidKeyStoreProvider.KEY_ATTESTATION_OID)).getOctets();
      // Field 4 of KeyDescription is the attestation challenge, after the two versions and two
      // security levels.
      return ASN1OctetString.getInstance(ASN1Sequence.getInstance(ASN1Primitive.fromByteArray(extension)).getObjectAt(4)).getOctets();
   }

   @Test
   public void getAttestationChainCarriesTheChallenge() throws Exception {
      assertArrayEquals("abc".getBytes("UTF-8"), this.attestedChallenge("abc"));
      // Both null and a non-string argument must give an empty challenge.
      assertArrayEquals(new byte[0], this.attestedChallenge(null));
      assertArrayEquals(new byte[0], this.attestedChallenge(1.0));
   }

   @Test
   public void attestationFailsWithoutTheKeystore() {
      // Without the provider, getInstance with "AndroidKeyStore" fails, and the reply must be the
      // ATTESTATION_FAILED error rather than an exception.
      Security.removeProvider("AndroidKeyStore");
      DartSide side = this.send("attestation", "getAttestationChain", "abc");
      assertEquals("error", side.reply);
      assertEquals("ATTESTATION_FAILED", side.code);
   }
}
