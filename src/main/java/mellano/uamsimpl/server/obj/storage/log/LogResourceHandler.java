package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.obj.UamsResource;

/**
 * <p>Description: Log object handler for resources. Compares the parent resource,
 * the policy and the working hours of the new and the old resource and reports
 * the changes as flags.</p>
 */
public class LogResourceHandler extends LogObjectHandlerImpl {

	//flags hold the values of each attribute modification:
	public static final long PARENT_RESOURCE_UPDATED = (long) 1; // 2^0
	/**
	 * Each flag is a separate bit, so changes combine by OR. For example, a new parent plus new
	 * working hours gives 1 | 4 = 5.
	 */
	public static final long POLICY_UPDATED = (long) 2; // 2^1
	public static final long WORKING_HOURS_UPDATED = (long) 4; // 2^2

	/**
	 * Type code stored into objectType by setObjectType.
	 */
	public static final String RESOURCE_OBJECT_TYPE = "RE"; //object type code

	/**
	 * Returns the flags of the attributes that differ between the new and the old object.
	 */
	public long bringHistory(UamsObject a_newObject, UamsObject a_oldObject) {
		// Either object missing yields no flags. Objects that are not UamsResource throw
		// ClassCastException on the casts below.
		if ((a_oldObject != null) && (a_newObject != null)) {
			long l_flags = 0;

			UamsResource newObject = (UamsResource) a_newObject;
			UamsResource oldObject = (UamsResource) a_oldObject;

			if ((newObject.getParentResource() == null) && (oldObject.getParentResource() == null)) {
				//no changes were made to the parent resource - they are both null
			} else {
				// Parents are compared by name only. A null name on the new parent throws
				// NullPointerException.
				if ((newObject.getParentResource() != null) && (oldObject.getParentResource() != null)) {
					//both are set - compare by name
					if (!newObject.getParentResource().getName().equals(oldObject.getParentResource().getName())) {
						//parent resource has been modified - add relevant flag
						l_flags = l_flags | PARENT_RESOURCE_UPDATED;
					}
				} else { //one of them is null and the other is not - therefore the parent resource was modified
					l_flags = l_flags | PARENT_RESOURCE_UPDATED;
				}
			}

			//check policy update as well - the same validations like before

			if ((newObject.getPolicy() == null) && (oldObject.getPolicy() == null)) {
				//no changes were made to the policy - they are both null
			} else {
				// The policy comparison relies on the policy's own equals.
				if ((newObject.getPolicy() != null) && (oldObject.getPolicy() != null)) {
					//both are set - compare them
					if (!newObject.getPolicy().equals(oldObject.getPolicy())) {
						//policy has been modified - add relevant flag
						l_flags = l_flags | POLICY_UPDATED;
					}
				} else { //one of them is null and the other is not - therefore the policy was modified
					l_flags = l_flags | POLICY_UPDATED;
				}
			}

			// The "" fallback makes a missing property equal to an empty one. The cast requires
			// the stored value to be a String.
			String newWH = (String) newObject.getProperty("WorkingHours", "");
			String oldWH = (String) oldObject.getProperty("WorkingHours", "");
			if (!newWH.equals(oldWH)) {
				l_flags = l_flags | WORKING_HOURS_UPDATED;
			}

			return l_flags;
		}

		return 0; //nothing to compare
	}

	public void setObjectType() {//sets the object type
		objectType = RESOURCE_OBJECT_TYPE;
	}

}
