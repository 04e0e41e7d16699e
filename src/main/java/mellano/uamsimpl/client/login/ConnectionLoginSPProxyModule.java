/*
 * Acts as the client-side UamsLoginSP by sending each call to a remote service as a
 * UamsLoginRequest. Requests are sent through sendRequest from ConnectionProxyModule and carry the
 * configured service name and a method id: 0 for login, 1 for isValidTicket, 2 for logout. When a
 * call fails, login returns a response built on a fixed status-3 context, and the two ticket calls
 * return false. init sets the service name, so it must run before any request is built.
 */
package mellano.uamsimpl.client.login;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.comm.impl.ConnectionProxyModule;
import mellano.uamsimpl.shared.comm.generic.UamsErrorResponse;
import mellano.uamsimpl.shared.comm.generic.UamsGenericResponse;
import mellano.uamsimpl.shared.comm.impl.UamsLoginRequest;
import mellano.uamsimpl.shared.comm.impl.UamsLoginResponse;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

/**
 * Client-side proxy module for remote UamsLoginSP connections.
 *
 * @see mellano.uams.login.UamsLoginSP
 *
 */
public class ConnectionLoginSPProxyModule extends ConnectionProxyModule
{

        public final static String  DEFAULT_PN_SERVICE_NAME                = "UamsLoginSP";
        public final static String  PN_SERVICE_NAME                = "servicename";

        /**
         * Stays null until init runs; it is then read from "servicename" with "UamsLoginSP" as the
         * default.
         */
        protected        String   servicename = null;

   public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
     {
     super.init(context, props);
     servicename = props.getString(PN_SERVICE_NAME, DEFAULT_PN_SERVICE_NAME);
     }
     
     
   /**
    * Shared failure context with status 3, no ticket and no profile. AuthToLoginSPadaptor passes
    * status 3 straight through.
    */
   protected static final UamsLoginContext failureCtx = new UamsLoginContext()
     {
	public int getStatus()  { return 3;}
	public int getAuthLevel() { return 0; }
	public long getUserStatus() { return 0;}
	public String getTicket() { return null; }
	public Hashtable  getProfile() { return null; }
     };

   public UamsService createService() { return new ConnectionLoginSPProxy(); }

   protected class ConnectionLoginSPProxy extends ConnectionProxy implements UamsLoginSP
     {

     public UamsLoginSPResponse login(UamsLoginContext loginCtx, UamsLoginInputData inLoginData)
     {
	// The arguments go in the order the remote login expects: context first, then input data.
	UamsLoginRequest request = new UamsLoginRequest(new Object[]{loginCtx, inLoginData});
        request.setMethodId(0);
        request.setServiceName(servicename);

	UamsGenericResponse response = null;
        UamsLoginSPResponse	 loginRsp = null;
	try {
	     response = sendRequest(request);
	     // An error reply from the server fails this cast with a ClassCastException, which lands
	     // in the catch below with response still set.
	     loginRsp = (UamsLoginSPResponse)((UamsLoginResponse)response).getResponse();
	    }
	catch(Exception e)
		{
		    // An error reply supplies its own message. If sendRequest itself threw, response is
		    // still null, so the exception's message is logged and used instead.
		    if  (response instanceof UamsErrorResponse)
		        loginRsp = new SPResponse(failureCtx, new UamsOperationException(((UamsErrorResponse)response).getMessage()));
		    else {
		    	   DebugLog.log("N/A", e);
		    	   loginRsp = new SPResponse(failureCtx, new UamsOperationException(e.getMessage()));
		    }
		}

	return loginRsp;
     }

     public boolean isValidTicket (String ticket)
     {
	UamsLoginRequest request = new UamsLoginRequest(new Object[]{ticket});
        request.setMethodId(1);
        request.setServiceName(servicename);

	Boolean valid = null;
	UamsGenericResponse response = null;
	try {
	     response = sendRequest(request);
	     valid = (Boolean)((UamsLoginResponse)response).getResponse();
	    }
	catch(Exception e) {  DebugLog.log("N/A", e); return false;  }

	return valid.booleanValue();
     }

     public boolean  logout(String ticket)
     {
	UamsLoginRequest request = new UamsLoginRequest(new Object[]{ticket});
        // Same request shape as isValidTicket, differing only in method id 2.
        request.setMethodId(2);
        request.setServiceName(servicename);

	Boolean valid = null;
	UamsGenericResponse response = null;
	try {
	     response = sendRequest(request);
	     valid = (Boolean)((UamsLoginResponse)response).getResponse();
	    }
	catch(Exception e) {  DebugLog.log("N/A", e); return false;  }

	return valid.booleanValue();
     }
    }
}
