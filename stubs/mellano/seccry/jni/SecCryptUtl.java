/*
 * Stand-in for the maker's JNI crypto library mellano.seccry, which no registry serves: SUM's
 * triple-DES encryption of a password, here with the JDK's DESede (ECB, PKCS5 padding) under the
 * key given as the JVM property mellano.seccry.key (at least 24 characters); the result is the
 * cipher text in upper-case hex.
 */
package mellano.seccry.jni;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class SecCryptUtl {

	public static String JSec3DesCryptApi(String text) throws SecCryptExc {
		String key = System.getProperty("mellano.seccry.key");
		if (key == null)
			throw new SecCryptExc("No triple-DES key: set mellano.seccry.key.");
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DESede")
					.generateSecret(new DESedeKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			return HexFormat.of().withUpperCase().formatHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new SecCryptExc(e.toString());
		}
	}
}
