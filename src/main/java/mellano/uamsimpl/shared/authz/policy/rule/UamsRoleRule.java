/*
 * Grants access when the subject in the authorization context holds at least one of the configured
 * role names, as judged by the policy context's role hierarchy service. check first filters by
 * direction, then wraps the subject in an adapter picked by its runtime type: a String is treated
 * as a ticket and a UamsRolePlayer is checked directly. With an extended policy context, the
 * ticket's session roles are copied into a new role player and checked as one. Roles are tried in
 * insertion order, and the first GRANT ends the search.
 */
package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.role.UamsRoleHierarchyService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.UamsExtendedPolicyContext;

import java.util.Enumeration;
import java.util.Vector;

public class UamsRoleRule extends UamsDirectionRule
{
    static final long serialVersionUID = 878342650021567987L;
    
    protected String  	name;
	protected String  	description = "Defines list of roles that allows access to resource";
	/**
	 * Role names in insertion order; addRole keeps out duplicates. Capacity starts at 1 and grows
	 * by 1.
	 */
	protected Vector<String> 	m_roles = new Vector<String>(1,1);

	
	public UamsRoleRule() {
	}

	public UamsRoleRule(String ruleName) {
		name = ruleName;
	}

	public UamsRoleRule(String ruleName, String ruleDescription) {
		name = ruleName;
		description = ruleDescription;
	}	
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		description = newDescription;
	}
	
	public boolean addRole(String roleName) {
		
		boolean added = false;
		
		// Vector.contains compares with equals, so adding "admin" twice returns false the second
		// time. A null name can be stored once.
		if (m_roles.contains(roleName) == false) {
			m_roles.addElement(roleName);			
			added = true;			
		}
		return added;
	}
	
	public boolean removeRole(String roleName) {
		boolean removed = false;
		// A null name returns false without touching the list.
		if (roleName != null) {
			removed = m_roles.removeElement(roleName);				
		}

		return removed;			
	}
	
	public boolean isInRole(String roleName) {
		return m_roles.contains(roleName);
	}
	
	public String[] getRoles() {
		// Vector.toArray fills a new array, so changing the result leaves the rule's roles as they
		// are.
		return m_roles.toArray(new String[m_roles.size()]);
	}

	@Override	
	public UamsAuthorizationResult check(UamsAuthorizationContext authzCtx,
			UamsPolicyOperationalContext opCtx) throws UamsSecurityException,
			UamsException 
	{
		// Returns INDIFFERENT for an uncovered direction before the subject is inspected, so
		// unsupported subject types raise no error here.
		if(hasAuthzDirection(authzCtx.getDirection()) == false) {
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
		}
		
		// Starting at DENY makes an empty role list deny access.
		UamsAuthorizationResult result = UamsAuthorizationResultImpl.DENY_RESULT;
		
        if((m_roles != null) && (m_roles.size() != 0)) {
	        Object subject = authzCtx.getSubject();
	        
	        // The adapter is built once, before the loop, so an unsupported subject throws even
	        // when a grant would have followed.
	        RoleRuleAuthzContextSubject subjectCtx = createSubject(subject, authzCtx, opCtx);
	        
	        // With no grant, result holds the last role's outcome. For roles ["admin","ops"],
	        // "admin" gives DENY and "ops" gives GRANT, so the loop stops at GRANT.
	        for(String roleName : m_roles) {
	        	result = subjectCtx.isInRole(subject, roleName);
	        	// Compared by identity with the shared GRANT_RESULT constant, so an equal but
	        	// distinct result object would not stop the loop.
	        	if(result == UamsAuthorizationResultImpl.GRANT_RESULT) {
	        		break;
	        	}
	        }
        } else {
        	traceAuthorizationDeny(opCtx, "Role access DENY - no roles defined for this resource");
        }
		
		return result;	
	}
	
	private RoleRuleAuthzContextSubject createSubject(Object ctxSubject, UamsAuthorizationContext authzCtx, UamsPolicyOperationalContext opCtx ) throws UamsOperationException {
		
		RoleRuleAuthzContextSubject subject = null;
		
        if(ctxSubject instanceof String) {
        	subject = new TicketAuthzContextSubject(authzCtx, opCtx);
        } else if(ctxSubject instanceof UamsRolePlayer) {
        	subject = new RolePlayerAuthzContextSubject(authzCtx, opCtx);
        } else {
        	// For a null subject the class-name parameter is null. The second parameter names this
        	// rule type.
        	String[] params = new String[] { (ctxSubject == null ? null : ctxSubject.getClass().getName()), "UamsRoleRule" };
			// error code for an unsupported subject type
			throw new UamsOperationException(400006, params);
        }
		
		return subject;
	}
	
	
	private abstract class RoleRuleAuthzContextSubject {
		private UamsAuthorizationContext m_authzCtx;
		private UamsPolicyOperationalContext m_policyCtx;
		/**
		 * Evaluated once at construction and used by the ticket adapter to choose between the
		 * session path and the ticket path.
		 */
		private boolean m_isExtendedPolicyCtx;
		
		public abstract UamsAuthorizationResult isInRole(Object ctxSubject,String roleName) throws UamsException;
		
		public RoleRuleAuthzContextSubject(UamsAuthorizationContext authzCtx, UamsPolicyOperationalContext opCtx) {
			m_authzCtx = authzCtx;			
			m_policyCtx = opCtx;
			m_isExtendedPolicyCtx = (m_policyCtx instanceof UamsExtendedPolicyContext);
		}
		
		protected String formatPlayerRoles(UamsRolePlayer rolePlayer) {
			Enumeration<String> roles;
			StringBuilder roleStr = new StringBuilder();
			
			roleStr.append("[");
			
			// Joins the player's roles with commas inside brackets: roles a and b give "[a,b]",
			// and no roles give "[]".
			for (roles = rolePlayer.getRoles(); roles.hasMoreElements();) {
				roleStr.append(roles.nextElement());
				
				if (roles.hasMoreElements()) {
					roleStr.append(",");
				}
			}
			
			roleStr.append("]");
			
			return roleStr.toString();
		}
		
		public UamsAuthorizationContext getAuthzCtx() {
			return m_authzCtx;
		}
		
		public UamsPolicyOperationalContext getPolicyCtx() {
			return m_policyCtx;
		}
		
		public boolean isExtendedPolicyCtx() {
			return m_isExtendedPolicyCtx;
		}
	}
		
	private class TicketAuthzContextSubject extends RoleRuleAuthzContextSubject {
		public TicketAuthzContextSubject(UamsAuthorizationContext authzCtx, UamsPolicyOperationalContext opCtx) {
			super(authzCtx, opCtx);				
		}
		
		@Override
		public UamsAuthorizationResult isInRole(Object ctxSubject, String roleName)
				throws UamsException 
		{	
			UamsAuthorizationResult result = UamsAuthorizationResultImpl.DENY_RESULT;
	        UamsRoleHierarchyService hierarchyService = getPolicyCtx().getRoleHierarchyService();
	        
	        // Runs once per configured role, so the session is looked up and its roles copied
	        // again for each role name until one grants. The role-player adapter traces any
	        // denial.
	        if(isExtendedPolicyCtx()) {
	        	UamsRolePlayer rolePlayer = getPlayerFromTicket(ctxSubject);
	        	RolePlayerAuthzContextSubject subjectRole = new RolePlayerAuthzContextSubject(getAuthzCtx(), getPolicyCtx());
	        	 
	        	result = subjectRole.isInRole(rolePlayer, roleName);
	        } else if (hierarchyService.isInRole(getAuthzCtx().getCaller(), (String)ctxSubject, roleName)) {
				result = UamsAuthorizationResultImpl.GRANT_RESULT;
			} 	        	        
	        
			return result;
		}
		
		private UamsRolePlayer getPlayerFromTicket(Object ctxSubject) throws UamsException {
			UamsRolePlayer rolePlayer = null;
			UamsExtendedPolicyContext policyCtx = (UamsExtendedPolicyContext) getPolicyCtx();
			// The subject is passed both as the session key object and as its String form.
			UamsSession session = policyCtx.getSessionService().getSession(ctxSubject, (String)ctxSubject);
			Enumeration<String> roles; 
			
			// A fresh player holds exactly the session's current roles.
			rolePlayer = new UamsRoleImpl();
			
			for(roles = session.getRoles(); roles.hasMoreElements();) { 
				rolePlayer.addRole(roles.nextElement()); 
			} 
			
			return rolePlayer;
		}
		
	}
	
	private class RolePlayerAuthzContextSubject extends RoleRuleAuthzContextSubject {
		public RolePlayerAuthzContextSubject(UamsAuthorizationContext authzCtx, UamsPolicyOperationalContext opCtx) {
			super(authzCtx, opCtx);				
		}
		
		@Override
		public UamsAuthorizationResult isInRole(Object ctxSubject, String roleName)
				throws UamsException 
		{	
			UamsAuthorizationResult result = UamsAuthorizationResultImpl.DENY_RESULT;
	        // check only sends UamsRolePlayer subjects here, either directly or from the ticket
	        // adapter, so the cast holds on those paths.
	        UamsRolePlayer role = (UamsRolePlayer)ctxSubject;
	        UamsRoleHierarchyService hierarchyService = getPolicyCtx().getRoleHierarchyService();
	        
	        if(hierarchyService.isInRole(getAuthzCtx().getCaller(), role, roleName)) {
				result = UamsAuthorizationResultImpl.GRANT_RESULT;
			} else {
				// The trace names the missing role and lists the player's roles, for example "role
				// [ops] is not in role hierarchy of [a,b]".
				String traceMsg = "Role access DENY - role [" + roleName +
				                  "] is not in role hierarchy of " + formatPlayerRoles(role);
				traceAuthorizationDeny(getPolicyCtx(), traceMsg);
			}	        	        
	        
			return result;
		}
	}
	
}
