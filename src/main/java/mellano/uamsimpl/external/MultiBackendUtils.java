package mellano.uamsimpl.external;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.external.callback.SecurityCallbackHandler;
import mellano.uams.login.UamsLoginInputData;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.object.UamsObjectHelper;
import mellano.uamsx.external.ActivityNotSupportedException;
import mellano.uamsx.external.callback.SecurityCallback;
import mellano.uamsx.external.login.SecurityLoginInputData;

import java.util.Hashtable;
import java.util.Map;

/** Static helper methods for operating with different backends.*/
public class MultiBackendUtils {

/**
 * Converts UamsLoginInputData to SecurityLoginInputData.
 * 
 * @param name
 *            - callback name
 * @param uld
 *            - UamsLoginInputData.
 * @param h
 *            - the Hashtable, containing parameters, that will be placed as the
 *            context of the SecurityLoginInputData.
 * @param objOnly whether to filter out non-primitive objects from the context.
 * 
 * @return SecurityLoginInputData.
 * 
 */
public static SecurityLoginInputData convertLoginData(String  name, 
            								UamsLoginInputData uld, 
            								Hashtable         h, 
            								boolean objOnly)
{
	return convertLoginData(name, uld, h, objOnly, null);
}
/** Converts UamsLoginInputData to SecurityLoginInputData.
 * 
 * @param name - callback name
 * @param uld - UamsLoginInputData.
 * @param h - the Hashtable, containing parameters, that will be placed as the context
 * of the SecurityLoginInputData.
 * @param objOnly whether to filter out non-primitive objects from the context.
 * @param filterIgnore - keys passed to the filter of non-primitive objects.
 * 
 * @return SecurityLoginInputData.
 *
 * */
public static SecurityLoginInputData convertLoginData(String  name, 
            								UamsLoginInputData uld, 
            								Hashtable         h, 
            								boolean objOnly, 
            								String[] filterIgnore)
{
	if(h == null) h = new Hashtable();
	
	// Incoming attributes go in first so that the fixed keys set below override any entry with the
	// same name. A non-null h is modified in place.
	if(uld != null && uld.getIndata() != null){ //We put all incoming attributes to SecurityLoginInputData.
		h.putAll(uld.getIndata());
	}
	  
	String accessPointHost = "";
	String clientHost = "";
	  
	if(uld != null && uld.getAccessPointHost() != null) accessPointHost = uld.getAccessPointHost();
	if(uld != null && uld.getClientHost() != null) clientHost = uld.getClientHost();
	  
	// Hashtable rejects null values, so missing hosts are stored as empty strings, and the name
	// and credential are put only when present.
	h.put("access.point.host", accessPointHost);
	h.put("client.host", clientHost);
	
	if(uld != null && uld.getName() != null) h.put("Username", uld.getName());
	
	if(uld != null && uld.getCredential() != null){ //We write credential also to context as object <Credentials>.
		h.put("Credentials", uld.getCredential());
	}
	
	String un;
	// Without a name on uld, a "Username" from the incoming attributes or from the caller's table
	// is used instead. The same fallback applies to "Credentials" below.
	if(uld != null && uld.getName() != null) un = uld.getName();
	else un = (String)h.get("Username");
	
	UamsCredential cred = (uld == null) ? null : uld.getCredential();
	if(cred == null) cred = (UamsCredential)h.get("Credentials");
	
	char[] pwd = null;
	// Only a password credential yields a password. Any other credential, or a null password,
	// gives null.
	if(cred instanceof UamsPasswordCredential){
		String p = ((UamsPasswordCredential)cred).getPassword();
		pwd = (p == null) ? null : p.toCharArray();
	}
	
	SecurityLoginInputData salid = null;
	
	// With objOnly set, the context is passed through the non-primitive filter, and filterIgnore
	// is handed on to it.
	if(!objOnly){
		salid = new SecurityLoginInputData(un, pwd, name, h);	}
	else{
		salid = new SecurityLoginInputData(un, pwd, name, UamsObjectHelper.filterNonPrimitiveObjs(h, filterIgnore));
	}
	return salid;
}

/** Creates token for the case, when we can not obtain token by backend.
 * 
 * @param name - backend name, for which this method is called.
 * 
 */
public static String createDummyToken(String name){
	// The result looks like "DummyNativeToken_ldap_1700000000000". cleanTokens recognises dummy
	// tokens by this prefix, so it must match DUMMY_NATIVE_TOKEN.
	StringBuffer sb = new StringBuffer("DummyNativeToken");
	sb.append('_').append(name);
	sb.append('_').append(System.currentTimeMillis());
	return sb.toString();
}


/** Clean tokens obtained from different backends using given callback handlers. Do not process token, if there is no logout method supported 
 * or if the token is a dummy token.
 * @param tokens - map containing { (String)backendName : (String)token } pairs
 * @param handlers - callback handlers
 * @param userBackendName - user backend name
 * @param isTokenFromUser - is the token was received from user backend. If true, the token of the user backend will not be cleaned.
 */
public static void cleanTokens(Map                         tokens, 
                               SecurityCallbackHandler[]   handlers,
                               String                      userBackendName,
                               Boolean                     isTokenFromUser)
{
	if(tokens == null || handlers == null || tokens.size() == 0) return;
	
	SecurityCallback scb = null;
	String name, t = null;
	
	for(int i=0; i<handlers.length; i++ ){
		if(handlers[i] == null) continue;
		
		scb = handlers[i].getCallback();
		
		if(!scb.checkSupportedActivities(1L)) continue; //Skip callbacks that do not support logout.
		
		t = null;
		
		name = handlers[i].getName();
		
		t = (String)tokens.get(name);
		
		// Skips backends with no token, dummy tokens, and the user backend's own token when
		// isTokenFromUser is true.
		if(t == null 
		   || t.startsWith(DUMMY_NATIVE_TOKEN)
		   || (isTokenFromUser && name.equals(userBackendName)) 
		   ) 
			continue;
			
		// Only ActivityNotSupportedException is caught here. It is logged and the remaining
		// handlers are still processed.
		try{
			scb.logout(t);
		} catch (ActivityNotSupportedException e){
			String[] ll = {"logout", name};
			UamsOperationException oe = new UamsOperationException(1800003, ll, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_SESSION_CONTROL, oe);
			}
		}
	
	}

private static final String DUMMY_NATIVE_TOKEN = "DummyNativeToken";

}
