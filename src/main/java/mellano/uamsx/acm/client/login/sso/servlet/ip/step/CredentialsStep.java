/*
 * Drives the first login step: doPre lists the namespaces a user may pick, and doPost turns the
 * posted form into login input. doPre looks up the namespace services and fills the static map
 * from namespace description to name. It then stores in the session a list of descriptions, with
 * the earlier chosen namespace (or else the root) first. doPost maps the posted description back
 * through that map and prefixes the username with that name and the delimiter unless it is the
 * root. It then records the username, full username and namespace in the session. The static
 * fields set by doPre are shared by all instances and read by doPost, so no namespace prefix is
 * added until doPre has run.
 */
package mellano.uamsx.acm.client.login.sso.servlet.ip.step;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.client.login.LoginInputData;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.client.login.sso.servlet.ip.step.UamsLoginStep;
import mellano.uamsimpl.client.login.sso.servlet.ip.step.UamsLoginStepResponse;
import mellano.uamsimpl.shared.utils.resource.UamsLanguageResource;
import mellano.uamsimpl.tools.protection.coder.CodingEntity;

import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Default step of the login process: Contains:
 * - default jsp
 * - pre login handling 
 * - post login handling
 *
 */
public class CredentialsStep implements UamsLoginStep
{
	public static final String USERNAME = 
		UamsServletUtil.USERNAME;
	/**
	 * Same key that doPost copies to "appId" in the target parameters.
	 */
	public static final String APPLICATION = "APP_ID";
	public static final String FULL_USERNAME = 
		UamsServletUtil.FULL_USERNAME;
	public static final String CHANGE_PASSWD_IND = 
		UamsServletUtil.CHANGE_PASSWD_IND;
	/**
	 * Request parameter holding the password; doPost reads it as posted, without the escaping
	 * applied to the username.
	 */
	public static final String PASSWORD = 
		"uams_sso_".concat("password");
	public static final String NAME_SPACE_LIST = 
		UamsServletUtil.NAME_SPACE_LIST;
	/**
	 * Set from the name helper on each doPre call; it stays null until then.
	 */
	public static  String NM_SP_DELIMITER =null;
	public static final String NAME_SPACE_TAG = 
		UamsServletUtil.NAME_SPACE_TAG;

	/**
	 * Set on each doPre call and held in static fields, so all instances and requests share the
	 * services looked up last.
	 */
	protected static UamsObjectManager m_man;
	protected static UamsObject m_obj;
	protected static UamsObjectNameHelper nameSPHelper;
	/**
	 * Passed as the session argument to the object manager calls in doPre and is not assigned in
	 * this class.
	 */
	protected static Object m_session = null;
	protected static final String NSPC_NAME = "0";
	// maps a namespace description to the namespace name
	protected static Hashtable nameSpaceHash = new Hashtable();
	// this is the root name space:
	protected static String rootSpName = null;

	// ------------ implementaion ---------------

	// The JSP - should be simple. 
	private final String jsp = "/UamsForms/LoginStep1";
	
	/********************************************************************
	 *                   PUBLIC : UamsLoginStep
	 ********************************************************************/
	
	public String getJsp()
	{
		// A configured prefix is put in front of the form path; for example, a prefix "/sso" gives
		// "/sso/UamsForms/LoginStep1".
		if (UamsServletUtil.getFullUrlPrefix() == null)
			return jsp;
		return UamsServletUtil.getFullUrlPrefix() + jsp;
	}

