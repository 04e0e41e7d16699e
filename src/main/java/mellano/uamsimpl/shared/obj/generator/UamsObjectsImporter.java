package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;

/**
 * Startup callback that runs the object import when the module starts.
 */
public class UamsObjectsImporter implements UamsStartupCallback {

    /**
     * imports UAMS Objects via UamsObjectsImporterHelper.
     * called by UAMS on system startup via the startup callback.
     *
     * @param props the properties passed by UAMS to the startup callback.
     * @param uamsconfig the module configuration properties
     * @throws mellano.uams.UamsOperationException,
     *          mellano.uams.UamsSecurityException
     */

    public void onStartup(UamsProperties props, UamsConfigProperties uamsconfig) throws UamsOperationException, UamsSecurityException {
        // A new helper per startup, so no state is carried between runs.
        UamsObjectsImporterHelper importer = new UamsObjectsImporterHelper();
        importer.importUamsObjects(props, uamsconfig);
    }
}
