// Stand-in for the device's Android keystore, which Robolectric does not have. The platform
// installs the real provider on a device; here the example and the tests install this one with
// Security.addProvider. Its EC key pairs are real, and each gets a self-signed certificate that
// carries the attestation challenge in the key attestation extension. Members that nothing calls
// throw UnsupportedOperationException.
package keystore;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.ProviderException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Enumerated;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

public final class AndroidKeyStoreProvider extends Provider {

   public static final String KEY_ATTESTATION_OID = "1.3.6.1.4.1.11129.2.1.17";

   // Each alias's certificate chain, leaf first.
   private static final Map<String, Certificate[]> CHAINS = new ConcurrentHashMap<>();

   public AndroidKeyStoreProvider() {
      super("AndroidKeyStore", "1.0", "Stand-in for the device's Android keystore");
      this.put("KeyPairGenerator.EC", Generator.class.getName());
      this.put("KeyStore.AndroidKeyStore", Store.class.getName());
   }

   public static final class Generator extends KeyPairGeneratorSpi {

      private KeyGenParameterSpec spec;

      @Override
      public void initialize(int keySize, SecureRandom random) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
         this.spec = (KeyGenParameterSpec) params;
      }

      @Override
      public KeyPair generateKeyPair() {
         try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            byte[] challenge = this.spec.getAttestationChallenge();
            // KeyDescription: versions, software security level, the challenge, an empty unique id
            // and empty authorization lists.
            DERSequence description = new DERSequence(new ASN1Encodable[]{new ASN1Integer(3), new ASN1Enumerated(0),
                    new ASN1Integer(4), new ASN1Enumerated(0), new DEROctetString(challenge),
                    new DEROctetString(new byte[0]), new DERSequence(), new DERSequence()});
            X500Name subject = new X500Name("CN=Android Keystore Key");
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now),
                    new Date(now + 365L * 24 * 3600 * 1000), subject, pair.getPublic());
            builder.addExtension(new ASN1ObjectIdentifier(KEY_ATTESTATION_OID), false, description);
            Certificate certificate = new JcaX509CertificateConverter()
                    .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
            // The chain is this one self-signed leaf, kept in memory only. On a device, an
            // attestation key signs the leaf, certificates up to a root follow it, and the entries
            // persist.
            CHAINS.put(this.spec.getKeystoreAlias(), new Certificate[]{certificate});
            return pair;
         } catch (Exception e) {
            throw new ProviderException(e);
         }
      }
   }

   public static final class Store extends KeyStoreSpi {

      @Override
      public void engineLoad(InputStream stream, char[] password) {
      }

      @Override
      public Certificate[] engineGetCertificateChain(String alias) {
         Certificate[] chain = CHAINS.get(alias);
         return chain == null ? null : chain.clone();
      }

      @Override
      public Key engineGetKey(String alias, char[] password) {
         throw new UnsupportedOperationException();
      }

      @Override
      public Certificate engineGetCertificate(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public Date engineGetCreationDate(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineSetCertificateEntry(String alias, Certificate cert) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineDeleteEntry(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public Enumeration<String> engineAliases() {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean engineContainsAlias(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public int engineSize() {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean engineIsKeyEntry(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public boolean engineIsCertificateEntry(String alias) {
         throw new UnsupportedOperationException();
      }

      @Override
      public String engineGetCertificateAlias(Certificate cert) {
         throw new UnsupportedOperationException();
      }

      @Override
      public void engineStore(OutputStream stream, char[] password) {
         throw new UnsupportedOperationException();
      }
   }
}
