/*
 * Startup callback that hands the whole startup context and configuration to
 * UamsObjectsImporterHelper, which does the object import; this class keeps no state of its own.
 */
package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.obj.generator.UamsObjectsImporterHelper;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;

public class UamsObjectGenCtorStartup implements UamsStartupCallback {
    
    public UamsObjectGenCtorStartup() {
        super();
    }

    /*
     * (non-Javadoc)
     *
     * @see mellano.uamsimpl.shared.startup.UamsStartupCallback#onStartup(mellano.uams.UamsProperties, mellano.uams.module.UamsConfigProperties)
     */
    public void onStartup(UamsProperties context, UamsConfigProperties prop)
        throws UamsOperationException, UamsSecurityException {

        // A new helper is built on each call, and nothing is caught here, so any exception it
        // throws reaches the caller unchanged.
        new UamsObjectsImporterHelper().importUamsObjects(context, prop);
    }
}
