/*
 * Compares two environment objects and returns a bit mask of what differs, here only their item
 * arrays; a null argument yields 0, and setObjectType tags the handler with the code "EN".
 */
package mellano.uamsx.acm.server.storage.log;

import mellano.uams.UamsObject;
import mellano.uamsimpl.server.obj.storage.log.LogObjectHandlerImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;

import java.util.Arrays;

public class LogACMEnvironmentHandler extends LogObjectHandlerImpl {

	public static final long ENV_ITEMS_UPDATED 	= 0x01l;

	public static final String ACM_ENVIRONMENT_OBJECT_TYPE = "EN";

	public long bringHistory(UamsObject o1,UamsObject o2) {
		if(o2 != null && o1 != null) {
			long status = 0;
			ACMEnvironment lo1 = (ACMEnvironment) o1;
			ACMEnvironment lo2 = (ACMEnvironment) o2;

			// Arrays.equals compares element by element, so the same items in another order still
			// set ENV_ITEMS_UPDATED, while two null arrays count as equal.
			if(!Arrays.equals(lo1.getEnvItems(), lo2.getEnvItems()))
				status     |= ENV_ITEMS_UPDATED ;

			return status;
		} else
			return 0;
	}

	public void setObjectType(){
		this.objectType = ACM_ENVIRONMENT_OBJECT_TYPE;
	}

}
