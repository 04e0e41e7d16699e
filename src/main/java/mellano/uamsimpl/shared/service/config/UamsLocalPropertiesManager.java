/*
 * Declares reads and changes of a local property store, each taking a session object first; all
 * methods may throw UamsSecurityException and UamsOperationException, and set and remove also
 * UamsIllegalArgumentException.
 */
package mellano.uamsimpl.shared.service.config;

import java.util.Hashtable;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;

/**
 * Reads and changes the local uams.properties.
 */
public interface UamsLocalPropertiesManager extends UamsService {

	public String get(Object session, String key, String defaultValue)
		throws UamsSecurityException, UamsOperationException;

	public void set(Object session, String key, String value)
		throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException;

	public void remove(Object session, String key)
		throws UamsSecurityException, UamsIllegalArgumentException, UamsOperationException;

	public Hashtable getEntries(Object session) throws UamsSecurityException, UamsOperationException;

	/**
	 * Since Hashtable rejects null keys and values, every entry given here is non-null.
	 */
	public void putAll(Object session, Hashtable toSet) throws UamsSecurityException, UamsOperationException;

	public void removeAll(Object session) throws UamsSecurityException, UamsOperationException;
}
