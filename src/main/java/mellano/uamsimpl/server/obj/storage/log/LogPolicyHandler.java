package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.authz.policy.UamsRulePolicy;

import java.util.Arrays;

/**
 * <p>Description: Log object handler for rule policies. Compares the rules of the
 * new and the old policy and reports the changes as flags.</p>
 */
public class LogPolicyHandler extends LogObjectHandlerImpl {

	//flags hold the values of each attribute modification:
	public static final long RULES_UPDATED = (long) 1;

	/**
	 * Type code stored into objectType by setObjectType.
	 */
	public static final String POLICY_OBJECT_TYPE = "PO"; //object type code

	/**
	 * Returns the flags of the attributes that differ between the new and the old object.
	 */
	public long bringHistory(UamsObject a_newObject, UamsObject a_oldObject) {
		// Either object missing, as on an add or a remove, yields no flags.
		if ((a_oldObject != null) && (a_newObject != null)) {
			long l_flags = 0;

			// Objects that are not UamsRulePolicy throw ClassCastException here.
			UamsRulePolicy newObject = (UamsRulePolicy) a_newObject;
			UamsRulePolicy oldObject = (UamsRulePolicy) a_oldObject;

			// Rules have been changed
			if (!Arrays.equals(newObject.getRules(), oldObject.getRules())) {
				// Arrays.equals compares element by element in order, so reordered rules also set
				// the flag. Two null arrays count as equal.
				l_flags = l_flags | RULES_UPDATED;
			}

			return l_flags;
		}

		return 0; //nothing to compare
	}

	public void setObjectType() {//sets the object type
		objectType = POLICY_OBJECT_TYPE;
	}
}
