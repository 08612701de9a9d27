/*
 * Encrypts and decrypts strings with Triple DES, moving between UTF-8 text and Base64 ciphertext.
 * The key is the MD5 digest of Conf.APP_KEY, extended to 24 bytes. The static cifrar and descifrar
 * use the shared instance and return the given default instead of throwing. main round-trips a
 * sample string to standard output.
 */
package zaldetra.lib;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import juno.util.Base64;

import zaldetra.config.Conf;

public class Cifrar {

    private static final Cifrar CIFRAR = new Cifrar();
    private static final Charset CHARSET = Charset.forName("UTF-8");
    public final String llave = Conf.APP_KEY;

    public static byte[] bytes(String str) {
        return str.getBytes(CHARSET);
    }
    public static String str(byte[] bytes) {
        return new String(bytes, CHARSET);
    }

    public Cipher obtieneCipher(boolean paraCifrar) throws Exception {

        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] digestOfPassword = md.digest(bytes(llave));
        // MD5 yields 16 bytes, and copyOf extends them to the 24 bytes DESede needs, filling
        // positions 16 to 23 with zeros.
        byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);

        Key key = new SecretKeySpec(keyBytes, "DESede");
        // No mode or padding is named, so the provider default applies, which is ECB with PKCS5
        // padding in the standard JDK provider.
        Cipher cipher = Cipher.getInstance("DESede");
        if (paraCifrar) {
            cipher.init(Cipher.ENCRYPT_MODE, key);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, key);
        }
        return cipher;
    }

    public byte[] cifra(byte[] sinCifrar) throws Exception {
        Cipher cipher = obtieneCipher(true);
        byte[] cifrado = cipher.doFinal(sinCifrar);
        return cifrado;
    }

    public byte[] descifra(byte[] cifrado) throws Exception {
        Cipher cipher = obtieneCipher(false);
        byte[] bytes = cipher.doFinal(cifrado);
        return bytes;
    }

    public String cifraString(String sinCifrar) throws Exception {
        byte[] bytes = bytes(sinCifrar);
        byte[] cifrado = cifra(bytes);
        return Base64.encode(cifrado);
    }

    public String descifraString(String cifrado) throws Exception {
        byte[] bytes = Base64.decode(cifrado);
        byte[] data = descifra(bytes);
        return str(data);
    }

    public static String cifrar(String sinCifrar, String defaultVal) {
        try {
            Log.d("cifrando...");
            return CIFRAR.cifraString(sinCifrar);
        } catch (Exception e) {
            Log.e(e);
            return defaultVal;
        }
    }

    /**
     * Any failure, such as bad Base64 or bad padding from a different key, is logged and
     * defaultVal is returned. Callers therefore cannot tell a failure apart from a result equal to
     * the default.
     */
    public static String descifrar(String cifrado, String defaultVal) {
        try {
            Log.d("descifrando='"+cifrado+"'");
            return CIFRAR.descifraString(cifrado);
        } catch (Exception e) {
            Log.e(e);
            return defaultVal;
        }
    }

    public static void main(String... args) throws Exception {

        String[] textos = {
                "02:00:00:00:00:01,b,"
        };
        for (String texto : textos) {
            texto = cifrar(texto, texto);
            System.out.println(texto);
            texto = descifrar(texto, texto);
            System.out.println(texto);
            System.out.println("--");
        }
    }

}
