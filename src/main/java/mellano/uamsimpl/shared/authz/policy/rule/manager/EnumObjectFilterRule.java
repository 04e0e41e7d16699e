package mellano.uamsimpl.shared.authz.policy.rule.manager;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.obj.UamsContextEntry;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsMultiRule;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

/**
 * UAMS policy rule filtering result of UamsEnumeration type. 
 * This rule responds to enumeration operation authorization requests. 
 * If the rule succeeds then objects leaved in result enumeration should 
 * be visible to caller. 
 */
public class EnumObjectFilterRule extends UamsMultiRule {

	static final long serialVersionUID = -2342117205378758645L;
	
	/**
	 * Only the third direction is enabled. Requests in other directions come back indifferent and
	 * the enumeration is left unfiltered.
	 */
	public EnumObjectFilterRule() {
		// authorization for the third direction only
		authzDirections = new boolean[] { false, false, true };
	}
	
	public EnumObjectFilterRule(String name) {
		// authorization for the third direction only
		authzDirections = new boolean[] { false, false, true };
		
		this.name = name;
		this.description = 
			"Filter UAMS Enumeration result.";		
	}	
	
	/**
	 * The superclass constructor sets the description.
	 */
	public EnumObjectFilterRule(String name, UamsPolicyRule[] rules) {
		super(name, "Filter UAMS Enumeration result.", rules);
		
		// authorization for the third direction only
		authzDirections = new boolean[] { false, false, true };
		
		this.name = name;
	}	
		
	public UamsAuthorizationResult check(
			UamsAuthorizationContext authzContext,
			UamsPolicyOperationalContext operationalContext)
		throws UamsSecurityException, UamsException 
	{
		if (!hasAuthzDirection(authzContext.getDirection()))
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
			
		// The entries follow the key order: params[0] is the enumeration to filter, params[1] the
		// parent and params[2] the listed object type.
		UamsContextEntry params[] = authzContext.getAccessContext().getValues( 
			new String[] { "ReturnValue", "Parameter1", "Parameter4"} );
					
		Object parent = params[1].getValue();
		Integer objType = (Integer)params[2].getValue();
		// The type is required because every child context carries it as Parameter3.
		if (objType == null)
			throw new UamsOperationException("Failed to obtain object type.");
			
		UamsEnumeration coll = (UamsEnumeration)params[0].getValue();
		Vector filteredEnum = new Vector();
		
		// This consumes the original enumeration. At the end it is replaced by the filtered one.
		while (coll.hasMore()) {
			Object obj = coll.next();
			
			// create child authorization context
			String[] keys = new String[] { "Parameter1", "Parameter2", 
				"Parameter3", "ReturnValue" };		
			Object[] values = new Object[] { 
				parent,							// parent object name / his extended properties
				obj,							// listed object name / his extended properties
				objType,						// listed object type
				null };
			// Each child context moves the listed item to Parameter2 and the type to Parameter3.
			// ReturnValue starts empty so nested rules can supply a replacement object.
			UamsAccessContextImpl childACont = new UamsAccessContextImpl(keys, values);
			UamsAuthorizationContextImpl childAuthzCont = new UamsAuthorizationContextImpl(
				authzContext.getCaller(),
				authzContext.getResource(),
				authzContext.getAction(),
				authzContext.getSubject(),
				childACont,				
				authzContext.getDirection());			
		
			Object filteredObj = null;
			
			// set operational context parameters
			String objectFullName;
			if (obj instanceof String) {
				objectFullName = (String)obj;
				// A String entry clears filtered.object, so a value left by an earlier UamsObject
				// entry is not read for this one.
				operationalContext.removeProperty("filtered.object");
			}
			else if (obj instanceof UamsObject) {
				objectFullName = ((UamsObject)obj).getName();
				operationalContext.setProperty("filtered.object", obj);
			}
			else
				throw new UamsOperationException("Illegal input object " +
					obj.getClass().getName() +
					" for EnumObjectFilterRule");			
			// This is set before super.check so nested switch rules can read the object name from
			// the operational context.
			operationalContext.setProperty("object.fullname", objectFullName);
											
			// call from parent					
			UamsAuthorizationResult res = super.check(childAuthzCont, operationalContext);
						
			// objects with decision 2 are left out of the result; otherwise the
			// returned value replaces the listed object when present
			if (res.getDecision() == UamsAuthorizationResult.DENY)
				continue;
			filteredObj = res.getAccessContext().getValue("ReturnValue");
			if (filteredObj != null)
				filteredEnum.add(filteredObj);
			else
				filteredEnum.add(obj);
		}
		
		// The filtered enumeration is written back into the ReturnValue entry. The rule stays
		// indifferent, so grant or deny is left to the surrounding policy.
		params[0].setValue(new UamsVectorEnumeration(filteredEnum));		
		return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
	}				
}
