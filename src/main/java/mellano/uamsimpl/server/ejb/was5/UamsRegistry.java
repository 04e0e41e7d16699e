/*
 * Implements the WebSphere UserRegistry interface by forwarding every call to another UserRegistry
 * obtained from UamsSystem under the service name "UamsWSUserRegistry". initialize performs the
 * lookup and must run before any other method, because every other method calls the stored
 * delegate directly. Each forwarding method lets the checked exceptions of its own signature pass
 * through unchanged and wraps anything else, such as a runtime exception from the delegate, with
 * the original as cause. For most methods the wrapper is a CustomRegistryException; mapCertificate
 * uses CertificateMapNotSupportedException instead.
 */
package mellano.uamsimpl.server.ejb.was5;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import com.ibm.websphere.security.CertificateMapFailedException;
import com.ibm.websphere.security.CertificateMapNotSupportedException;
import com.ibm.websphere.security.CustomRegistryException;
import com.ibm.websphere.security.EntryNotFoundException;
import com.ibm.websphere.security.NotImplementedException;
import com.ibm.websphere.security.PasswordCheckFailedException;
import com.ibm.websphere.security.Result;
import com.ibm.websphere.security.UserRegistry;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Properties;

/**
 *
 * UAMS WebSphere Registry class allows WebSphere to
 * authenticate using UAMS group and users definitions
 */
public class UamsRegistry implements UserRegistry {
	/**
	 * Stays null from construction until initialize succeeds. If a method is called before that,
	 * the resulting NullPointerException reaches that method's catch-all and comes back as a
	 * wrapped registry exception.
	 */
	protected UserRegistry registry_service;

	public UamsRegistry() throws RemoteException {
		super();
		// Leaving the delegate null here means the constructor does no lookup; all setup waits for
		// initialize.
		registry_service=null;
	}

	/**
	 * @see com.ibm.websphere.security.UserRegistry#initialize(Properties)
	 */
	public void initialize(Properties props) throws CustomRegistryException,RemoteException {
		try {
			// The lookup passes a null first argument and casts the returned service to
			// UserRegistry, so the configured service must implement that interface or a
			// ClassCastException is thrown.
			registry_service = 
				(UserRegistry)UamsSystem.getService(null,
							"UamsWSUserRegistry");
			// A missing service is logged as a UAMS connectivity error before it is thrown, so the
			// failure shows in the UAMS log as well as to WebSphere.
			if (registry_service==null) {
				Exception e=new CustomRegistryException("UamsWSUserRegistry not configured");
				DebugLog.log(UamsLog.S_UAMS_ERROR,UamsLog.F_UAMS_CONNECTIVITY,e);
				// The cast is needed only because e is declared as Exception; the object is
				// already a CustomRegistryException.
				throw (CustomRegistryException)e;
			}
			// The same Properties object WebSphere supplied is handed to the delegate, which does
			// its own initialization with it.
			registry_service.initialize(props);
		} catch (CustomRegistryException e) {
			throw e;
		} catch (UamsException e) {
			// UAMS errors from the lookup become CustomRegistryException, a type the initialize
			// signature allows, with the original kept as cause.
			throw new CustomRegistryException(e.getMessage(),e); 
		} catch (RemoteException e) {
			// There is no catch-all here, so runtime exceptions from the lookup or the delegate's
			// initialize propagate unwrapped.
			throw e;
		} 
	}


