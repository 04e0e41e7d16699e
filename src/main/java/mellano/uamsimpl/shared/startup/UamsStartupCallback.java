/*
 * A hook run by UamsStartupModule during activation, which creates each implementation by
 * reflection. Each one therefore needs an accessible no-argument constructor.
 */
package mellano.uamsimpl.shared.startup;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;

public interface UamsStartupCallback
{
	public void onStartup(UamsProperties uamsServices, UamsConfigProperties props) throws UamsOperationException, UamsSecurityException;
}
