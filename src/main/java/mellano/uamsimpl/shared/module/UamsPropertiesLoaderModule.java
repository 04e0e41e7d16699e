package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.StringParseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/** One of UAMS basic Modules. This module reads uams.properties file
*   and stores its content for future use. Call paths a searched as follows:
*   1. mellano.system.home  (from JVM properties)
*   2. mellano.security.home (from JVM properties)
*/
public class UamsPropertiesLoaderModule extends UamsAbstractModule {

  private static boolean isInstance = false;
  private Properties m_properties = null; // properties object. Filled with the configuration file contents, if any.

  public static final String UAMS_INI_FILE = "uams.properties"; // configuration file name for uams
  public static final String MODULE_NAME = "uams.properties.loader"; // module name. Used by other modules to get access to this module.
  
  // modules
  private UamsEnvironmentLoader env = null;
  private UamsPrimaryLogger logger = null;
  
  private MyUamsEnvironmentLoader loader = null;
  
  private String sys_path = "";
  private String sec_path = "";
  
  public static final String PASS_SUF1 = "pwd";  // mark a property for logger not to show its value
  public static final String PASS_SUF2 = "pass"; // mark a property for logger not to show its value
  
                      
  // CONSTRUCTOR ///////////////////////////////////////////////////
  /** 
  * Class constructor. Only one instance may be created.
  */
  public UamsPropertiesLoaderModule() throws UamsSecurityException { // constructor
    if (isInstance) throw new UamsSecurityException();
    
    m_name = MODULE_NAME;
    isInstance = true;
  }

  // introduce /////////////////////////////////////////////////////
  /**
  * Returns a descriptor describing this module.
  */               
  public UamsModuleDescriptor introduce() {
    return null;
  }
  
  // init //////////////////////////////////////////////////////////
  /**
  * Initiates the module.
  */               
  public void init(UamsModuleManagmentContext context, UamsConfigProperties props)
    throws UamsOperationException {
    // get environment loader
    env = (UamsEnvironmentLoader) ((UamsModule) props.getObject(UamsSysEnvironmentLoaderModule.MODULE_NAME,null)).getService();
    if (env==null) throw new UamsOperationException("Failed to obtain environment loader module.");
    // get logger
    logger = (UamsPrimaryLogger) ((UamsModule) props.getObject("uams.primary.logger",null)).getService();
    if (logger==null) throw new UamsOperationException("Failed to obtain primary logger module.");

    // get all system properties we need
    sys_path = env.getProperty("mellano.system.home", null);
    sec_path = env.getProperty("mellano.security.home", null);
    String ini_file_name = filePath() + UAMS_INI_FILE;
    InputStream fin = null;
    // properties
    m_properties = new Properties();
        
    // building header
    logger.log(MODULE_NAME, "Initiation started");
    // start loading
    logger.log(MODULE_NAME, "Looking for file: "+ini_file_name);
    Properties tmp_prop = new Properties();
    try { // check if file exists, and if not - log it
      fin = new FileInputStream(ini_file_name);
      logger.log(MODULE_NAME,"File "+ini_file_name+" is found.");
    }
    catch (FileNotFoundException fnfe) {
      fin = null;
      logger.log(MODULE_NAME,"Failed to open uams.properties file. Using defaults.");
      logger.log(MODULE_NAME,fnfe.getMessage());
    }
    if (fin!=null) try {
      logger.log(MODULE_NAME, "Loading local properties...");
      tmp_prop.load(fin);
      m_properties.putAll(tmp_prop);
      fin.close();
 
      // log the properties
      Map.Entry entry;
      String key,value;
      StringBuffer log;
      Iterator entry_iterator = m_properties.entrySet().iterator();
      while (entry_iterator.hasNext()) {
        entry = (Map.Entry) entry_iterator.next();
        key = (String) entry.getKey();
        value= (String) entry.getValue();
        
        log = new StringBuffer(value);
        if (key.toLowerCase().endsWith(PASS_SUF1) || key.toLowerCase().endsWith(PASS_SUF2)
            || key.toLowerCase().endsWith("password")) {
          for (int i=0; i< value.length(); i++) log.setCharAt(i, '*');
          logger.log(MODULE_NAME, "Property:\t"+key+"="+log);  
        }
        else logger.log(MODULE_NAME, "Property:\t"+entry.getKey()+"="+entry.getValue());  
      } 

    }
   catch (IOException ioe) {
      try { fin.close(); } catch (IOException cioe) { }
      logger.log(MODULE_NAME,"Couldn't load uams.properties. Using defaults.");
      logger.log(MODULE_NAME,ioe.getMessage());
    }

    // finalize initiation
    loader = new MyUamsEnvironmentLoader();
    logger.log(MODULE_NAME,"Initiated.");  
  } // init


