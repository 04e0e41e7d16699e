/*
 * Stand-in for the maker's JNI crypto library mellano.seccry (SUM's password encryption), which
 * no registry serves: its failure.
 */
package mellano.seccry.jni;

public class SecCryptExc extends Exception {

	public SecCryptExc(String message) {
		super(message);
	}
}
