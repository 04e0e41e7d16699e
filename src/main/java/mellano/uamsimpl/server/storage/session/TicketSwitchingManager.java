package mellano.uamsimpl.server.storage.session;

import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.sessionctrl.UamsSessionCtrl;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;

public  class TicketSwitchingManager extends DelegationManagerImpl  
{
    public static final String PN_DELEGATED_UAMSMANAGER_CLASS =
                        "uamsmanager.session.adapter.delegate";
    //----------------------------------------------------------------
      protected UamsSessionCtrlService sessionService = null;
      protected Object m_secret = null;
    //----------------------------------------------------------------
    /**
    * Constructor
    */
    public TicketSwitchingManager() throws UamsException
    {
      UamsManager delegated_manager = null;
      String delegated_manager_name =
             UamsSystem.getProperty( PN_DELEGATED_UAMSMANAGER_CLASS,null);
      try
      {
        delegated_manager = (UamsManager) Class.forName(
                 delegated_manager_name).newInstance();
      }
      catch( Exception e )
      {
        String msg = UamsException.getNestedMessage( "Failed to get delegated manager.", e);
        System.out.println( msg);
        throw new UamsOperationException( msg);
      }
        setManager( delegated_manager);
      sessionService = UamsSessionCtrl.getSessionCtrlService();
    }
    //----------------------------------------------------------------
    /**
    * retrieve some user info by user key.
    * If a session exists for the key, its "ticket" property is used
    * as the key of the delegated lookup.
    *
    * @param context operation context.
    * @param userKey a value that will be used to identify and
    *   find some user in the underlying user repository.
    * @return uams user info if user with sprecified key exists.
    * @exception mellano.uams.UamsNotFoundException Thrown, if
    * user with such <code>userKey</code> doesn't exists.
    * @exception mellano.uams.UamsException general UAMS error occured.
    */

    public UamsUser getUser( Object context, String userKey)
       throws UamsNotFoundException, UamsException
    {
      UamsUser m_uamsUser = null;
      String m_ticket = null;
      try
      {
        m_ticket  = (String) sessionService.getSession( m_secret, userKey)
                .getProperty( "ticket", userKey);
      }
      catch( UamsNotFoundException e )
      {
        m_ticket = userKey;
      }
      m_uamsUser = super.getUser( context, m_ticket);
      return m_uamsUser;
    }
    //----------------------------------------------------------------
}
