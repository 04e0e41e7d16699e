package mellano.uamsimpl.shared.module;

import mellano.uams.UamsVerificationException;

/**
 * Checks a module class before the module manager loads it.
 */
public interface UamsPrimaryVerification {

	public void verify(String identifier) throws UamsVerificationException;
}
