/*
 * Plugs in a password-policy service whose user lookup first turns a ticket into its principal
 * name, then fetches the user object from a user manager. init runs the superclass init, then
 * resolves a ticket helper and a user manager by the names configured under two keys, and throws a
 * configuration exception when a name is absent or does not resolve. The inner service made by
 * createService reads both outer fields directly, so getUser relies on a completed init, and
 * terminate sets both fields back to null.
 */
package mellano.uamsimpl.server.cred.pwd;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * Password Policy Extender Module implementation. User is extracted from
 * the user manager directly.
 */
public class PasswordPolicyExtenderModule extends UamsPasswordPolicyServiceModule
{
  /**
   * Config key whose value is the name looked up in the management context to get the ticket
   * helper.
   */
  protected static final String PN_TICKET_HELPER            = "ticket.helper";
  protected static final String PN_USER_MANAGER             = "user.manager";
  
  /**
   * Set by init and cleared by terminate; getUser uses it to detect tickets and map them to
   * principal names.
   */
  protected UamsTicketHelper    m_tktHlper                  = null;
  protected UamsObjectManager  m_userManager                = null;

  public void init( UamsModuleManagmentContext mgmtCtx, 
                    UamsConfigProperties config 
                  ) throws UamsOperationException
  {
    // Superclass init runs first, so if it throws, neither lookup below is attempted.
    super.init( mgmtCtx, config );

    String name = config.getString( PN_TICKET_HELPER, null );
    if ( name == null )
    {
      throw new UamsConfigurationException( 
        "Service " + PN_TICKET_HELPER + " was not configured." );
    }
    
    // A null lookup result becomes a configuration error here, so init completes only with a
    // resolved helper.
    m_tktHlper = (UamsTicketHelper) mgmtCtx.lookup( name );
    if ( m_tktHlper == null )
    {
      throw new UamsConfigurationException( 
        "Service " + name + " was not found." );        
    }
    
    name = config.getString( PN_USER_MANAGER, null );
    if ( name == null )
    {
      throw new UamsConfigurationException( 
        "Service " + PN_USER_MANAGER + " was not configured." );
    }
    
    m_userManager = 
      (UamsObjectManager) mgmtCtx.lookup( name );
    if ( m_userManager == null )
    {
      throw new UamsConfigurationException( 
        "Service " + name + " was not found." );        
    }
  }

  protected UamsService createService()
  {
    // Inner-class instance, so it shares this module's helper and manager fields.
    return new PasswordPolicyExtender();
  }

  public void terminate() 
    throws UamsOperationException
  {
    super.terminate();
    m_tktHlper = null;
    m_userManager = null;
  }  
  
  protected class PasswordPolicyExtender extends PasswordPolicyService
  {
    protected PasswordPolicyExtender()
    {
      super();
    }

    /**
     * A null usrid returns null with no lookup. If the ticket-to-principal conversion fails, the
     * error is logged and the unconverted usrid is used for the lookup. If the lookup throws, the
     * error is logged and null is returned, so callers get null both for a failed lookup and for a
     * null usrid.
     */
    protected UamsUser getUser( Object sesid, String usrid )
      throws UamsSecurityException, UamsOperationException
    {
      UamsUser user = null;
      
      if ( usrid != null )
      {
        if (  m_tktHlper.isTicket( sesid, usrid ) )
        {
          try
          {
            usrid = m_tktHlper.getPrincipalName( sesid, usrid );
          }
          catch ( UamsException ke )
          {
            DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, ke );
          }
        }
        try
        {
          // Uses the principal name when conversion succeeded, otherwise the usrid as given.
          user = (UamsUser) m_userManager.getObject( sesid, usrid );
        }
        catch ( UamsException ke )
        {
          DebugLog.log( UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CREDENTIAL_SERVICE, ke );
        }
      }
      return user;
    }

  }
  
}
