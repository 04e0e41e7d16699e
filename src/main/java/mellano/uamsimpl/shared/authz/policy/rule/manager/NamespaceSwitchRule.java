/*
 * Switch rule that picks one of four rule branches from the relation code between the subject's
 * namespace and the object's namespace. getSwitch needs "subject.fullname" and "object.type"
 * already in the operational context, so a rule that stores the type, such as
 * ObjectTypeSwitchRule, has to run first on the same context. It also stores "object.fullname" and
 * "namespace.relation". SeparateNamespaceSwitchRule reads that relation instead of recomputing it.
 */
package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uamsimpl.shared.authz.policy.rule.UamsSwitchRule;

/**
 * UAMS policy switch. 
 * Switch rule result value according to the relation between the subject 
 * namespace and the object namespace. 
 */
public class NamespaceSwitchRule extends UamsSwitchRule {
    
	static final long serialVersionUID = 7999221787703189685L;
	
	protected String name = "namespace_switch";
	protected String description = "Switch according to subject-object namespaces relation.";
	
	public NamespaceSwitchRule() {
		// Four slots, indexed 0 to 3 by the relation code that getSwitch returns.
		ruleFlow = new UamsPolicyRule[4][];
	}
	
	public NamespaceSwitchRule(String name) {
		ruleFlow = new UamsPolicyRule[4][];
		this.name = name;
	}
	
	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Only a length of 4 is accepted, matching the ruleFlow array that both constructors allocate.
	 */
	public void setAllowedSwithLength(int length) throws UamsIllegalArgumentException {
		if (length != 4)
			throw new UamsIllegalArgumentException("Switch length should be 4");
	}	
	
	protected int getSwitch(
		UamsAuthorizationContext authzContext,
		UamsPolicyOperationalContext operationalContext)
	throws UamsSecurityException, UamsException 
	{
		String subjectName = (String)operationalContext.getProperty("subject.fullname");
		if (subjectName == null)
			throw new UamsOperationException("Failed to obtain subject name");
					
		String fullName;
		// The object may arrive as its name or as a UamsObject, and both reduce to a full name. A
		// null or any other type fails.
		Object param = authzContext.getAccessContext().getValue("Parameter2");			
		if (param instanceof String) {
			fullName = (String)param;
		}
		else if (param instanceof UamsObject) {
			fullName = ((UamsObject)param).getName();
		}
		else
			throw new UamsOperationException("Illegal input object " + 
				(param == null ? null : param.getClass().getName()) +
				" for UamsNamespaceRule");		
		
		int io = 0;
		Integer objType = (Integer)operationalContext.getProperty("object.type");
		if (objType != null) {
			// isNamespace compares the object type with the type id registered for UamsNamespace.
			boolean isNamespace = (operationalContext.getObjectFactoryService().
				getTypeId(UamsNamespace.class.getName()) == objType.intValue());
			UamsObjectNameHelper nameHelper = operationalContext.getUamsObjectNameHelper();
			// For a namespace object the compared namespace is the object's own path. That is its
			// full name when it sits directly under the root, and otherwise the parent namespace,
			// a dot, then its simple name; for example, parent X and simple name Y give X.Y.
			String objNamespace = nameHelper.getObjectNamespace(fullName);
			// extract full path of new namespace
			if (isNamespace)
				objNamespace = objNamespace.equals(nameHelper.getRootNamespace()) ? fullName :
					objNamespace.concat(".").concat(nameHelper.getObjectName(fullName));
			io = nameHelper.isRelatedNamespaces(
				nameHelper.getObjectNamespace(subjectName),
				objNamespace);
			
			// set operational context parameters
			operationalContext.setProperty("object.fullname", fullName);
			// Stored so that later rules on the same operational context can reuse the name and
			// the relation code.
			operationalContext.setProperty("namespace.relation", new Integer(io));
		}
		else
			throw new UamsOperationException("Object type was not found in the policy context");		

		return io;
	}
}
