/*
 * Registers one catch-all listener on the "*" topic of an event service while the module is
 * active. The service is found by the name in the event.service property. init resolves the
 * service and builds the listener, activate adds it, and deactivate removes it. terminate drops
 * the listener reference. So init must run before activate, and removal works only because the
 * same listener object is passed back to the service.
 */
package mellano.uamsimpl.shared.events;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.events.UamsEventListener;
import mellano.uams.events.UamsEventMessage;
import mellano.uams.events.UamsEventService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;

public class DebugListenerModule extends UamsAbstractModule {

  public static final String PN_EVENT_SERVICE = "event.service";

  protected UamsEventListener listener = null;
  protected UamsModuleManagmentContext moduleCtx = null;
  protected UamsEventService eventService = null;

  @Override
  public void init(UamsModuleManagmentContext moduleContext, UamsConfigProperties moduleProps) throws UamsOperationException {
    super.init(moduleContext, moduleProps);

    this.moduleCtx = moduleContext;

    // get event service name
    String evServiceName = moduleProps.getString(PN_EVENT_SERVICE, null);
    // A missing property fails init before any lookup, so eventService is set to a found service
    // whenever init returns normally.
    if (evServiceName == null) throw new UamsConfigurationException("Not configured: "+PN_EVENT_SERVICE);
    // remember event service
    eventService = (UamsEventService)moduleContext.lookup(evServiceName);
    if (eventService == null) throw new UamsOperationException("Service not found: "+evServiceName);

    // build an event recipient
    listener = new UamsEventListener() {
      // Accepting every message means the service calls onEvent for each event routed to this
      // listener.
      public boolean isSupported(UamsEventMessage msg) {
				return true;
			}
			public void onEvent(UamsEventMessage msg) throws UamsException {
			}
		};
  }

  @Override
  public void activate() throws UamsOperationException {
    // add listener through service
    try {
      // A security refusal is wrapped into an operation exception carrying this module's name.
      // super.activate runs only after registration succeeds, so a refused module does not become
      // active.
      eventService.addEventListener(moduleCtx, "*", listener );
    } catch (UamsSecurityException e) {
      throw new UamsOperationException(1000007, new String[]{getName()}, e );
    }
    super.activate();
  }

  @Override
  public void deactivate() throws UamsOperationException {
    // remove listener through service
    try {
      // Passes the same topic and listener object as activate so the service can locate the
      // registration it made then.
      eventService.removeEventListener(moduleCtx, "*", listener );
    } catch (UamsSecurityException e) {
      throw new UamsOperationException(1000008, new String[]{getName()}, e );
    }
    super.deactivate();
  }

  @Override
  public void terminate() throws UamsOperationException {
    super.terminate();
    // Released after the base class has terminated; a new listener is built only by the next init.
    listener = null;
  }
}
