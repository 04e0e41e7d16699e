/*
 * Builds access-control environment objects at startup from an XML input file in the directory
 * named by the mellano.system.home system property. onStartup calls init first to read the
 * services and settings, opens a log file, parses the input with EnvXmlParser and hands the
 * document to an ACMObjectGenerator. The log writer is static, so the generator writes to the same
 * log through writeLogMessage during a run.
 */
package mellano.uamsx.acm.tools.envgenerator;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.w3c.dom.Document;

public class ACMConfigEnvStartupModule implements UamsStartupCallback {

	/**
	 * Config keys; PN_DATA_MANAGER and PN_OBJECT_FACTORY are not read here, because init looks the
	 * services up under fixed names.
	 */
	public static final String PN_DATA_MANAGER = "data.manager";
	public static final String PN_OBJECT_FACTORY = "object.factory";
	public static final String PN_TO_DELETE_FIRST = "delete.first";
	public static final String PN_UPDATE_MODE = "update.mode";
	public static final String PN_INPUT_FILE_NAME = "input.file.name";
	public static final String DEFAULT_INPUT_FILE_NAME = "input.xml";

	public static final boolean DEFAULT_TO_DELETE_FIRST = true;
	public static final boolean DEFAULT_UPDATE_MODE = true;

	protected UamsDataManager m_dataManager;
	protected UamsObjectFactory m_factory;
	protected UamsConfigProperties m_props = null;
	protected Object m_caller = null;
	protected boolean m_deleteFirst = false;
	protected boolean m_updateMode = false;
	private String m_input_file=null;

	protected static FileWriter m_logWriter=null;
	
	protected final String ADMOCS_SYSTEM_HOME_PROPERTY = "mellano.system.home"; 
	
	private static final String TEMPLATE_FILE = "envsTemplate.xml";		

	/**
	 * Throws UamsConfigurationException unless both services are in props; an empty config falls
	 * back to delete first, update mode on and input.xml.
	 */
	public void init(UamsProperties props, UamsConfigProperties configProps) throws UamsOperationException {
		m_dataManager = (UamsDataManager) props.get("UamsDataManager");
		if (m_dataManager == null)
			throw new UamsConfigurationException("User manager " + "UamsDataManager" + " not found.");

		m_factory = (UamsObjectFactory) props.get("UamsObjectFactory");

		if (m_factory == null)
			throw new UamsConfigurationException("Object factory " + "UamsObjectFactory" + " not found.");

		m_deleteFirst = configProps.getBoolean(PN_TO_DELETE_FIRST, DEFAULT_TO_DELETE_FIRST);
		m_updateMode = configProps.getBoolean(PN_UPDATE_MODE, DEFAULT_UPDATE_MODE);
		m_input_file = configProps.getString(PN_INPUT_FILE_NAME, DEFAULT_INPUT_FILE_NAME);
		
	}

	public void terminate() throws UamsOperationException {
	}

	public void onStartup(UamsProperties props, UamsConfigProperties configProps)
			throws UamsOperationException, UamsSecurityException {
		init(props, configProps);

		// With home /opt/h (a slash is appended only if missing) this gives template
		// /opt/h/envsTemplate.xml, output /opt/h/output<current millis>.xml, log
		// /opt/h/uams_env_generator.log and, by default, input /opt/h/input.xml.
		String input_file = System.getProperty(ADMOCS_SYSTEM_HOME_PROPERTY);
		if(! input_file.endsWith("/"))
			input_file += "/";
			
		String template_file = input_file+TEMPLATE_FILE;
		String target_file = input_file+"output"+System.currentTimeMillis()+".xml";
		File fp = new File(input_file+"uams_env_generator.log");
		input_file+=m_input_file;

		try{
			// A log file that cannot be opened only prints a stack trace, and startup goes on.
			m_logWriter = new FileWriter(fp);
			writeLogMessage("UAMS ACM Object Generator Log File"+
							"\n-------------------------------------\n");
		}catch(IOException e){
			e.printStackTrace();
		}
		writeLogMessage("input path: "+input_file+"\n"+
						"template file: "+template_file);
		
		EnvXmlParser xmlParser=new EnvXmlParser(input_file, template_file, target_file);
		try{
			// A home without the input file generates nothing and keeps starting.
			if(! new File(input_file).exists()){
				writeLogMessage("Input file not found, no objects generated: "+input_file);
				return;
			}
			Document input_doc = xmlParser.init();
			ACMObjectGenerator generator=new ACMObjectGenerator();
			generator.init(m_dataManager, m_caller, null, m_deleteFirst); 
			generator.setUpdateMode(m_updateMode);
			generator.generateObjects(input_doc);
		}catch(Exception ex){
			ex.printStackTrace();
			System.out.println("Environment construction failed");
			writeLogMessage("Environment construction failed: "+ex);
			throw new UamsConfigurationException("Environment construction failed: "+ex);
		}finally{
			// Also runs on the early return for a missing input file, so the log is closed on
			// every exit from the try.
			try{
				if(m_logWriter != null)
					m_logWriter.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * Static, so the generator can log without a reference to this module. Silently drops the
	 * message when no writer is open, and appends a newline to each message.
	 */
	public static void writeLogMessage(String cause){
		if(m_logWriter == null )
			return;
		try{
			m_logWriter.write(cause+"\n");
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public static void main(String args[]) throws UamsSecurityException, UamsNotFoundException{
		UamsDataManager _dataManager= (UamsDataManager) UamsSystem.getService(null, "UamsDataManager");
	}
	
}
