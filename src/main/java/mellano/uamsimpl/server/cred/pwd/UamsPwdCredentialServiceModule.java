/*
 * Provides a password credential service that checks input lengths and blank passwords, wraps
 * passwords in password credentials and forwards every change to a credential service found by
 * name. init reads the name under the cred.service key, looks the service up in the module context
 * and only then builds the inner service object that getService hands out. Both change methods
 * check lengths first, then that the module is active, then delegate; terminate drops both
 * references, so getService returns null before init and after terminate.
 */
package mellano.uamsimpl.server.cred.pwd;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.cred.UamsCredentialService;
import mellano.uams.cred.UamsPasswordCredentialService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.FieldLengthValidator;

/**
 * Password Credential Service UAMS Module.
 */

public class UamsPwdCredentialServiceModule extends UamsAbstractModule
{
  public static final String PN_CRED_SERVICE = "cred.service";

  /**
   * Built by init after the lookup succeeds, so a failed lookup leaves it null.
   */
  protected UamsService service = null;
  /**
   * Delegate that receives every credential change from the inner service.
   */
  protected UamsCredentialService credService = null;

  protected class PwdCredentialService implements UamsPasswordCredentialService
  {
    /**
     * Order of checks: lengths of userId and both passwords, the session id when it is a String,
     * then activity, then credential creation, which repeats the length check and rejects null or
     * blank passwords. For example, a newPassword of "   " passes the length check but fails at
     * the second createPasswordCredential call with "Empty password", before the delegate is
     * called.
     */
    public void changePassword( Object sessionId, 
                                String userId,
                                String oldPassword,
                                String newPassword
                              ) 
      throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
      // checks if userId is too long
      if (FieldLengthValidator.checkStrMaxLen(userId))
      {
        throw new UamsVerificationException("User Id string is too long.");
      }
      
      // checks if oldPassword is too long
      if (FieldLengthValidator.checkStrMaxLen(oldPassword))
      {
        throw new UamsVerificationException("Old Password string is too long.");
      }
      
      // checks if newPassword is too long
      if (FieldLengthValidator.checkStrMaxLen(newPassword))
      {
        throw new UamsVerificationException("New Password string is too long.");
      }
            
      // checks if session is too long
      if (sessionId instanceof String)
      {
        // Session ids of any type other than String skip this length check.
        if (FieldLengthValidator.checkStrMaxLen((String)sessionId))
        {
            throw new UamsVerificationException("Session string is too long.");
        }
      }  
        
      // Activity is checked after validation, so too-long input on an inactive module is reported
      // as a verification error, not as not-active.
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }

      UamsCredential oldCred = createPasswordCredential( sessionId, oldPassword );
      UamsCredential newCred = createPasswordCredential( sessionId, newPassword );


      // This class does not compare the old password with a stored one; the delegate receives both
      // credentials.
      credService.changeCredentials( sessionId, userId, oldCred, newCred );
    }
    
    /**
     * Unlike changePassword, the credentials themselves are not length-checked or tested for
     * emptiness here; only userId and a String session id are checked before the activity test.
     */
    public void changeCredentials( Object sessionId,
                                   String userId,
                                   UamsCredential oldCred,
                                   UamsCredential newCred
                                 )
      throws UamsSecurityException, UamsNotFoundException, UamsVerificationException, UamsOperationException
    {
      // checks if userId is too long
      if (FieldLengthValidator.checkStrMaxLen(userId))
      {
        throw new UamsVerificationException("User Id string is too long.");
      }
      
      // checks if session is too long
      if (sessionId instanceof String)
      {
        if (FieldLengthValidator.checkStrMaxLen((String)sessionId))
        {
            throw new UamsVerificationException("Session string is too long.");
        }   
      }
      

        
      if (isActive() == false)
      {
        throw new UamsNotActiveException();
      }

      credService.changeCredentials( sessionId, userId, oldCred, newCred );
    }

    /**
     * Gives false when either password fails the length or blank rules, for example a password2 of
     * "  "; security and operation exceptions from credential creation still propagate instead of
     * turning into false.
     */
    public boolean validatePassword( Object sessionId, 
                                     String userId, 
                                     String password1, 
                                     String password2 
                                   )
      throws UamsSecurityException, UamsNotFoundException, UamsOperationException
    {
      // Both passwords must make credentials; the old one and the password policy are checked
      // when the password is changed.
      try {
        createPasswordCredential( sessionId, password1 );
        createPasswordCredential( sessionId, password2 );
      }
      catch (UamsVerificationException e)
      {
        return false;
      }
      return true;
    }

    /**
     * The trim applies only to the emptiness test; the stored credential keeps the password
     * exactly as passed, so " pw " is stored with its spaces.
     */
    public UamsCredential createPasswordCredential( Object sessionId, 
                                                    String password 
                                                  )
      throws UamsSecurityException, UamsVerificationException, UamsOperationException
    {
        // checks if password is too long
      if (FieldLengthValidator.checkStrMaxLen(password))
      {
        throw new UamsVerificationException("Password string is too long.");
      }
      
      // checks if session is too long
      if (sessionId instanceof String)
      {
        if (FieldLengthValidator.checkStrMaxLen((String)sessionId))
        {
            throw new UamsVerificationException("Session string is too long.");
        }
      }  
        
      // Rejects null as well as strings made only of whitespace.
      if (( password == null ) || (password.trim().equals("")))
      {
        throw new UamsVerificationException( "Empty password" );
      }
      return new UamsPasswordCredential( password );
    }
    
    /**
     * Applies the same length, session and blank checks as the two-argument overload, then stores
     * the given expiration with the password.
     */
    public UamsCredential createPasswordCredential( Object sessionId, 
                                                    String password,
                                                    long expiration
                                                  )
      throws UamsSecurityException, UamsVerificationException, UamsOperationException
    {
    	// checks if password is too long
      if (FieldLengthValidator.checkStrMaxLen(password))
      {
        throw new UamsVerificationException("Password string is too long.");
      }
      
      // checks if session is too long
      if (sessionId instanceof String)
      {
        if (FieldLengthValidator.checkStrMaxLen((String)sessionId))
        {
            throw new UamsVerificationException("Session string is too long.");
        }
      }  
        
      if (( password == null ) || (password.trim().equals("")))
      {
        throw new UamsVerificationException( "Empty password" );
      }
      return new UamsPasswordCredential( password, expiration );
    }
  }

  /**
   * Unlike the other modules in this package, this init makes no superclass init call.
   */
  public void init( UamsModuleManagmentContext ctx, 
                    UamsConfigProperties config 
                  ) 
    throws UamsOperationException
  {
    String name = config.getString( PN_CRED_SERVICE, null );
    if ( name == null )
    {
      throw new UamsConfigurationException( "Credential service " 
                                            + PN_CRED_SERVICE 
                                            + " not configured." );
    }

    // A name that does not resolve gives a configuration exception, and the service is not built.
    credService = (UamsCredentialService) ctx.lookup( name );
    if ( credService == null )
    {
      throw new UamsConfigurationException( "Credential service " 
                                            + name
                                            + " was not found." );
    }

    // Created last, so a module whose lookup failed has no service to hand out.
    service = createService();
  }

  public void terminate() 
    throws UamsOperationException
  {
    service = null;
    // Clearing the delegate after the service drops both references held by this module.
    credService = null;
  }

  public UamsService getService()
  {
    return service;
  }

  protected UamsService createService()
  {
    return new PwdCredentialService();
  }

  public UamsModuleDescriptor introduce()
  {
    return null;
  }

}
