package mellano.uamsimpl.crypto;

import javax.crypto.Cipher;

/**
 * Adjusts a cipher of the crypto system before it is initialised. The ciphers of the JDK
 * need no adjustment.
 */
public final class CipherFitter {

	private CipherFitter() {
	}

	public static void fit(Cipher cipher) {
	}
}
