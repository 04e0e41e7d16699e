/*
 * Loads the error code definitions from an XML location configured under codes.xml, falling back
 * to a path inside the classpath.
 */
package mellano.uamsimpl.shared.startup;

import mellano.uams.UamsErrorCodeResource;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.module.UamsConfigProperties;

import java.io.File;

public class UamsErrorCodeStartup implements UamsStartupCallback {

	public static final String PN_ERR_XML_PATH = "codes.xml";

	public void onStartup(UamsProperties uamsServices,
			UamsConfigProperties props) throws UamsOperationException,
			UamsSecurityException {
		String file_loc=props.getString(PN_ERR_XML_PATH,"resource/mellano/uams/ErrorCodeResource.xml");
		File f = new File(file_loc);
		// A relative path, including the default, is opened as a classpath resource through this
		// class's loader. An absolute path is read directly from the file system.
		if(!f.isAbsolute())
			UamsErrorCodeResource.init((UamsErrorCodeStartup.class.getClassLoader()).getResourceAsStream(file_loc));
		else
			UamsErrorCodeResource.init(f);
	}

}
