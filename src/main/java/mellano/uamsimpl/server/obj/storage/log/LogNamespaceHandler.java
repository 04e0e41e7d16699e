package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;

public class LogNamespaceHandler extends LogObjectHandlerImpl {
	
	// constants
	public static final String NAMESPACE_OBJECT_TYPE = "NS";

    // constructor and initialization
	public LogNamespaceHandler() {
		super();
	}

	public void setObjectType() {
		objectType = NAMESPACE_OBJECT_TYPE;
	}

	// log specific operational interface
	public long bringHistory(UamsObject object, UamsObject updatedObject) {
		// Namespace events record no field history, so every one carries 0.
		return 0L;
	}
}
// end of LogNamespaceHandler.java
