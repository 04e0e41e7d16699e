/*
 * Acts as a WebSphere custom user registry backed by UAMS services. init reads configuration keys
 * and looks up a ticket helper, a login step provider and a role hierarchy service through the
 * module context. createService then hands WebSphere an inner registry object that reads those
 * fields on this module. A password check accepts, in turn, the configured system user, a valid
 * UAMS ticket given as the user name or found among the caller subject's principals, or a fresh
 * UAMS login whose ticket becomes the security name. A valid ticket's roles serve as its group
 * ids, and the other queries return empty results, identity mappings or errors. When toTrace is
 * set, a subclass wraps each public registry method with entry and exit debug records; init must
 * run before the registry is used, and terminate drops the looked-up services.
 */
package mellano.uamsimpl.server.ejb.was5;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uamsimpl.client.login.LoginInputData;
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
import com.ibm.websphere.security.WSSecurityException;
import com.ibm.websphere.security.auth.WSSubject;
import com.ibm.websphere.security.cred.WSCredential;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;

/**
 * Websphere Custom User Registry 
 */
public class UamsRegistryModuleImpl
    extends UamsAbstractModule
{
	
    /**
     * Configuration keys naming the services that init looks up through the module context; each
     * must be present or init throws UamsConfigurationException.
     */
    public static final String PN_TICKET_HELPER = "ticket.helper";
    public static final String PN_UAMS_LOGIN_SP = "step.loginsp";
    public static final String PN_UAMS_ROLE_HIERARCHY = "role.hierarchy";
    
    /**
     * Keys for the host values passed into LoginInputData on each UAMS login in checkPassword.
     */
    public static final String PN_LOCAL_HOST = "local.host";
    public static final String PN_ACCESS_HOST = "access.host";
    
    public static final String DEFAULT_LOCAL_HOST  = "UamsClient";
    public static final String DEFAULT_ACCESS_HOST = "UamsServer";
    
    /**
     * Name of the system user when system.user is not configured; checkPassword, getUsers and
     * getUniqueGroupIds treat this name apart from UAMS users.
     */
    public static final String DEFAULT_WS_USER_DEF_NAME = "system";
    public static final String PN_WS_USER_NAME = "system.user";
    
    /**
     * Key for the system user's password, read as a sensitive value; with no value configured, the
     * system user can't pass checkPassword.
     */
    public static final String PN_WS_PASSWORD = "system.password";
    
    /**
     * Key for the realm that getRealm reports.
     */
    public static final String PN_WS_REALM_NAME = "system.realm.name";
    public static final String DEFAULT_WS_REALM_NAME = "customRealm";
    
    /**
     * Looked up in init and cleared in terminate; checkPassword tests it for null and answers with
     * CustomRegistryException instead of failing on it.
     */
    protected UamsTicketHelper ticket_helper = null;
    /**
     * Set by checkPassword to the name or ticket it returns; the registry objects are inner
     * instances, so they all write this one field on the module.
     */
    protected String ticket = null;
    /**
     * Passed as the first argument to every isTicket and isValid call on the ticket helper.
     */
    protected Object m_secret = null;
    
    protected String localHost = null;
    protected String accessHost = null;
    
    /**
     * Performs the UAMS login in checkPassword when the user is neither the system user nor holds
     * a valid ticket.
     */
    protected UamsLoginSP loginSP = null;
    /**
     * Supplies the roles that getUniqueGroupIds reports as group ids for a ticket.
     */
    protected UamsRoleHierarchyService roleHS = null;
    
    protected String systemUser = null;
    protected String systemPassword = null;
    protected String realmName = null;
    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsAbstractModule#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
     */
    public void init(UamsModuleManagmentContext a_ctx, UamsConfigProperties a_pr) throws UamsOperationException
    {
        // Base initialization runs before any lookup. The three services below follow one pattern:
        // a missing key throws UamsConfigurationException, and a value the context can't resolve
        // throws UamsOperationException naming that value. For example, step.loginsp=abc with no
        // such service gives "Service not found: abc".
        super.init(a_ctx, a_pr);
        
        // getting the ticket service
        String ticket_s = a_pr.getString(PN_TICKET_HELPER, null);
        if (ticket_s == null)
            throw new UamsConfigurationException("Not configured: " + PN_TICKET_HELPER);
        
        // The cast expects a UamsTicketHelper; an object of any other type makes init fail with
        // ClassCastException.
        ticket_helper = (UamsTicketHelper)a_ctx.lookup(ticket_s);
        
        if (ticket_helper == null)
            throw new UamsOperationException("Service not found: " + ticket_s);    
        
        // getting login SP
        String loginSP_s = a_pr.getString(PN_UAMS_LOGIN_SP, null);
        if (loginSP_s == null) 
            throw new UamsConfigurationException("Not configured: " + PN_UAMS_LOGIN_SP);

        loginSP = (UamsLoginSP)a_ctx.lookup(loginSP_s);
        
        if (loginSP == null)
            throw new UamsOperationException("Service not found: " + loginSP_s);
        
        // getting role hierarchy service
        String roleHS_s = a_pr.getString(PN_UAMS_ROLE_HIERARCHY, null);
        if (roleHS_s == null) 
            throw new UamsConfigurationException("Not configured: "  + PN_UAMS_ROLE_HIERARCHY);

        roleHS = (UamsRoleHierarchyService)a_ctx.lookup(roleHS_s);
        
        if (roleHS == null)
            throw new UamsOperationException("Service not found: " + roleHS_s);
        
        // Host, system user and realm fall back to the DEFAULT_ constants when they are not
        // configured. An unconfigured password stays null.
        localHost = a_pr.getString(PN_LOCAL_HOST, DEFAULT_LOCAL_HOST);
        accessHost = a_pr.getString(PN_ACCESS_HOST, DEFAULT_ACCESS_HOST);
        
        systemUser = a_pr.getString(PN_WS_USER_NAME, DEFAULT_WS_USER_DEF_NAME);
        systemPassword = a_pr.getSensitiveString(PN_WS_PASSWORD, null); // hide the password from logging
        realmName = a_pr.getString(PN_WS_REALM_NAME, DEFAULT_WS_REALM_NAME);
    }
    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsAbstractModule#createService()
     */
    protected UamsService createService() throws UamsOperationException
    {
    	// Picks the tracing subclass when tracing is on; both are inner classes, so the registry
    	// reads the fields that init filled on this module instance.
    	if(toTrace)
    		return  new TraceUamsRegistryImpl();
    		
    	return new UamsRegistryImpl();    	
    }

    
    /* (non-Javadoc)
     * @see mellano.uams.module.UamsAbstractModule#terminate()
     */
    public void terminate() throws UamsOperationException
    {
        // After this, checkPassword for any user other than the system user reaches the
        // ticket_helper null check and throws CustomRegistryException.
        super.terminate();
        
        ticket_helper = null;
        loginSP = null;
        roleHS = null;
    }
    
    /**
     * Implements the WebSphere UserRegistry calls; only checkPassword and getUniqueGroupIds
     * consult UAMS services, and the rest answer from configuration or with fixed results.
     */
    protected class UamsRegistryImpl
        implements UserRegistry, UamsService
    {
	    /**
	     * Ignores the properties WebSphere passes; all configuration comes from the module's init.
	     */
	    public void initialize(Properties a_props) throws CustomRegistryException 
	    {
	    }
	
	    /**
	     * Returns the security name WebSphere will use for the caller, trying in order the system
	     * user, a user name that is itself a ticket, a ticket among the caller subject's
	     * principals, then a UAMS login. a_username must not be null, because equals is called on
	     * it before the try block.
	     */
	    public String checkPassword(String a_username, String a_passwd)
	        	throws PasswordCheckFailedException, CustomRegistryException 
	    {
	    	// The system user is checked against the configured password only and never reaches
	    	// UAMS, so it can still authenticate after terminate has cleared the services.
	    	if(a_username.equals(systemUser))
	    	{
	    		if(matchesSystemPassword(a_passwd))
	    			return systemUser;
	    		else
	    		{
		    		PasswordCheckFailedException e = 
		    			new PasswordCheckFailedException("Password of the system user " + a_username + " is not valid");
		    		
		    		if(toTrace)
		    			DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, e);
		    		
		    		throw e;	    		
	    		}	    			
	    	}
	    	
	    	// Logged at error level whether or not tracing is on, unlike the password failures,
	    	// which are logged only when tracing.
	    	if(ticket_helper == null)
	    	{
	    		CustomRegistryException cre = new CustomRegistryException("Failed to access ticket helper from UAMS registry");
	    		
	    		DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, cre);
	    		
	    		throw cre;
	    	}
	    	
	    	try
	    	{
		    	// A user name that the helper recognizes as a ticket is accepted unchanged when
		    	// isValid confirms it. A ticket that fails isValid ends the check with an error,
		    	// and no login is tried.
		    	if(ticket_helper.isTicket(m_secret, a_username))
		    	{
		    		if(ticket_helper.isValid(m_secret, a_username))
		    		{
		    			// it is posible that the user already has a valid ticket and logged to UAMS 
		    			ticket = a_username;
		    			return a_username;
		    		}
		    		else
		    		{
		    			CustomRegistryException cre = 
		    				new CustomRegistryException("UAMS ticket is not valid for user " + a_username);
		    			
		    			if(toTrace)
		    				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, cre);
		    			
		    			throw cre;
		    		}
		    	}
		    	
				// if subject already has ticket, skip the login
				Subject sub = WSSubject.getCallerSubject();
				
				if(sub != null)
				{
					Iterator it = sub.getPrincipals().iterator();
					while(it.hasNext())
					{
						// A UamsException while validating any principal aborts the whole check as
						// CustomRegistryException instead of moving on to the next principal.
						try
						{
							// check if the ticket is valid and if so, get the ticket and continue
							Principal uamsPrincipal = (Principal)it.next();
							if(ticket_helper.isValid(m_secret, uamsPrincipal.getName()))
							{
				    			ticket = uamsPrincipal.getName();
				    			return uamsPrincipal.getName();
							}
						}
						catch(UamsException ex)
						{
							ex.printStackTrace();
							throw new CustomRegistryException(UamsException.getNestedMessage(ex), ex);
						}
					}
				}
				
				// build the input data of Login SP
		        Hashtable dynaProps = new Hashtable();
		        
		      	// new String(a_passwd) throws NullPointerException for a null password, and the
		      	// generic catch at the end turns that into CustomRegistryException.
		      	LoginInputData inputData= new LoginInputData(a_username, new UamsPasswordCredential(new String(a_passwd)),
			    		null, 0L, localHost, accessHost, dynaProps);
		    	
		    	// get the reply from Login SP
			    UamsLoginContext ctx = loginSP.login(null, inputData).getLoginCtx();
			    
			    // Only a context whose status equals 1 counts as success; a null context or any
			    // other status becomes PasswordCheckFailedException.
			    if((ctx != null) && (ctx.getStatus() == 1))
			    {
				    // copy the ticket and return it as appropriate
			    	String newTicket = ctx.getTicket();
			    	ticket = newTicket;
			    	return newTicket;
			    }
			    else
			    {
			    	PasswordCheckFailedException pcfe = 
			    		new PasswordCheckFailedException("Login cannot be completed for user "  + a_username);
			    	
			    	if(toTrace)
						DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, pcfe);
			    	
			    	throw pcfe;
			    }
	    	}
	    	catch(CustomRegistryException re)
	    	{
	    		throw re;
	    	}
	    	catch(PasswordCheckFailedException pcfe)
	    	{
	    		throw pcfe;
	    	}
	    	catch(UamsException e1)
	    	{
	            throw new CustomRegistryException(e1.getMessage(), e1);
	    	}
	    	catch(WSSecurityException e1)
	    	{
	    		DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, e1);
	            throw new CustomRegistryException(e1.getMessage(), e1);
	    	}
	    	catch(Exception e2)
	        {
	    		DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, e2);
	            throw new CustomRegistryException(e2.getMessage(), e2);
	        }	        
	    }
	
	    /**
	     * Compares the UTF-8 bytes of the given password and the configured one with
	     * MessageDigest.isEqual; arrays that differ in length or content give false, as with "abc"
	     * against "abcd". A null configured password makes every attempt fail.
	     */
	    private boolean matchesSystemPassword(String a_passwd)
	    {
	    	if(systemPassword == null)
	    		return false;
	    	
	    	try
	    	{
	    		return MessageDigest.isEqual(a_passwd.getBytes("UTF-8"), systemPassword.getBytes("UTF-8"));
	    	}
	    	catch(UnsupportedEncodingException e)
	    	{
	    		return false;
	    	}
	    }
	
	    /**
	     * Maps a client certificate to the subject distinguished name of the first entry in
	     * a_certs. The array must hold at least one element, because it is indexed outside the
	     * try.
	     */
	    public String mapCertificate(X509Certificate[] a_certs)
	        	throws CertificateMapNotSupportedException, CertificateMapFailedException, 
	        						CustomRegistryException 
	    {
	        String user = null;
	        
	        X509Certificate cert = a_certs[0];
	        
	        // Any failure reading the subject name is reported as
	        // CertificateMapNotSupportedException rather than as a mapping failure.
	        try
	        {
	        	user = cert.getSubjectDN().getName();
	        }
	        catch(Exception e)
	        {
	        	DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, e);
	        	throw new CertificateMapNotSupportedException(e.getMessage(), e);
	        }
	        
			// The name is returned only if isValidUser accepts it. With the tracing subclass, this
			// call goes through its override and is logged as a nested entry and exit.
			if(!isValidUser(user))
	        {
	        	if(toTrace)
	        		DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "User not valid: " + user);
	        	
	            throw new CertificateMapFailedException("User " + user + " is not valid");
	        }
	
	        return user;  
	    }
	
		/**
		 * Returns the configured realm, or customRealm when system.realm.name is absent.
		 */
		public String getRealm() throws CustomRegistryException 
	    {
	        return realmName;
	    }
	    
	    /**
	     * Matches a_pattern by exact equality with the system user name, with no wildcard
	     * handling, and ignores a_limit. With the default name, the pattern "system" yields
	     * [system] and "sys*" yields an empty list.
	     */
	    public Result getUsers(String a_pattern, int a_limit) throws CustomRegistryException
	    {
	    	List lst = new ArrayList();
	    	
	        if((systemUser != null) && systemUser.equals(a_pattern))
	        	lst.add(systemUser);
	        	
	    	Result res = new Result();
	    	
	    	res.setList(lst);
	    	
	    	return res; 
	    }
	    
	    /**
	     * Returns null as the display name for a user that isValidUser accepts; any other name
	     * gets EntryNotFoundException, logged only when tracing.
	     */
	    public String getUserDisplayName(String a_securityName) throws CustomRegistryException, EntryNotFoundException 
	    {
	    	String displayName = null;
	    	
	        if(isValidUser(a_securityName))
	            return displayName ;
	        else
	        {
	    		EntryNotFoundException e = 
	    				new EntryNotFoundException("User " + a_securityName + " is not valid");
	    		
	    			if(toTrace)
	    				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, e);
	    			
	    			throw e;
	        }
	        
	    }
	    
	    /**
	     * Security name and unique id are the same string, and getUserSecurityName is its inverse,
	     * so a value passed through both comes back unchanged.
	     */
	    public String getUniqueUserId(String a_securityName) throws CustomRegistryException, EntryNotFoundException 
	    {
	        return a_securityName;
	    }
	    
	    public String getUserSecurityName(String a_uniqueUID) throws CustomRegistryException, EntryNotFoundException 
	    {
	        return a_uniqueUID;
	    }
	    
	    /**
	     * Called by mapCertificate and getUserDisplayName, whose success paths need a true result.
	     */
	    public boolean isValidUser(String a_securityName) throws CustomRegistryException 
	    {
	    	return false;
	    }
	
	    /**
	     * Returns an empty Result whatever the pattern and limit.
	     */
	    public Result getGroups(String a_pattern, int a_limit) throws CustomRegistryException 
	    {
	        ArrayList lst = new ArrayList();
	    	
	        Result res = new Result();
	    	
	    	res.setList(lst);
	    	
	    	return res; 
	    }
	    
	    /**
	     * Mirrors getUserDisplayName for groups, with isValidGroup as the test.
	     */
	    public String getGroupDisplayName(String a_securityName) throws CustomRegistryException, EntryNotFoundException
	    {
	    	String displayName = null;
	    	
	        if(isValidGroup(a_securityName))
	            return displayName ;
	        else
	        {
	    		EntryNotFoundException e = 
	    				new EntryNotFoundException("Group " + a_securityName + " is not valid");
	    		
	    			if(toTrace)
	    				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, e);
	    			
	    			throw e;
	        }
	    }
	    
	    /**
	     * Identity mapping, like getUniqueUserId.
	     */
	    public String getUniqueGroupId(String a_securityName) throws CustomRegistryException, EntryNotFoundException 
	    {
	        return a_securityName;
	    }
	    
	    /**
	     * The system user gets one fixed id before any ticket work, a valid ticket gets its role
	     * names from the role hierarchy service, and any other id gets an empty list without an
	     * error. a_uniqueUserID must be non-null, because equals is called on it.
	     */
	    public List getUniqueGroupIds(String a_uniqueUserID) throws CustomRegistryException, EntryNotFoundException 
	    {
	    	List lst = new ArrayList();
	    	
            if(a_uniqueUserID.equals(systemUser))
            {
               lst.add("001"); // the system user gets a fixed group id
               
               return lst;
            }

            try
            {
            	// if it is a ticket, validate it. If validation fails - throw an exception
		    	if(ticket_helper.isTicket(m_secret, a_uniqueUserID))
		    	{
		    		// An invalid ticket is an error here rather than an empty result.
		    		if(!ticket_helper.isValid(m_secret, a_uniqueUserID))
		    		{
		    			CustomRegistryException cre = 
		    				new CustomRegistryException("UAMS ticket is not valid for user " + a_uniqueUserID);
		    			
		    			if(toTrace)
		    				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, cre);
		    			
		    			throw cre;
		    		}
		    		// Each role is added as the enumeration returns it, in the same order; a
		    		// ticket whose roles are admin and user yields [admin, user].
		    		UamsEnumeration roles = roleHS.getRoles(null, a_uniqueUserID);
		        	
		        	while(roles.hasMore())		  
		        		lst.add(roles.next());		        	
		    	}
            }
            catch(UamsException e)
            {
                	throw new CustomRegistryException(e.getMessage(), e);
            }
            
            // The roles are logged under the authorization facility rather than the connectivity
            // facility used elsewhere.
            if(toTrace)
	        	DebugLog.log(UamsLog.S_UAMS_DEBUG, 
							 UamsLog.F_UAMS_AUTHORIZATION_SERVICE, 
							 "CustomRegistry user " + a_uniqueUserID + " roles " + lst.toString());
	    		
	        return lst;
	    }
	    
	    /**
	     * securityName is null at the check just below, so every call ends in
	     * EntryNotFoundException naming the id.
	     */
	    public String getGroupSecurityName(String a_uniqueGID) throws CustomRegistryException, EntryNotFoundException 
	    {
	    	String securityName = null;
	        
	    	if(securityName == null)
			{
				EntryNotFoundException e = 
					new EntryNotFoundException("Cannot obtain group security name for " + a_uniqueGID);
				
				if(toTrace)
					DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, e);
				
				throw e;
			}
			
			return securityName;
	    }
	    
	    /**
	     * Called by getGroupDisplayName, whose success path needs a true result.
	     */
	    public boolean isValidGroup(String a_securityName) throws CustomRegistryException 
	    {
	        return false;
	    }
	    
	    /**
	     * Returns a new empty list on each call.
	     */
	    public List getGroupsForUser(String a_userSecurityName) throws CustomRegistryException, EntryNotFoundException
	    {
	        return new ArrayList();
	    }
	    
	    /**
	     * Returns an empty Result without consulting the group name or the limit.
	     */
	    public Result getUsersForGroup(String a_groupSecurityName, int a_limit) throws NotImplementedException,  
	    		EntryNotFoundException, CustomRegistryException
	    {
	        ArrayList lst = new ArrayList();
	    	
	        Result res = new Result();
	    	
	    	res.setList(lst);
	    	
	    	return res; 
	    }
	    
	    /* (non-Javadoc)
	     * @see com.ibm.websphere.security.UserRegistry#createCredential(java.lang.String)
	     */
	    public WSCredential createCredential(String a_userSecurityName)
	    	throws CustomRegistryException, NotImplementedException, EntryNotFoundException 
	    {
	        // No credential is built; the caller receives null.
	        return null;
	    }
	    
	}
    
    /**
     * Tracing wrapper: each override logs an entry record with its arguments, calls the plain
     * implementation, then logs an exit record with the result. If the call throws, no exit record
     * is written and the exception passes through unchanged.
     */
    protected class TraceUamsRegistryImpl 
    	extends UamsRegistryImpl
    {
        protected TraceUamsRegistryImpl() 
        { 
        	super(); 
        }
        
	    public void initialize(Properties a_props) throws CustomRegistryException 
	    {
			// isLoggable is checked before the parameter table is built, so nothing is allocated
			// while debug logging is off. Entry and exit each check it separately, so a level
			// change between them can leave only one record of the pair.
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				// Hashtable rejects null values, so a null argument is recorded as the string
				// "null"; every override below uses the same substitution.
				params.put("props", a_props == null? "null":a_props);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// The plain initialize does nothing, so this records only that WebSphere called it and
	    	// with which properties.
	    	super.initialize(a_props);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", new Hashtable());
	    }

	    public String checkPassword(String a_username, String a_passwd) throws PasswordCheckFailedException, 
															CustomRegistryException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("userSecurityName", a_username==null?"null":a_username);
				// The password itself is never logged: a non-null one appears as five asterisks,
				// whatever its length.
				params.put("passwd", a_passwd==null?"null":"*****");
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// Failed checks end in exceptions, so only a successful check produces an exit record,
	    	// which holds the returned name or ticket.
	    	String res = super.checkPassword(a_username, a_passwd);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public String mapCertificate(X509Certificate[] a_certs) throws CertificateMapNotSupportedException,
	    												CertificateMapFailedException, CustomRegistryException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				// The array object is logged as it is, so the record shows the array's default
				// string form rather than the certificates' contents.
				params.put("cert", a_certs == null?"null":a_certs);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}

			// The plain mapCertificate calls isValidUser through this subclass, so a mapping logs
			// an isValidUser entry and exit pair inside its own.
			String res = super.mapCertificate(a_certs);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;	    	
	    }

	    public boolean isValidUser(String a_userSecurityName) throws CustomRegistryException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("userSecurityName", a_userSecurityName == null?"null":a_userSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	boolean res = super.isValidUser(a_userSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				// The boolean result is boxed because Hashtable holds only objects; the int limit
				// in the Result-returning overrides is boxed as an Integer for the same reason.
				params.put("returnObject", new Boolean(res));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
				    	
	    	return res;	    	
	    }
	    
	    public String getRealm() throws CustomRegistryException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", new Hashtable());

			String res = super.getRealm();
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public Result getUsers(String a_pattern, int a_limit) throws CustomRegistryException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("pattern", a_pattern == null?"null":a_pattern);
				params.put("limit", new Integer(a_limit));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	Result res = super.getUsers(a_pattern, a_limit);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public String getUserDisplayName(String a_userSecurityName) throws CustomRegistryException, 
	    																		EntryNotFoundException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("userSecurityName", a_userSecurityName == null?"null":a_userSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// Like mapCertificate, this reaches isValidUser through the override, so its records
	    	// are nested inside these.
	    	String res = super.getUserDisplayName(a_userSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;	    	
	    }
	    
	    public String getUniqueUserId(String a_userSecurityName) throws CustomRegistryException, 
	    															EntryNotFoundException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("userSecurityName", a_userSecurityName == null?"null":a_userSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	String res = super.getUniqueUserId(a_userSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public String getUserSecurityName(String a_uniqueUserId) throws CustomRegistryException, 
	    																	EntryNotFoundException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("uniqueUserId", a_uniqueUserId == null?"null":a_uniqueUserId);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	String res = super.getUserSecurityName(a_uniqueUserId);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }

	    public Result getGroups(String a_pattern, int a_limit) throws CustomRegistryException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("pattern", a_pattern == null?"null":a_pattern);
				params.put("limit", new Integer(a_limit));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	Result res = super.getGroups(a_pattern, a_limit);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public String getGroupDisplayName(String a_groupSecurityName) throws CustomRegistryException, 
	    																		EntryNotFoundException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("groupSecurityName", a_groupSecurityName == null?"null":a_groupSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// Nests isValidGroup's entry and exit records inside these the same way.
	    	String res = super.getGroupDisplayName(a_groupSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public boolean isValidGroup(String a_groupSecurityName) throws CustomRegistryException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("groupSecurityName", a_groupSecurityName == null? "null":a_groupSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	boolean res = super.isValidGroup(a_groupSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", new Boolean(res));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public String getUniqueGroupId(String a_groupSecurityName) throws CustomRegistryException, 
	    																EntryNotFoundException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("groupSecurityName", a_groupSecurityName == null?"null":a_groupSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	String res = super.getUniqueGroupId(a_groupSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public List getUniqueGroupIds(String a_uniqueUserID) throws CustomRegistryException, 
	    															EntryNotFoundException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("uniqueUserId", a_uniqueUserID == null?"null":a_uniqueUserID);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// The exit record holds the id list as returned; when toTrace is set, the plain method
	    	// has already logged the same roles once.
	    	List res = super.getUniqueGroupIds(a_uniqueUserID);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public String getGroupSecurityName(String a_uniqueGID) throws CustomRegistryException, 
	    																	EntryNotFoundException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("uniqueGroupId", a_uniqueGID == null?"null":a_uniqueGID);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// The plain method throws for every id, so this override writes only the entry record.
	    	String res = super.getGroupSecurityName(a_uniqueGID);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	
	    public List getGroupsForUser(String a_userSecurityName) throws CustomRegistryException, 
	    																	EntryNotFoundException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("userName", a_userSecurityName == null?"null":a_userSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	List res = super.getGroupsForUser(a_userSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    public Result getUsersForGroup(String a_groupSecurityName, int a_limit) throws NotImplementedException,  
	    													EntryNotFoundException, CustomRegistryException
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("groupSecurityName", a_groupSecurityName == null?"null":a_groupSecurityName);
				params.put("limit", new Integer(a_limit));
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	Result res = super.getUsersForGroup(a_groupSecurityName, a_limit);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;
	    }
	    
	    /* (non-Javadoc)
	     * @see com.ibm.websphere.security.UserRegistry#createCredential(java.lang.String)
	     */
	    public WSCredential createCredential(String a_userSecurityName)
	    	throws CustomRegistryException, NotImplementedException, EntryNotFoundException 
	    {
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("userSecurityName", a_userSecurityName == null?"null":a_userSecurityName);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", params);
			}
	    	
	    	// The plain method returns null, which the exit record shows as the string "null".
	    	WSCredential res = super.createCredential(a_userSecurityName);
	    	
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY))
			{
				Hashtable params = new Hashtable();
				
				params.put("returnObject", res==null?"null":res);
				
				DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", params);
			}
	    	
	    	return res;	    	
	    }

    }
}
