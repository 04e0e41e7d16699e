package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.UamsSessionHelper;
import mellano.uamsimpl.shared.log.UamsEvents;

import java.util.Enumeration;
import java.util.HashSet;

/**
 * Shared logging for storage handlers; subclasses supply the object type code and the history mask
 * reported with each event.
 */
public abstract class LogObjectHandlerImpl implements LogObjectHandler {
	
	// class constants
	protected static final String PN_LOG_SERVICE = "log.service";

	// fields
	protected UamsEvents logEvents=null;
	protected UamsLogService logService=null;
	protected String objectType=null;

	// contructor and initialization
	protected LogObjectHandlerImpl() {
		super();
	}
    
	public void init(UamsModuleManagmentContext moduleContext, UamsConfigProperties moduleProperties) throws UamsOperationException {
		
    	// look-up log service
		String logServiceName = moduleProperties.getString(PN_LOG_SERVICE, null);
		// Without the log.service property logService stays null, and every log method then
		// returns at once without reporting.
		if (logServiceName!=null)
			logService = (UamsLogService) moduleContext.lookup(logServiceName);
	
		// bring the log report api bundle and set the object type
		logEvents = (UamsEvents)UamsLogEventBundle.getBundle(UamsEvents.class.getName());
		// Runs after logEvents is loaded, so objectType is set before any log call can read it.
		setObjectType();
	}

	abstract protected void setObjectType();