	/**
	 * Populates the namespace list.
	 * 
	 * @param request 
	 * 				originated request
	 * @throws UamsOperationException 
	 */
	public void doPre(ServletRequest request, ServletResponse response)
	throws UamsOperationException
	{
		UamsEnumeration objects = null;
		int i =0;
		HttpSession session = 
			((HttpServletRequest)request).getSession();
		
		// Holds the descriptions of all the namespaces,
		// the default one first.
		Vector namespaceVector = 
			new Vector();
		
		try {
			m_man = (UamsObjectManager)
			UamsSystem.getService(null, "UamsNamespaceROAccessManager");
			nameSPHelper = (UamsObjectNameHelper) UamsSystem.getService(null,"UamsObjectNameHelper");
			rootSpName = nameSPHelper.getRootNamespace();
			NM_SP_DELIMITER =nameSPHelper.getNamespaceNameDelimiter(null); 
			
			// An absent root becomes "", because new String(rootSpName) below would throw on null.
			if (rootSpName == null)
			{
				rootSpName = "";
			}
			
			String selectedDescription = 
				(String) session.getAttribute(NAME_SPACE_TAG);
			
			String selectedName = 
				new String ("");
			
			if ( selectedDescription != null )
			{
				// The session holds the description chosen on an earlier post, and the map turns
				// it back into a name; an unknown description gives null.
				selectedName = (String) nameSpaceHash.get(selectedDescription);
			}
			
			if ( selectedName == null )
				selectedName = "";
			
			String defaultName = 
				new String(rootSpName);
			
			// The default is the earlier selection if there is one, else the root; with root ""
			// and no selection, defaultName stays "".
			if (!selectedName.equals(""))
			{
				defaultName = selectedName;
			}
			
			// every thing under "root"
			objects = m_man.getObjects(m_session, null, Long.MAX_VALUE);
			while (objects.hasMore())
			{
				UamsObject obj = 
					(UamsObject) objects.next();
				
				// Each enumerated object is fetched again by name so it can be read as a namespace
				// with its properties.
				UamsNamespace namespace = 
					(UamsNamespace) this.m_man.getObject(m_session, obj.getName());
				
				String namespaceName = namespace.getName();
				Object namespaceDescription = 
					namespace.getProperty("description", 
					"");
				
				// A namespace without a description maps under "". When two namespaces share a
				// description, the later one's name wins.
				nameSpaceHash.put(namespaceDescription,namespaceName);

				// Only the default namespace is moved to the front of the list; the others keep
				// their enumeration order.
				if ( namespaceName.equals(defaultName))
				{
					namespaceVector.add(0, namespaceDescription);
				}
				else
				{
					namespaceVector.add(namespaceDescription);
				}
				i ++;
			}
			
			// An empty enumeration fails the step instead of showing an empty list.
			if (i == 0)
			{
				throw new UamsOperationException("CredentialsSteps: No name_spaces found");
			}
			else if (objects.hasMore())
			{
				throw new UamsOperationException("CredentialsSteps: No enough room for name_spaces"); 
			}
			
		} catch (UamsException exp) {
			// Only the message of the nested exception is kept.
			throw new UamsOperationException(exp.getMessage());
		}
		
		// Reached only when no exception was thrown, so a failing doPre leaves the session list as
		// it was.
		session.setAttribute(NAME_SPACE_LIST, namespaceVector);
		
	}
	/**
	 * Prepares the login step response
	 * 
	 * @param request 
	 * 				originated request
	 * @throws UamsOperationException 
	 */
	public UamsLoginStepResponse doPost(ServletRequest request,
			ServletResponse response)
			throws UamsOperationException
	{
		UamsLoginStepResponse res = new UamsLoginStepResponse();
		// get the password from the post
		String pass = request.getParameter(PASSWORD);
		// get the username from the post
		String userName = 
			UamsServletUtil.escape(
				request.getParameter(USERNAME), 
				CodingEntity.HTML,
				"");
		// Stays the bare username unless a non-root namespace is selected below.
		String fullUserName = userName;

		// For business implementations, that support target parameters (deep linking)
		// the folowing method must be called
			if(UamsServletUtil.getAdditionalParams())
				UamsServletUtil.setTargetParameters(request);
			
			// For mixed search option request the name space from the request
			// and retrive it correct full name from the hash table
			String nsParam = 
				UamsServletUtil.escape(
					request.getParameter(NAME_SPACE_TAG),
					CodingEntity.HTML,	
					"");
			String nsName = null;

			if( nsParam != null )
			nsName =(String)nameSpaceHash.get(nsParam);

			// Empty, blank or root namespace names add no prefix, so root users log in with the
			// bare username.
			if (nsName != null &&  nsName.trim().length() != 0 &&  !nsName.equals(rootSpName ) )
			{
				
			// Delimiters inside the namespace name become dots, so the only delimiter left
			// separates namespace from user. For example, with delimiter "/", namespace "a/b" and
			// user "joe" give "a.b/joe".
			String tempNs =	nsName.replaceAll(NM_SP_DELIMITER,".");    // the namespace part must not contain the delimiter

				fullUserName = tempNs.trim()+NM_SP_DELIMITER + fullUserName;
			}

			if ( fullUserName != null) {
				((HttpServletRequest) request).getSession().setAttribute(FULL_USERNAME, fullUserName );
				((HttpServletRequest) request).getSession().setAttribute(USERNAME, userName );
			if ( nsParam != null ) {
				((HttpServletRequest) request).getSession().setAttribute(NAME_SPACE_TAG, nsParam );
			}
		}

		
			//check if change passwd was indicated
			String changePassIndStr = request.getParameter(CHANGE_PASSWD_IND);
			// A present indicator ends the step early: the session gets the indicator and
			// SKIP_STEP "true", and no password check or login data follows. Without the
			// indicator, any earlier indicator is removed from the session.
			if(changePassIndStr != null)
			{	
				HttpSession session =((HttpServletRequest)request).getSession();
				session.setAttribute(CHANGE_PASSWD_IND,changePassIndStr);	
				session.setAttribute(UamsServletUtil.SKIP_STEP, "true");
				return res;
			}
			((HttpServletRequest)request).getSession().removeAttribute(CHANGE_PASSWD_IND);
				
		// verify that both fields are not null
		if ((pass != null) && (fullUserName != null))
		{			
			// Empty table used when the session holds no target parameters.
			Hashtable targetParams = 
				new Hashtable();
			
			Object ts = ((HttpServletRequest)request).getSession().
							getAttribute(UamsServletUtil.TARGET_PARAMETERS);
			
			if(ts != null)
			{
				// The session's own table is used, so the "appId" entry added below is stored in
				// it as well.
				targetParams = (Hashtable)ts;
			}
					
			if((targetParams != null) && (targetParams.get("APP_ID") != null))
			{
				targetParams.put("appId", targetParams.get("APP_ID"));
			}

			// Builds the login input from the namespace-qualified username and the posted
			// password; the service provider host is taken from the request.
			res.setLoginInputData(
				new LoginInputData(
					fullUserName,
					new UamsPasswordCredential(pass),
					null, 0L,
					UamsServletUtil.getServiceProviderHost(request),
					UamsServletUtil.getIdentityProviderHost(),
					targetParams)
			);
		}
		else
		{
			String msg = UamsLanguageResource.getString("UAMSSERVLETUTIL.mandatory_input_missing",
					UamsServletUtil.getLocale());
			
			// English fallback when the language resource has no text for the locale.
			if(msg == null)
			{
				msg = "Please fill in all the mandatory fields."; 
			}
			
			res.setErrorMessage(msg);
		}
		
		// The response carries either login input or an error message, or neither after a
		// change-password request.
		return res;
	}
}
