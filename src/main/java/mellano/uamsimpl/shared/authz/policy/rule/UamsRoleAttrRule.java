package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsEnumeration;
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

import java.util.Iterator;
import java.util.Vector;

/**
 * <B>UamsRoleAttrRule</B> class gathers predefined attribute values from subject
 * role hierarchy.
 * <P>
 * None inheritable properties of UamsRoleAttrRule:
 * <UL>
 * <LI> a flow of attributes
 * </UL>  
 *
 */
public class UamsRoleAttrRule extends UamsDirectionRule {

	static final long serialVersionUID = -715789510655000449L;

	protected String name;

    protected String description = "Gathers predefined attribute values from subject role hierarchy. First attribute appearance defines its value.";

    /**
     * Ordered list of attribute names with no duplicates. addAttribute and removeAttribute keep it
     * null, never empty, when it holds no names.
     */
    protected Vector m_attrs = null;

	/**
	* Constructor.
	* @param name - the policy rule name. 
	*/
	public UamsRoleAttrRule(String name) {
		this.name = name;
	}
	
	/**
	* Constructor.
	* @param name - the policy rule name. 
	* @param description - the policy rule description. 
	*/
	public UamsRoleAttrRule(String name,String description) {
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
	* The method gets the roles of subject, goes over its hierarchy and gathers
	* predefined attribute values. The first attribute appearance defines its
	* value. The obtained values are set to the policy context.
	* <P>
	* The module returns INDIFFERENT in any case.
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

		// With no attributes configured there is nothing to gather.
		if((m_attrs == null) || (m_attrs.size() == 0))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;

		UamsObjectManager roleManagerService = policyContext.getRoleManagerService();
		UamsRoleHierarchyService roleRuntimeHierarchy = policyContext.getRoleHierarchyService();
		UamsEnumeration roles = null;
		String paramValue = null;
		UamsRolePlayer rolePlayer = null;
		UamsRole role = null;

		// String and UamsRolePlayer subjects use different getRoles overloads; any other type
		// throws.
		Object subj = actionContext.getSubject();
		if(subj instanceof String){
			paramValue = (String)subj;
			roles = roleRuntimeHierarchy.getRoles (actionContext.getCaller(),paramValue);
		}
		else 
			if(subj instanceof UamsRolePlayer){
				rolePlayer = (UamsRolePlayer)subj;
				roles = roleRuntimeHierarchy.getRoles (actionContext.getCaller(),rolePlayer);
			}
		else
			throw (new
		    	UamsOperationException("Illegal subject " + (subj == null ? null : subj.getClass().getName())
			    	+ " for UamsRoleAttrRule"));

		// A per-request copy lets found names be struck off without changing the configured list.
		Vector attrTemp = (Vector)m_attrs.clone();

		String rName = null;
		// Roles are visited in the order the hierarchy service returns them, and the first role
		// holding an attribute sets its value. Example: with attrs [a, b], role R1 having a and R2
		// having a and b, a comes from R1 and b from R2.
		while (roles.hasMore()) {
			// A role name that cannot be loaded is skipped instead of failing the rule.
			try {
				rName = (String)roles.next();
				role = (UamsRole)roleManagerService.getObject(actionContext.getCaller(),rName);
			} catch(UamsNotFoundException e) { continue; }

			// Gather predefined attrs
			String[] arr = (String[])attrTemp.toArray(new String[0]);

			// The loop runs over an array snapshot, so removing found names from attrTemp does not
			// disturb the iteration.
			for(int ind = 0; ind < arr.length; ind++){
				Object value = role.getProperty(arr[ind]);
				// A null property counts as absent, and the attribute stays open for later roles.
				if(value != null){
					policyContext.setProperty(arr[ind], value);
					attrTemp.remove(arr[ind]);
				}
			}
		}

		// Names still in attrTemp were found in no role; each is traced only when tracing is
		// enabled.
		if(isTraceInabled(policyContext)){
			Iterator itr = attrTemp.iterator();
			while(itr.hasNext()){
				traceAuthorizationIndifferent(policyContext,"Value for role attribute '" + 
					itr.next() + "' was not found");
			}		
		}
		
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
	}

	/**
	* Adds a predefined attribute.
	* @param attr is attribute name.
	* @return true is the attribute is really added and not exists.
	*/
	public boolean addAttribute(String attr){

		// The list is created on the first add, so m_attrs stays null until then.
		if(m_attrs == null)
			m_attrs = new Vector(1,1); 
		else
			if(m_attrs.contains(attr))
				return false;

		m_attrs.addElement(attr);
		return true;
	}

	/**
	* Removes a predefined attribute.
	* @param attr is attribute name.
	* @return true if the attribute was removed.
	*/
	public boolean removeAttribute(String attr){

		if((attr == null) || (m_attrs == null))
			return false;

		boolean result = m_attrs.removeElement(attr);

		// An emptied list is reset to null, the same state as before any add.
		if(m_attrs.isEmpty())
			m_attrs = null;

		return result;
	}

	/**
	* Returns the list of predefined attributes.
	* @return String[]. 
	*/
	public String[] getAttributes(){

		// Returns an empty array, never null, when no attributes are set.
		if(m_attrs == null)
			return new String[0];

		String[] attrs = (String[])m_attrs.toArray(new String[m_attrs.size()]);

		return attrs;
	}

}