    /**
     * @see com.ibm.websphere.security.UserRegistry#checkPassword(String,String)
     */
    public String checkPassword(String userSecurityName,String password) 
				throws PasswordCheckFailedException,CustomRegistryException,RemoteException {
		try {
			// The separate catches keep PasswordCheckFailedException distinct from a registry
			// failure. Without them the final catch would turn a wrong password into a
			// CustomRegistryException.
			return registry_service.checkPassword(userSecurityName,password);
		} catch (PasswordCheckFailedException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#mapCertificate(X509Certificate[])
     */
    public String mapCertificate(X509Certificate[] certificateChain) 
			throws CertificateMapNotSupportedException,CertificateMapFailedException, 
					CustomRegistryException,RemoteException {
		try {
			// Unexpected exceptions here become CertificateMapNotSupportedException rather than
			// CustomRegistryException, so the caller treats them as mapping not being supported.
			return registry_service.mapCertificate(certificateChain);
		} catch (CertificateMapNotSupportedException e) {
			throw e;
		} catch (CertificateMapFailedException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CertificateMapNotSupportedException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getRealm()
     */
    public String getRealm() throws CustomRegistryException,RemoteException {
		try {
			// The realm name is whatever the delegate reports; nothing is added or changed here.
			return registry_service.getRealm();
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUsers(String,int)
     */
    public Result getUsers(String pattern,int limit) throws CustomRegistryException,RemoteException {
		try {
			// Pattern and limit reach the delegate unchanged, and its Result object is returned as
			// is.
			return registry_service.getUsers(pattern,limit);
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUserDisplayName(String)
     */
    public String getUserDisplayName(String userSecurityName) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			// EntryNotFoundException is caught ahead of the catch-all so that an unknown user
			// stays distinguishable from a registry failure.
			return registry_service.getUserDisplayName(userSecurityName);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUniqueUserId(String)
     */
    public String getUniqueUserId(String userSecurityName) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			// The security name to unique id mapping, and its reverse in getUserSecurityName, come
			// entirely from the delegate.
			return registry_service.getUniqueUserId(userSecurityName);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUserSecurityName(String)
     */
    public String getUserSecurityName(String uniqueUserId) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			return registry_service.getUserSecurityName(uniqueUserId);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#isValidUser(String)
     */
    public boolean isValidUser(String userSecurityName) throws CustomRegistryException,RemoteException {
		try {
			// A false result and a thrown exception are different outcomes: false comes from the
			// delegate, while exceptions are passed through or wrapped.
			return registry_service.isValidUser(userSecurityName);
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getGroups(String,int)
     */
    public Result getGroups(String pattern,int limit) throws CustomRegistryException,RemoteException {
		try {
			// The group queries from here on follow the same delegate-and-wrap pattern as the user
			// queries above.
			return registry_service.getGroups(pattern,limit);
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getGroupDisplayName(String)
     */
    public String getGroupDisplayName(String groupSecurityName) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			return registry_service.getGroupDisplayName(groupSecurityName);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUniqueGroupId(String)
     */
    public String getUniqueGroupId(String groupSecurityName) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			return registry_service.getUniqueGroupId(groupSecurityName);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUniqueGroupIds(String)
     */
    public List getUniqueGroupIds(String groupSecurityName) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			// The List comes straight from the delegate, so its contents and mutability are set by
			// the delegate.
			return registry_service.getUniqueGroupIds(groupSecurityName);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getGroupSecurityName(String)
     */
    public String getGroupSecurityName(String uniqueGroupId) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			return registry_service.getGroupSecurityName(uniqueGroupId);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#isValidGroup(String)
     */
    public boolean isValidGroup(String groupSecurityName) throws CustomRegistryException,RemoteException {
		try {
			return registry_service.isValidGroup(groupSecurityName);
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getGroupsForUser(String)
     */
    public List getGroupsForUser(String userSecurityName) throws CustomRegistryException,EntryNotFoundException,RemoteException {
		try {
			// The caller receives the delegate's list of groups for the user unchanged.
			return registry_service.getGroupsForUser(userSecurityName);
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#getUsersForGroup(String,int)
     */
    public Result getUsersForGroup(String groupSecurityName,int limit) throws NotImplementedException,EntryNotFoundException,CustomRegistryException,RemoteException {
		try {
			// NotImplementedException passes through unchanged, so a delegate that cannot list
			// group members reports that instead of a generic registry error.
			return registry_service.getUsersForGroup(groupSecurityName,limit);
		} catch (NotImplementedException e) {
			throw e;
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }

    /**
     * @see com.ibm.websphere.security.UserRegistry#createCredential(String)
     */
    public com.ibm.websphere.security.cred.WSCredential createCredential(String userSecurityName) 
				throws CustomRegistryException,NotImplementedException,EntryNotFoundException,RemoteException {
		try {
			// The WebSphere credential is built entirely by the delegate, and
			// NotImplementedException and EntryNotFoundException keep their own types on the way
			// out.
			return registry_service.createCredential(userSecurityName);
		} catch (NotImplementedException e) {
			throw e;
		} catch (EntryNotFoundException e) {
			throw e;
		} catch (CustomRegistryException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new CustomRegistryException(e.getMessage(),e); 
		} 
    }
}
