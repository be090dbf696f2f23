/*
 * Stand-in for the device's "AndroidKeyStore" (Robolectric has none): an in-memory JCA provider
 * with KeyStore "AndroidKeyStore" (secret keys by alias) and KeyGenerator "AES", which takes an
 * android.security.keystore.KeyGenParameterSpec and stores the new key under its alias.
 * Also "AES/CBC/PKCS7Padding", which the JDK lacks (same bytes as its PKCS5Padding for AES).
 * The spec is read by reflection, so the provider works whichever class loader made it.
 */
package stubkeystore;

import java.security.AlgorithmParameters;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreProvider extends Provider {
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    /** Registers the provider once per JVM. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreProvider());
    }

    public AndroidKeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android key store");
        putService(new Service(this, "KeyStore", "AndroidKeyStore", Store.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Store();
            }
        });
        putService(new Service(this, "KeyGenerator", "AES", AesGenerator.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new AesGenerator();
            }
        });
        putService(new Service(this, "Cipher", "AES/CBC/PKCS7Padding", Pkcs7Cipher.class.getName(), null, null) {
            @Override
            public Object newInstance(Object param) {
                return new Pkcs7Cipher();
            }
        });
    }

    /** Secret keys by alias; load(null) and store() do nothing. */
    public static final class Store extends KeyStoreSpi {
        public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        public Certificate[] engineGetCertificateChain(String alias) { return null; }
        public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the time of the call, not when the key was made; the real Android key store
         * returns the stored creation date.
         */
        public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, (SecretKey) key);
        }
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            KEYS.put(alias, new SecretKeySpec(key, "AES"));
        }
        public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        public int engineSize() { return KEYS.size(); }
        public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        public boolean engineIsCertificateEntry(String alias) { return false; }
        public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Does nothing here, whereas the real AndroidKeyStore throws UnsupportedOperationException
         * when asked to store to a stream.
         */
        public void engineStore(java.io.OutputStream out, char[] password) { }
        public void engineLoad(java.io.InputStream in, char[] password) { }
        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            return KEYS.containsKey(alias) ? new KeyStore.SecretKeyEntry(KEYS.get(alias)) : null;
        }
    }

    /** init(KeyGenParameterSpec): alias from getKeystoreAlias(), size from getKeySize() (-1 = 256). */
    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        protected void engineInit(SecureRandom r) { if (r != null) random = r; }
        protected void engineInit(int keySize, SecureRandom r) { bits = keySize; engineInit(r); }
        protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) {
            try {
                // Only the alias and key size are read; purposes, block modes and paddings in the
                // spec are ignored, unlike on Android, which enforces them when the key is used.
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                bits = size > 0 ? size : 256;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("expected a KeyGenParameterSpec: " + spec, e);
            }
            engineInit(r);
        }
        protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[bits / 8];
            random.nextBytes(bytes);
            // This key's getEncoded returns its bytes, whereas Android key store secret keys
            // return null.
            SecretKey key = new SecretKeySpec(bytes, "AES");
            if (alias != null) KEYS.put(alias, key);
            return key;
        }
    }

    /** AES/CBC/PKCS7Padding, done by the JDK's AES/CBC/PKCS5Padding. */
    public static final class Pkcs7Cipher extends CipherSpi {
        private final Cipher c;

        public Pkcs7Cipher() {
            try {
                c = Cipher.getInstance("AES/CBC/PKCS5Padding", "SunJCE");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        protected void engineSetMode(String mode) { }
        protected void engineSetPadding(String padding) { }
        protected int engineGetBlockSize() { return c.getBlockSize(); }
        protected int engineGetOutputSize(int len) { return c.getOutputSize(len); }
        protected byte[] engineGetIV() { return c.getIV(); }
        protected AlgorithmParameters engineGetParameters() { return c.getParameters(); }
        protected void engineInit(int mode, Key key, SecureRandom r) throws java.security.InvalidKeyException {
            c.init(mode, key, r);
        }
        protected void engineInit(int mode, Key key, AlgorithmParameterSpec p, SecureRandom r)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            // A caller-supplied IV for encryption is accepted here; on Android a key with
            // randomized encryption required, the default, refuses one.
            c.init(mode, key, p, r);
        }
        protected void engineInit(int mode, Key key, AlgorithmParameters p, SecureRandom r)
                throws java.security.InvalidKeyException, java.security.InvalidAlgorithmParameterException {
            c.init(mode, key, p, r);
        }
        protected byte[] engineUpdate(byte[] in, int off, int len) { return c.update(in, off, len); }
        protected int engineUpdate(byte[] in, int off, int len, byte[] out, int outOff)
                throws javax.crypto.ShortBufferException {
            return c.update(in, off, len, out, outOff);
        }
        protected byte[] engineDoFinal(byte[] in, int off, int len)
                throws javax.crypto.IllegalBlockSizeException, javax.crypto.BadPaddingException {
            return c.doFinal(in, off, len);
        }
        protected int engineDoFinal(byte[] in, int off, int len, byte[] out, int outOff)
                throws javax.crypto.ShortBufferException, javax.crypto.IllegalBlockSizeException,
                javax.crypto.BadPaddingException {
            return c.doFinal(in, off, len, out, outOff);
        }
    }
}
