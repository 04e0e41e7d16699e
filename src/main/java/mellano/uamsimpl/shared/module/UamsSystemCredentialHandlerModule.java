/*
 * Provides a module whose service checks the system credential. init takes the environment loader,
 * primary logger and storage services from the config properties, then builds the handler that
 * getService returns. The first password credential given to checkSystemCredential becomes the
 * system credential. The keyword "none" swaps it for a generated password and sets a flag; any
 * other password is checked against a digest record in storage, which is created on first run.
 * Later calls compare against the adopted credential, and getSystemCredential and isNonePassword
 * expose that shared state to package code.
 */
package mellano.uamsimpl.shared.module;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsUtils;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModule;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.credentials.DigestCredential;

/*
* Configurable module which creates System Credential handler.  
*/

/** One of UAMS default Modules. This module provides system credential handler.
*/
public class UamsSystemCredentialHandlerModule extends UamsAbstractModule
{
  /**
   * Shared by all instances; the constructor throws UamsSecurityException once any instance has
   * been built.
   */
  private static boolean isInstance = false;
  /**
   * Compared after trimming and lowercasing, so " NONE " matches as well.
   */
  public static final String NO_PASSWORD = "none";
  public static final String UAMS_SYSCRED_NAME = "uams.syscred";
  public static final String MODULE_NAME = "uams.syscred.handler";
  
  /**
   * Stays null until a first check succeeds; it is set back to null after a failed storage check
   * so the next call repeats the first-time path.
   */
  private UamsPasswordCredential syscred = null; 
  private UamsService handler = null; // handler
  
  private UamsPrimaryLogger logger = null; // primary logger
  private UamsEnvironmentLoader env = null; // environment
  private UamsObjectManager storage = null;
  /**
   * Set to true only when the system credential was given as the "none" keyword.
   */
  private boolean nonePassword = false;
  
  public UamsSystemCredentialHandlerModule() throws UamsSecurityException { // constructor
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
    // get storage
    storage = (UamsObjectManager) ((UamsModule) props.getObject(UamsModuleManagmentServiceImpl.BASE_MODULES_NAME[UamsModuleManagmentServiceImpl.STORAGE_BASE_MODULE],null)).getService();
    // Storage is found by the base-module name table entry at the storage module index.
    if (storage==null) throw new UamsOperationException("Failed to obtain module management storage module.");
    // finalize initiation
    handler = new MyUamsSystemCredentialHandler();
    logger.log(getName(), "Initiated.");  
  } // init


  // terminate /////////////////////////////////////////////////////
  /**
  * Terminates the module.
  */               
  public void terminate() throws UamsOperationException {
  
    logger.log(getName(), "Terminated.");
    
    handler = null;
    logger = null;  
  } // terminate
  
  // getService /////////////////////////////////////////////////////
  /**
  * Returns an instance of internal module service
  */                                     
  public UamsService getService() {
  
    return handler; 
  } // getService
  
  UamsPasswordCredential getSystemCredential()
  {
    return syscred;
  }
  
  boolean isNonePassword()
  {
    return nonePassword;
  }
  
  // INNER INTERFACE ///////////////////////////////////////////////
  /////////////////////////////////////////////////////////////////////////////////
  /**
  * Implementation of service interface.
  */           
  private class MyUamsSystemCredentialHandler implements UamsSystemCredentialHandler, UamsService
  {
    
    public MyUamsSystemCredentialHandler() {
      
    }
    
    // checkSystemCredential ////////////////////////////////////////////////        
    public int checkSystemCredential(UamsCredential syscred2) {
      if (syscred2==null) return REJECTED;
      // First-call path: the incoming credential is adopted before it has been verified.
      if (syscred == null)
      {
        // the first credential checked becomes the system credential
        if (syscred2 instanceof UamsPasswordCredential == false)
          return REJECTED;
        syscred = (UamsPasswordCredential) syscred2;
        String password = syscred.getPassword();
        // Null, empty or whitespace-only passwords return REJECTED.
        if (password == null || password.trim().length() == 0)
          return REJECTED;
        else
        {
          nonePassword = false;
          try
          {
            int result = 0;
            if (password.trim().toLowerCase().equals(NO_PASSWORD))
            {
              nonePassword = true;
              // The keyword is swapped for a generated password, and result stays 0. Later calls
              // are therefore checked against that generated value.
              syscred = new UamsPasswordCredential(UamsUtils.generatePassword(13), 0);
            }
            else
              result = checkStorageCredential();
            // A nonzero result means the check failed, so the adopted credential is dropped and
            // the failing result is returned.
            if (result != 0)
              syscred = null;
            return result;
          }
          catch(UamsException ue)
          {
            // Storage errors are not turned into a rejection; they become an InternalError that
            // carries the nested message.
            throw new InternalError(UamsException.getNestedMessage("Failed to access system storage: ", ue));
          }
        }
      }
      else
        return syscred.check(syscred2);
    } // checkSystemCredential
    
    private int checkStorageCredential() throws UamsException
    {
      UamsUser user = null;
      try
      {
        // Looks up the stored system user under the fixed UAMS_SYSCRED_NAME key.
        user = (UamsUser)storage.getObject(null, UAMS_SYSCRED_NAME);
      }
      catch(UamsNotFoundException unfe)
      {
        // no stored system user yet: store the given credential
        user = new UamsUserImpl(UAMS_SYSCRED_NAME);
        // First run: a digest of the given password is stored. The check at the end then compares
        // that digest with the same credential; for example, a first password "abc" is stored and
        // then checked against "abc".
        user.setCredentials(new DigestCredential(syscred.getPassword(), 0));
        storage.addObject(null, user);
      }
      // Returns the check result unchanged; checkSystemCredential treats 0 as success and keeps
      // syscred.
      return user.getCredentials().check(syscred);
    }
  } // MyUamsSystemCredentialHandler
  ///////////////////////////////////////////////////////////////////////////////////
}
