/*
 * Switch rule with two branches chosen by the "UamsSharedObject" marker of the object being
 * checked: 0 for not shared and 1 for shared. getSwitch needs "object.fullname" and "object.type"
 * in the operational context. It obtains the object through getUamsObject and returns the stored
 * Integer as the branch index. An object without the marker, or one that does not expose
 * properties, defaults to the shared branch.
 */
package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.authz.policy.rule.UamsSwitchRule;

/**
 * UAMS policy switch. 
 * Switch rule result value according to shared marker of UAMS object. 
 * Value '0' corresponds to non shared object, '1' to shared object.
 */
public class SharedObjectSwitchRule extends UamsSwitchRule {
	
	static final long serialVersionUID = -9090012833660003358L;
	
    // switch values
    public static final int NOT_SHARED_SWITCH = 0;
    public static final int SHARED_SWITCH     = 1;
    /**
     * Number of branches. ruleFlow is sized with it, and setAllowedSwithLength rejects any other
     * length.
     */
    public static final int SHARED_SWITCH_LENGTH = 2;
    
    public static final String OBJECT_SHARED_KEY = "UamsSharedObject";
    
	protected String name = "shared_object_switch";
	protected String description = "Switch whether object is defined as shared object.";
	
	public SharedObjectSwitchRule() {
		ruleFlow = new UamsPolicyRule[SHARED_SWITCH_LENGTH][];
	}
	
	public SharedObjectSwitchRule(String name) {
		ruleFlow = new UamsPolicyRule[SHARED_SWITCH_LENGTH][];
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
		if (length != SHARED_SWITCH_LENGTH)
			throw new UamsIllegalArgumentException("Switch length should be " + 
                SHARED_SWITCH_LENGTH);
	}	
	
	protected int getSwitch(UamsAuthorizationContext authzContext,
		UamsPolicyOperationalContext operationalContext)
	throws UamsSecurityException, UamsException {
		// object name is expected in the operational context
		String objectFullName = (String)operationalContext.
			getProperty("object.fullname", null);
		if (objectFullName == null)
			throw new UamsOperationException("Failed to obtain object name");
			
		// The type is needed to fetch the object from the data manager when no usable cached
		// object is available.
		Integer objType = (Integer)operationalContext.getProperty("object.type", null);
		if (objType == null)
			throw new UamsOperationException("Failed to obtain object type");
            
		UamsObject obj = getUamsObject(
			authzContext, operationalContext, objectFullName, objType.intValue());
		// An object that is not a UamsPropertiesReader cannot carry the marker and falls through
		// to the shared default.
		if (obj instanceof UamsPropertiesReader) {
			Integer shared = (Integer)((UamsPropertiesReader)obj).getProperty(
				OBJECT_SHARED_KEY);
			// The stored value is returned as is, so it selects the branch directly. A missing
			// marker falls through to the default.
			if (shared != null) {
				return shared.intValue();
			}
		}
	    
		// default
		return SHARED_SWITCH;
	}
	
	/**
	 * Prefers the object that EnumObjectFilterRule leaves under "filtered.object" for UamsObject
	 * items, which avoids a storage read. That rule removes the property for String items, so a
	 * String item leads to a fetch by caller, name and type. A cached UamsObjectView is passed
	 * over, and the object is loaded from the data manager instead.
	 */
	protected UamsObject getUamsObject(UamsAuthorizationContext authzContext,
		UamsPolicyOperationalContext operationalContext,
		String objectFullName, int objType)
	throws UamsException, UamsNotFoundException {
		UamsObject obj = (UamsObject)operationalContext.getProperty("filtered.object");
		if (obj != null && !(obj instanceof UamsObjectView))
			return obj;
		return operationalContext.getUamsDataManager().
			getObject(authzContext.getCaller(), objectFullName, objType);
	}
}
