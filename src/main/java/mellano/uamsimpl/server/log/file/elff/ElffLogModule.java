/*
 * Sets up ELFF file logging as a module: init reads the directory, file prefix, extension and size
 * limit from the module configuration, builds the field layout from the same configuration, and
 * hands a new ElffFileWriter and an "ELFF" formatter factory to a fresh ElffLogService. getService
 * returns that service only after init has succeeded; it is null before, after a failed init and
 * after terminate.
 */
package mellano.uamsimpl.server.log.file.elff;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.log.LogFormatterFactoryImpl;
import mellano.uamsimpl.server.log.WriterLogService;
import mellano.uamsimpl.shared.module.UamsEnvironmentLoader;

public class ElffLogModule extends UamsAbstractModule implements UamsModule {

	public static final String PN_AUDIT_DIR_NAME           = "dir.name";
	public static final String PN_AUDIT_FILE_NAME          = "file.name";
	public static final String PN_AUDIT_FILE_EXT           = "file.extension";
	public static final String PN_AUDIT_FILE_MAX_SIZE      = "file.maxSize";
  
	/** Environment property - audit relative path*/
	public static final String DEFAULT_AUDIT_DIR_NAME      = "mellano.system.home";

	public static final int    DEFAULT_AUDIT_FILE_MAX_SIZE = 1024;

  protected UamsEnvironmentLoader env          = null;      
	protected ElffLogService        service      = null;
  
	public ElffLogModule() {
		super();
	}

	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * Any failure, including a missing file name or extension, is printed and rethrown as a
	 * UamsOperationException, and no service is handed out.
	 */
	public void init(UamsModuleManagmentContext context, UamsConfigProperties config) throws UamsOperationException {
		service = new ElffLogService();
    
		try {
			String dirName    = config.getString( PN_AUDIT_DIR_NAME, null );
			if ( dirName == null ) {
				// The environment lookup is needed only when dir.name is not set; the home
				// directory from system properties then serves as the log directory.
				env = (UamsEnvironmentLoader)context.lookup("system.properties");
				dirName = env.getProperty(DEFAULT_AUDIT_DIR_NAME, "");
				if ( !dirName.equals("") && !dirName.endsWith("/") && !dirName.endsWith("\\") ) dirName = dirName + "/";
			} 
			String fileName = config.getString(PN_AUDIT_FILE_NAME, null);
			if ( fileName == null ) throw new UamsOperationException("Not configured: " + PN_AUDIT_FILE_NAME);

			String fileExt  = config.getString(PN_AUDIT_FILE_EXT, null);
			if ( fileExt == null ) throw new UamsOperationException("Not configured: " + PN_AUDIT_FILE_EXT);

			// The configured size is in kilobytes, so the default of 1024 gives 1024 * 1024 =
			// 1048576 bytes per log file. The value is widened to long before multiplying, so
			// large settings cannot overflow int.
			long fileMaxSize  = ((long)config.getInt(PN_AUDIT_FILE_MAX_SIZE, DEFAULT_AUDIT_FILE_MAX_SIZE)) * 1024;
      
			ElffLogStorageConfig elffLogStorageConfig  = new ElffLogStorageConfig(config);      

			// The writer's constructor opens or creates the first log file at once, so an unusable
			// directory or file makes init fail here.
			service.init( 
        new ElffFileWriter  ( dirName, fileName, fileMaxSize, fileExt, (ElffEntryInfo[]) elffLogStorageConfig.getStorageFields()),
        new LogFormatterFactoryImpl("ELFF", elffLogStorageConfig.getPosToAttrMap()),
        null);
		} catch (Exception e) {
			e.printStackTrace();
			service = null;
			// UamsOperationException passes through unchanged; any other exception is wrapped
			// using its toString text.
			if ( e instanceof UamsOperationException ) throw (UamsOperationException)e;
			throw new UamsOperationException(e.toString());
		}
	}

	public void terminate() throws UamsOperationException {
		// Dropping the reference makes getService return null until init runs again.
		service = null;
	}

	public UamsService getService() {
		return service;
	}
  
  public class ElffLogService extends WriterLogService {
  }
  
}
