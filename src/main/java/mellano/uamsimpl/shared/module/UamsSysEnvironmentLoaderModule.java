package mellano.uamsimpl.shared.module;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.StringParseHelper;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.File;

/**
 * One of UAMS default Modules. This module reads JVM environment variables.
 */
public final class UamsSysEnvironmentLoaderModule extends UamsAbstractModule {
    
  public static final String MODULE_NAME = "system.environment";
  private MyUamsEnvironmentLoader service;

  private static boolean isInstance = false;
  
  private String uamsHome;
  String uamsRoot;
  

  // CONSTRUCTOR ///////////////////////////////////////////////////
  
  public UamsSysEnvironmentLoaderModule() throws UamsSecurityException { // constructor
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
    uamsHome = System.getProperty("mellano.security.home");
    if (uamsHome == null)
        uamsHome = System.getProperty("mellano.system.home", "");
    if (uamsHome.trim().equals(""))
        uamsHome = new File("").getAbsolutePath();
    uamsHome = UamsModuleManagmentServiceImpl.validatePropertiesFile(uamsHome, "mellano.system.home or mellano.security.home ");
    // code that reads the JVM property mellano.system.home gets the same home
    if (System.getProperty("mellano.system.home") == null)
        System.setProperty("mellano.system.home", uamsHome);
    uamsRoot = System.getProperty("mellano.security.root");
    if (uamsRoot != null && uamsRoot.trim().length() > 0)
        uamsRoot = UamsModuleManagmentServiceImpl.validatePropertiesFile(uamsRoot, "mellano.security.root ");
    service = new MyUamsEnvironmentLoader();
  } // init

  // terminate /////////////////////////////////////////////////////
  /**
  * Terminates the module.
  */               
  public void terminate() throws UamsOperationException {
    service = null;
  
  } // terminate
  
  // getService /////////////////////////////////////////////////////
  /**
  * Returns an instance of internal module service
  */                                     
  public UamsService getService() {
    return service; 
  } // getService
  
  // INNER INTERFACE ///////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  /**
  * Implementation of service interface.
  */           
  private class MyUamsEnvironmentLoader implements UamsEnvironmentLoader, UamsService
  {
    protected MyUamsEnvironmentLoader()
    {
    }
        
    // getProperty ////////////////////////////////////////////////////
    /** 
     * Gets the required JVM system property. The home and root properties
     * return the values resolved during initiation.
     */                               
    public String getProperty(String name)
    {
        if (name.equals("mellano.security.home") || name.equals("mellano.system.home"))
            return uamsHome;
        if (name.equals("mellano.security.root"))
            return uamsRoot;
        else
            return StringParseHelper.safeTrim(System.getProperty(name));
    } // getProperty
    
    // getProperty ////////////////////////////////////////////////////
    /** 
     * Gets the required system property.
     * @param name the name of the property
     * @param default_value the default value of the property to be used if the required one wasn't set
     */                               
    public String getProperty(String name, String default_value)
    {
        if (name.equals("mellano.security.home") || name.equals("mellano.system.home"))
            {
                if (uamsHome != null)
                    return uamsHome;
                else
                    return default_value;
            }
        if (name.equals("mellano.security.root"))
        {
            if (uamsRoot != null)
                return uamsRoot;
            else
                return default_value;
        }
        else
            return StringParseHelper.safeTrim(System.getProperty(name, default_value));
    } // getProperty  
    
    /**
     * Returns the value of an Integer property.
     * 
     * @param name the name of the property
     * @param defaultValue the default value of the property to be used if the required one wasn't set
     * @return the Integer value of the property
     */
    public int getPropertyInt(String name, int defaultValue)
    {
      String valueString = null;
      int result = defaultValue;
      valueString = StringParseHelper.safeTrim(System.getProperty(name));
      if (valueString != null) {
        try {
          result = Integer.parseInt(valueString); // Convert string to integer
        } catch (NumberFormatException e) {
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SYSTEM,
        		  "Key: '"
                  + name
                  + "' ERROR: Unable to parse to integer value: '"
                  + valueString
                  + "'"
                  + UamsException.getNestedMessage(e));
          result = defaultValue;  // Use local default value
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
    {
      String valueString = null;
      valueString = StringParseHelper.safeTrim(System.getProperty(name));
      if (valueString == null) { // Key was not specified.
        return defaultValue;
      }
      for (int i = 0; i < trueStringValues.length; i++) {
        if (trueStringValues[i].equalsIgnoreCase(valueString)) {
          return true;
        }
      }
      return false;
    }
    
  } // MyUamsEnvironmentLoader

  /////////////////////////////////////////////////////////////////////////////////

  
}
