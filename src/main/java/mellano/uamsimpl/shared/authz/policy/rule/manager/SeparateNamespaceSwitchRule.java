/*
 * Switch rule with two branches: 0 when the path between subject and object crosses no separated
 * namespace, and 1 otherwise. getSwitch reads "object.fullname", "subject.fullname", "object.type"
 * and, when present, "namespace.relation" from the operational context. For relation codes 2 and 3
 * it calls getSeparateSwitch, which climbs parent namespaces and checks each one's separation
 * marker through the namespace manager.
 */
package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsObjectNameHelper;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.shared.authz.policy.rule.UamsSwitchRule;

/**
 * UAMS policy switch. 
 * Switch rule result value according to whether the object resides in a 
 * separate namespace relative to the subject. 
 * Value '0' corresponds to not separated namespace, '1' to separated namespace.
 */
public class SeparateNamespaceSwitchRule extends UamsSwitchRule {
    
	static final long serialVersionUID = -8679076973269834809L;
    
    // switch values
    public static final int NOT_SEPARATED_NAMESPACE_SWITCH 	    = 0;
    public static final int SEPARATED_NAMESPACE_SWITCH 		    = 1;
    /**
     * Number of branches. Both constructors size ruleFlow with it, and setAllowedSwithLength
     * accepts no other length.
     */
    public static final int SEPARATE_SWITCH_LENGTH = 2;
    
    /**
     * Namespace property holding the separation marker. Only the value 1 counts as separated.
     */
    public static final String SEPARATED_NAMESPACE_KEY = "UamsSeparateNamespace";	
	
	protected String name = "separate_namespace_switch";
	protected String description = 
        "Switch whether object resides in seperate namespace according to subject.";
	
	public SeparateNamespaceSwitchRule() {
		ruleFlow = new UamsPolicyRule[SEPARATE_SWITCH_LENGTH][];
	}
	
	public SeparateNamespaceSwitchRule(String name) {
		ruleFlow = new UamsPolicyRule[SEPARATE_SWITCH_LENGTH][];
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
	
	public void setAllowedSwithLength(int length) throws UamsIllegalArgumentException {
		if (length != SEPARATE_SWITCH_LENGTH)
			throw new UamsIllegalArgumentException("Switch length should be " + 
                SEPARATE_SWITCH_LENGTH);
	}	
	
	protected int getSwitch(
		UamsAuthorizationContext authzContext,
		UamsPolicyOperationalContext operationalContext)
	throws UamsSecurityException, UamsException 
	{
        // object name is expected in the operational context
        String fullName = (String)operationalContext.
            getProperty("object.fullname", null);
        // These names come from earlier rules, for example NamespaceSwitchRule or
        // EnumObjectFilterRule storing "object.fullname". A missing name is an error rather than a
        // default.
        if (fullName == null)
            throw new UamsOperationException("Failed to obtain object name");
            
        String subjectName = (String)operationalContext.
            getProperty("subject.fullname", null);
        if (subjectName == null)
            throw new UamsOperationException("Failed to obtain subject name");
            
		int defaultSwitch = NOT_SEPARATED_NAMESPACE_SWITCH;
            
		Integer objType = (Integer)operationalContext.getProperty("object.type");
		if (objType != null) {
			// isNamespace is true when the object itself is a namespace, in which case its own
			// path is compared instead of its parent's.
			boolean isNamespace = (operationalContext.getObjectFactoryService().
				getTypeId(UamsNamespace.class.getName()) == objType.intValue());
			             
			UamsObjectNameHelper nameHelper = operationalContext.getUamsObjectNameHelper();
			String objNamespace = nameHelper.getObjectNamespace(fullName);
            // When the object is a namespace not directly under the root, its path is the parent
            // namespace, a dot, and its simple name. A namespace directly under the root keeps the
            // root as the compared namespace.
            String subjectNamespace = nameHelper.getObjectNamespace(subjectName);
            
			// extract full path of new namespace
			if (isNamespace && !objNamespace.equals(nameHelper.getRootNamespace()))
				objNamespace = objNamespace.concat(".").
					concat(nameHelper.getObjectName(fullName));
            
			// A relation code left by NamespaceSwitchRule is reused, which avoids a second
			// isRelatedNamespaces call. Otherwise the code is computed from the same pair of
			// namespaces.
			Integer ir = (Integer)operationalContext.getProperty("namespace.relation");
            int io;
            if (ir != null)
                io = ir.intValue();
            else
                io = nameHelper.isRelatedNamespaces(subjectNamespace, objNamespace);
			switch (io) {
				// Code 1 maps straight to the not-separated branch, with no namespace lookups.
				case 1:
					return defaultSwitch;
				
				case 2:
					// walk from object namespace up to subject namespace
					return getSeparateSwitch(authzContext, operationalContext, subjectNamespace, objNamespace);
				
				case 3:
					// walk from subject namespace up to object namespace
					return getSeparateSwitch(authzContext, operationalContext, objNamespace, subjectNamespace);
						
				// Every other code, including 0, selects the separated branch.
				default:
					return SEPARATED_NAMESPACE_SWITCH;
			}				
		}       
		else
			throw new UamsOperationException("Object type was not found in the policy context");
	}
    
    /**
     * Climbs from namespace toward targetNamespace one parent at a time. It returns 1 at the first
     * namespace whose marker is 1, or 0 once the target is reached, and it never reads the
     * target's own marker. For example, with the parent chain C, B, target, only the markers of C
     * and B are checked. The loop ends only on a name equal to targetNamespace, so it relies on
     * the target lying on that chain.
     */
    protected int getSeparateSwitch(UamsAuthorizationContext authzContext, 
        UamsPolicyOperationalContext operationalContext, String targetNamespace, 
        String namespace)
    throws UamsException, UamsNotActiveException
    {
        UamsObjectManager nmgr = operationalContext.getNamespaceManagerService();
        UamsObjectNameHelper nameHelper = operationalContext.getUamsObjectNameHelper();
        
        while (!targetNamespace.equals(namespace)) {
            // namespace full name can be not in canonical form
            String realNamespace = nameHelper.toCanonicalForm(namespace);
            // Each step loads the namespace on behalf of the original caller, and exceptions from
            // the manager propagate out of getSwitch.
            UamsNamespace ns = (UamsNamespace)nmgr.getObject(authzContext.getCaller(), realNamespace);
			// A namespace without the property counts as not separated because of the supplied
			// default.
			Integer separated = (Integer)ns.getProperty(SEPARATED_NAMESPACE_KEY, 
                new Integer(NOT_SEPARATED_NAMESPACE_SWITCH));
            if (separated != null && separated.intValue() == SEPARATED_NAMESPACE_SWITCH)
                return SEPARATED_NAMESPACE_SWITCH;
            namespace = nameHelper.getObjectNamespace(realNamespace);
        }
        
        return NOT_SEPARATED_NAMESPACE_SWITCH;
    }
}