	// log specific operational interface
	public void logAddObjectSuccess(Object caller, UamsObject object) throws UamsOperationException {
		
		if (logService==null)
			return;

		// cope with the caller identification
		long history=0L;
		String userName="N/A", sessionName=null;

		// get object history information 
		history = bringHistory(object, null);
		
		// A session gives both session and user name; a String caller is taken as a session name
		// with user left "N/A"; any other caller is logged like null.
		if (caller!=null) {
			if  (caller instanceof UamsSession) {
				UamsSession session = (UamsSession) caller;
				sessionName = session.getName();
				userName = session.getUserName();
			} else if (caller instanceof String) {
				sessionName = (String)caller;
			}
		}

		// call the log manager
		try {
			String clientHost = "N/A";
			// The client host is looked up only for a known session name; otherwise both host and
			// session are reported as "N/A".
			if (sessionName!=null)
				clientHost = UamsSessionHelper.getClientHost(sessionName);
			else
				sessionName="N/A";

			// Host lookup and reporting share this try, so any failure, including a null object
			// here, reaches the caller as UamsOperationException with the nested message.
			logEvents.reportOBJECT_ADD_SUCCESSEvent(userName, sessionName, "UAMS", history, objectType, object.getName(), clientHost, logService);
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	public void logAddObjectFailure(Object caller, UamsObject object, Object failure) throws UamsOperationException {
		
		if (logService==null)
			return;

		// cope with the caller identification
		long history=0L;
		String userName="N/A", sessionName=null;

		// get object history information 
		history = bringHistory(object, null);
		
		if (caller!=null) {
			if  (caller instanceof UamsSession) {
				UamsSession session = (UamsSession) caller;
				sessionName = session.getName();
				userName = session.getUserName();
			} else if (caller instanceof String) {
				sessionName = (String)caller;
			}
		}

		// call the log manager
		try {
			String clientHost = "N/A";
			if (sessionName!=null)
				clientHost = UamsSessionHelper.getClientHost(sessionName);
			else
				sessionName="N/A";

			logEvents.reportOBJECT_ADD_FAILUREEvent(userName, sessionName, "UAMS", history, objectType, object.getName(), clientHost, logService);
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	public void logRemoveObjectSuccess(Object caller, String objectName) throws UamsOperationException {
		
		if (logService==null)
			return;

		// cope with the caller identification
		long history=0L;
		String userName="N/A", sessionName=null;

		// get object history information 
		history = bringHistory(null, null);
		
		if (caller!=null) {
			if  (caller instanceof UamsSession) {
				UamsSession session = (UamsSession) caller;
				sessionName = session.getName();
				userName = session.getUserName();
			} else if (caller instanceof String) {
				sessionName = (String)caller;
			}
		}

		// call the log manager
		try {
			String clientHost = "N/A";
			if (sessionName!=null)
				clientHost = UamsSessionHelper.getClientHost(sessionName);
			else
				sessionName="N/A";

			logEvents.reportOBJECT_REMOVE_SUCCESSEvent(userName, sessionName, "UAMS", history, objectType, objectName, clientHost, logService);
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	public void logRemoveObjectFailure(Object caller, String objectName, Object failure) throws UamsOperationException {
		
		if (logService==null)
			return;

		// cope with the caller identification
		long history=0L;
		String userName="N/A", sessionName=null;

		// get object history information 
		history = bringHistory(null, null);
		
		if (caller!=null) {
			if  (caller instanceof UamsSession) {
				UamsSession session = (UamsSession) caller;
				sessionName = session.getName();
				userName = session.getUserName();
			} else if (caller instanceof String) {
				sessionName = (String)caller;
			}
		}

		// call the log manager
		try {
			String clientHost = "N/A";
			if (sessionName!=null)
				clientHost = UamsSessionHelper.getClientHost(sessionName);
			else
				sessionName="N/A";

			logEvents.reportOBJECT_REMOVE_FAILUREEvent(userName, sessionName, "UAMS", history, objectType, objectName, clientHost, logService);
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	/**
	 * Single reads are accepted but not logged.
	 */
	public void logGetObjectSuccess(Object caller, String objectName) throws UamsOperationException {
	}

	public void logGetObjectFailure(Object caller, String objectName, Object failure) throws UamsOperationException {
	}

	public void logSetObjectSuccess(Object caller, UamsObject object, UamsObject updatedObject) throws UamsOperationException {
	
		if (logService==null)
			return;

		// cope with the caller identification
		long history=0L;
		String userName="N/A", sessionName=null;

		// get object history information 
		history = bringHistory(object, updatedObject);
		
		if (caller!=null) {
			if  (caller instanceof UamsSession) {
				UamsSession session = (UamsSession) caller;
				sessionName = session.getName();
				userName = session.getUserName();
			} else if (caller instanceof String) {
				sessionName = (String)caller;
			}
		}

		// call the log manager
		try {
			String clientHost = "N/A";
			if (sessionName!=null)
				clientHost = UamsSessionHelper.getClientHost(sessionName);
			else
				sessionName="N/A";

			logEvents.reportOBJECT_SET_SUCCESSEvent(userName, sessionName, "UAMS", history, objectType, object.getName(), clientHost, logService);
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	public void logSetObjectFailure(Object caller, UamsObject object, UamsObject updatedObject, Object failure) throws UamsOperationException {
		if (logService==null)
			return;

		// cope with the caller identification
		long history=0L;
		String userName="N/A", sessionName=null;

		// get object history information 
		history = bringHistory(object, updatedObject);
		
		if (caller!=null) {
			if  (caller instanceof UamsSession) {
				UamsSession session = (UamsSession) caller;
				sessionName = session.getName();
				userName = session.getUserName();
			} else if (caller instanceof String) {
				sessionName = (String)caller;
			}
		}

		// call the log manager
		try {
			String clientHost = "N/A";
			if (sessionName!=null)
				clientHost = UamsSessionHelper.getClientHost(sessionName);
			else
				sessionName="N/A";

			logEvents.reportOBJECT_SET_FAILUREEvent(userName, sessionName, "UAMS", history, objectType, object.getName(), clientHost, logService);
		}
		catch (Exception e) {
			throw new UamsOperationException(UamsException.getNestedMessage(e));
		}
	}

	/**
	 * Bulk reads and name listings are accepted but not logged.
	 */
	public void logGetObjectsSuccess(Object caller, String objectName, long objectCount) throws UamsOperationException {
	}

	public void logGetObjectsFailure(Object caller, String objectName, long objectCount, Object failure) throws UamsOperationException {

	}

	public void logGetNamesSuccess(Object caller, String objectName, long objectCount) throws UamsOperationException {
	}

	public void logGetNamesFailure(Object caller, String objectName, long objectCount, Object failure) throws UamsOperationException {

	}

	/**
	 * Returns a mask of changed fields; either argument may be null.
	 */
	protected abstract long bringHistory(UamsObject object, UamsObject updatedObject);
	
	// utility
    public boolean rolesUpdated (UamsRolePlayer player, UamsRolePlayer updatedPlayer)
    {
        // Roles are compared as sets, so order is ignored and repeated old roles count once.
        Enumeration oldRoles = player.getRoles();
        Enumeration newRoles = updatedPlayer.getRoles();

        HashSet roleKeys = new HashSet();
        while (oldRoles.hasMoreElements())
            roleKeys.add(oldRoles.nextElement());

        //compare actual roles with new ones
        // Each new role is taken out of the old set, and any new role not found there is a change.
        // Old roles left afterwards were removed: old {A,B} and new {A} leaves B, so a removal is
        // reported. A repeated new role is not found the second time, so a repeated new
        // role also reports a change.
        while (newRoles.hasMoreElements())
        {
            if (! roleKeys.remove(newRoles.nextElement()) )
                return true;
        }

        //check if something in new were removed
        //new role is less then actual ones
        if (!roleKeys.isEmpty())
            return true;


        //here if roles are equal
        return false;
    }
}
// end LogObjectHandlerImpl.java
