/*
 * Startup callback that runs one object export per start: each call builds a fresh
 * UamsObjectsExporterHelper and passes it the callback properties and module configuration,
 * letting its failures propagate.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;

public class UamsObjectsExporter implements UamsStartupCallback {

    public void onStartup(UamsProperties props, UamsConfigProperties uamsconfig)
            throws UamsOperationException, UamsSecurityException {
        UamsObjectsExporterHelper exporter = new UamsObjectsExporterHelper();
        exporter.exportUamsObjects(props, uamsconfig);
    }
}
