/*
 * Supplies a minimal profile service whose three getProfile variants ignore their arguments and
 * each return a new empty Hashtable. Its init and terminate do nothing, so the module needs no
 * configuration and holds no state beyond the service instance.
 */
package mellano.uamsimpl.server.login.base;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsProfileService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;

import java.util.Hashtable;

public class ProfileModule
  extends UamsAbstractModule
{
  /**
   * Each call builds a distinct table, so one caller's changes to its profile never show up in
   * another's.
   */
  protected UamsService service = new UamsProfileService()
  {
    public Hashtable getProfile(String sessionName)
    {
      return new Hashtable();
    }

    public Hashtable getProfile(UamsSession session, String none)
    {
      return new Hashtable();
    }

    public Hashtable getProfile(String host, String name)
    {
      return new Hashtable();
    }
  };

  public UamsModuleDescriptor introduce()
  {
    return null;
  }

  public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties moduleProps)
    throws UamsOperationException
  {
  }

  public void terminate() throws UamsOperationException
  {
  }

  public UamsService getService()
  {
    return service;
  }
}
