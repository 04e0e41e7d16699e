package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;

/**
 * <B>UamsPartialAccessRoleRule</B> class defines a role that gives partial access to a protected resource.
 * <P>
 * If the subject plays the predefined role, the access level of the result is taken
 * from the role's "access_level" attribute (an Integer or a numeric String).
 * <P>
 * The default access level is 2; values below 2 are ignored.
 * 
 * @see mellano.uams.UamsRole
 * 
 */
public class UamsPartialAccessRoleRule extends UamsDirectionRule {

	static final long serialVersionUID = -3173560844238280712L;

	/**
	 * Role property that carries the access level.
	 */
	public static final String PR_ACCESS_LEVEL = "access_level";

	protected String name;
    
	protected String description = "Defines a role that gives partial access to a protected resource";

    protected String m_role = null;

	/**
	* Constructor.
	*/
	public UamsPartialAccessRoleRule() {
	}

	/**
	* Constructor.
	* @param name - the policy rule name. 
	*/
	public UamsPartialAccessRoleRule(String name) {
		this.name = name;
	}

	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description. 
	*/
	public UamsPartialAccessRoleRule(String name, String description) {
		this.name = name;
		this.description = description;
	}

	/**
	* Gets the rule name. 
	* @return String name. 
	*/
	public String getName() {
		return name;
	}
	
	/**
	* Gets the rule description.
	* @return String description. 
	*/
	public String getDescription() {
		return description;
	}

	/**
	* Sets the rule description.
	* @param description - the policy rule description. 
	*/
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	* Sets the role name for playing check.
	* @param roleName - the role name. 
	*/
	public void setRole(String roleName) {
		m_role = roleName;
	}

	/**
	* Gets the role name for playing check.
	* @return String roleName. 
	*/
	public String getRole() {
		return m_role;
	}
	
	/**
	* The method verifies if the current subject plays the predefined role.
	* If yes, takes the access level from the role and sets it to the result.
	* <P>
	* Returns GRANT if the role is played and found, DENY otherwise.
	* @param actionContext - the request's authorization context 
	* @param policyContext is the policy operational context. 
	* @return UamsAuthorizationResult result of the test. 
	* @throws UamsSecurityException in case of internal UAMS error.
	* @throws UamsException in case of internal UAMS error.
	*/
	public UamsAuthorizationResult check(UamsAuthorizationContext actionContext, 
	    UamsPolicyOperationalContext policyContext) throws UamsSecurityException, UamsException{
	    
		// Check on authorization direction
		if(!hasAuthzDirection(actionContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;

		// With no configured role nothing can match, so the rule denies rather than abstaining.
		if(m_role== null) return UamsAuthorizationResultImpl.DENY_RESULT;

		// True for a String subject and false for a UamsRolePlayer; it selects which isInRole
		// overload is called.
		boolean checkStringSubj = true;
		String paramValue = null;
		UamsRolePlayer rolePlayer = null;

		Object subj = actionContext.getSubject();
		if(subj instanceof String)
			paramValue = (String)subj;
		else 
			if(subj instanceof UamsRolePlayer){
				rolePlayer = (UamsRolePlayer)subj;
				checkStringSubj = false;
			}
		else
			throw (new
		    	UamsOperationException("Illegal subject " + subj.getClass().getName()
			    	+ " for UamsRoleRule"));


		UamsRoleHierarchyService roleRuntimeHierarchy = policyContext.getRoleHierarchyService();
		boolean inRole = false;
		UamsRole role = null;
		// Level used when the role has no usable access_level value.
		int thisRuleAccessLevel = 2;
		
		if(checkStringSubj)
			inRole = roleRuntimeHierarchy.isInRole(actionContext.getCaller(),paramValue,m_role);
		else
			inRole = roleRuntimeHierarchy.isInRole(actionContext.getCaller(),rolePlayer,m_role);

		// A subject outside the role is denied without a trace message, unlike the role-not-found
		// case below.
		if (!inRole)
			return UamsAuthorizationResultImpl.DENY_RESULT;

		UamsObjectManager roleManagerService = policyContext.getRoleManagerService();
		try {
			// The role is loaded by name to read its properties. If it cannot be found, the
			// request is denied with a trace.
			role = (UamsRole)roleManagerService.getObject(actionContext.getCaller(),m_role);
		} catch(UamsNotFoundException e) {
			traceAuthorizationDeny(policyContext,
				"Role not found access DENY - role '" + m_role +"' not found");
			return UamsAuthorizationResultImpl.DENY_RESULT;
		}

		// Calculate the access level based on role attributes.
		// The default access level is 2.
		actionContext.getResult().setAccessLevel(thisRuleAccessLevel);
		// The default level was already set on the result, so a missing or unusable property still
		// leaves level 2.
		Object value = role.getProperty(PR_ACCESS_LEVEL);
        // An Integer is taken directly, a String is parsed, and any other type keeps the default.
        // For example, "5" gives 5 and "abc" keeps 2.
        if (value != null) {
			// Check if the assigned object is an Integer
            if (value instanceof Integer)
               thisRuleAccessLevel=((Integer)value).intValue();
			// Check if the assigned object is a String, try to convert.
			// If the conversion fails use the default access level.
			if (value instanceof String) {
              try {
					// A parse failure is ignored and keeps the default 2.
					thisRuleAccessLevel = Integer.parseInt((String)value);
				} catch (NumberFormatException ex) { }
			}
			// Levels below 2 never reach the result: 1 or "0" leave the level at 2, while 3
			// replaces it.
			if (thisRuleAccessLevel >= 2) {
				actionContext.getResult().setAccessLevel(thisRuleAccessLevel);						
			}
        }

		// GRANT once the role is played and found, whatever the level turned out to be.
		return UamsAuthorizationResultImpl.GRANT_RESULT;
	}
	
}
