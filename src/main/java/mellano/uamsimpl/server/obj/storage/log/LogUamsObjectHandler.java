package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;

/**
 * <p>Description: Log object handler for plain UAMS objects. It compares no
 * specific attributes and therefore never reports any flags.</p>
 */
public class LogUamsObjectHandler extends LogObjectHandlerImpl {

	/**
	 * Type code stored into objectType by setObjectType.
	 */
	public static final String UAMS_OBJECT_TYPE = "UO"; //object type code

	/**
	 * No specific attributes to compare.
	 */
	public long bringHistory(UamsObject a_newObject, UamsObject a_oldObject) {
		// Always 0, whatever the arguments, including null.
		return 0; //no flags for plain objects
	}

	public void setObjectType() {//sets the object type
		objectType = UAMS_OBJECT_TYPE;
	}

}
