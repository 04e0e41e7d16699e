/*
 * Wraps another session storage service in a tracing layer: createService returns a
 * TraceSessStore, which traces each call under its label and forwards it to delegateManager. On a
 * UamsException the message is traced, the stack is printed and the same exception is rethrown, so
 * callers see the delegate's failure unchanged.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.server.obj.storage.TraceManagerModule;

import java.util.List;

public class TraceSessionStorageModule extends TraceManagerModule {

  public TraceSessionStorageModule() 
  {
  }
  
  protected UamsService createService () {
    return (new TraceSessStore ());
  }


  protected class TraceSessStore extends TraceManagerModule.TraceManager
                          implements UamsSessionUpdatableStorageService 
  { 

    public TraceSessStore ()
      { super();
	// This label is the first TRACE argument for every traced call.
	ManagerLabel = "TraceSessionStorage";
      }
      
    public void resetIdleTime (Object owner, String sessionId) throws UamsException {
      TRACE(ManagerLabel,"resetIdleTime",sessionId);
      try {
	((UamsSessionStorageService)delegateManager).resetIdleTime(owner, sessionId);
      } catch(UamsException exc) {
        TRACE(ManagerLabel,"Exception",exc.getMessage());
	exc.printStackTrace();
	throw exc;
      }
    }

    public void removeObjects (Object owner, String filter) throws UamsException {
      TRACE(ManagerLabel,"removeObjects",filter);
      try {
	((UamsSessionStorageService)delegateManager).removeObjects(owner, filter);
      } catch(UamsException exc) {
        TRACE(ManagerLabel,"Exception",exc.getMessage());
	exc.printStackTrace();
	throw exc;
      }
    }

    /**
     * This method is not traced. A delegate that supports batch updates gets the whole list, and
     * any other delegate gets resetIdleTime once per session, in list order.
     */
    public void updateSessions(List<UamsSession> list) throws UamsException {
      if(delegateManager instanceof UamsSessionUpdatableStorageService) {
	((UamsSessionUpdatableStorageService)delegateManager).updateSessions(list);
      } else {
	UamsSession s;
	for(Object o : list) {
	  // The session name is passed as both the owner and the session id.
	  s = (UamsSession)o;
	  ((UamsSessionStorageService)delegateManager).resetIdleTime(s.getName(), s.getName());
	}
      }
    }
    
  }

}
