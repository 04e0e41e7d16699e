package mellano.uamsimpl.crypto;

/**
 * Loaded by name before the ticket ciphers are created, so that the crypto system is
 * present. The JCE of the JDK needs no set-up, so loading it is all there is to do.
 */
public final class CryptoSystem {

	private CryptoSystem() {
	}
}
