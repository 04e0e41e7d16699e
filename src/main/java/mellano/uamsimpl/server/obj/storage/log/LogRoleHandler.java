package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.UamsRole;

/**
 * <p>Description: Log object handler for roles. Compares the roles of the new and
 * the old role and reports the changes as flags.</p>
 */
public class LogRoleHandler extends LogObjectHandlerImpl {

	//flags hold the values of each attribute modification:
	public static final long ROLES_UPDATED = (long) 1;

	/**
	 * Type code stored into objectType by setObjectType.
	 */
	public static final String ROLE_OBJECT_TYPE = "RO"; //object type code

	/**
	 * Returns the flags of the attributes that differ between the new and the old object.
	 */
	public long bringHistory(UamsObject a_newObject, UamsObject a_oldObject) {
		// Either object missing yields no flags, as when there is nothing earlier to compare
		// against.
		if ((a_oldObject != null) && (a_newObject != null)) {
			long l_flags = 0;

			// The comparison itself is done by the inherited rolesUpdated. Objects that are not
			// UamsRole throw ClassCastException on the casts.
			if (rolesUpdated((UamsRole) a_newObject, (UamsRole) a_oldObject)) {
				l_flags = l_flags | ROLES_UPDATED;
			}
			return l_flags;
		}

		return 0; //nothing to compare
	}

	public void setObjectType() {//sets the object type
		objectType = ROLE_OBJECT_TYPE;
	}

}