  // filePath //////////////////////////////////////////////////////
  /** 
   * Constructs file path.
   * The path will be constructed in the following order:
   * <br>
   * 1. system properties mellano.system.home<br>
   * 2. system properties mellano.security.home<br>
   * 3. ""
   */                                                                                                      
  protected String filePath() { // filePath
    final String fs="/";
    
    // default path is empty
    File ff;
    // check
    if (sys_path != null && !sys_path.trim().equals("")) {
      sys_path = sys_path.trim();
      if (!sys_path.endsWith(fs)) sys_path += fs; // close the path
      // check that the file exists
      ff = new File(sys_path + UAMS_INI_FILE);
      if (ff.exists()) return sys_path;
    }  
    if (sec_path != null && !sec_path.trim().equals("")) {
      sec_path = sec_path.trim();
      if (!sec_path.endsWith(fs)) sec_path += fs; // close the path
      // check that the file exists
      ff = new File(sec_path + UAMS_INI_FILE);
      if (ff.exists()) return sec_path;
    }

    return "";
  } // filePath
  
  // terminate /////////////////////////////////////////////////////
  /**
  * Terminates the module.
  */               
  public void terminate() throws UamsOperationException {
    m_properties.clear();
    m_properties = null;
    logger.log(MODULE_NAME, "Terminated.");
    logger = null;
    env = null;
  } // terminate
  
  // getService /////////////////////////////////////////////////////
  /**
  * Returns an instance of internal module service
  */                                     
  public UamsService getService() {
  
    return loader; 
  } // getService
  
  // INNER INTERFACE ///////////////////////////////////////////////
  ///////////////////////////////////////////////////////////////////////////////////
  /**
  * Implementation of service interface.
  */           
  private class MyUamsEnvironmentLoader implements UamsEnvironmentLoader, UamsService{
    
    public MyUamsEnvironmentLoader() {
      
    }
        
    // getProperty ////////////////////////////////////////////////////
    /** 
     * Gets the required property. Reads it from the environment of this service first.
     * In case it is not set there, takes it from the loaded properties file.
     */                               
    public String getProperty(String name) throws UamsOperationException {
      String result=env.getProperty(name);
      if (result==null) result= m_properties.getProperty(name);
      return StringParseHelper.safeTrim(result);
    } // getProperty
    
    // getProperty ////////////////////////////////////////////////////
    /** 
     * Gets the required property.
     * @param name the name of the property
     * @param default_value the default value of the property to be used if the required one wasn't set
     */                               
    public String getProperty(String name, String default_value) throws UamsOperationException {
      String result=env.getProperty(name,null);
      if (result==null) result= m_properties.getProperty(name,default_value);
      return StringParseHelper.safeTrim(result);
    } // getProperty
    
    /**
     * Returns the value of an Integer property.
     * 
     * @param name the name of the property
     * @param defaultValue the default value of the property to be used if the required one wasn't set
     * @return the Integer value of the property
     */
    public int getPropertyInt(String name, int defaultValue)
    		throws UamsOperationException {
      String valueString = null;
      int result = defaultValue;
      valueString = StringParseHelper.safeTrim(getProperty(name, null));
      if (valueString != null) {
        try {
          result = Integer.parseInt(valueString);
          // Convert string to integer
        } catch (NumberFormatException e) {
          if (logger != null) {
        	logger.log(MODULE_NAME,UamsException.getNestedMessage(
              "Key: '"
                + name
                + "' ERROR: Unable to parse integer value: '"
                + valueString
                + "'.  Instead, using default value: "
                + defaultValue, e));
          }
          result = defaultValue;
        }
      } else {
        result = defaultValue;
      }
      return result;
    }
    
    /**
     * Returns the value of a Boolean property.
     * 
     * @param name the name of the property
     * @param defaultValue the default value of the property to be used if the required one wasn't set
     * @return the Boolean value of the property
     */
    public boolean getPropertyBoolean(String name, boolean defaultValue)
    		throws UamsOperationException {
      String valueString = null;
      valueString = StringParseHelper.safeTrim(getProperty(name, null));
      if (valueString == null) // Key was not specified.
        return defaultValue;
      for (int i = 0; i < UamsModule.trueStringValues.length; i++) {
        if (trueStringValues[i].equalsIgnoreCase(valueString)) {
          return true;
        }
      }
      return false;
    }    

  } // MyUamsEnvironmentLoader
  ///////////////////////////////////////////////////////////////////////////////////
}
