/*
 * Compares two environment items field by field and returns a bit mask of what changed:
 * SCOPE_UPDATED for the scope and TYPE_UPDATED for the type, so a change in both gives 3. A null
 * argument on either side yields 0, and setObjectType tags the handler with the code "EI".
 */
package mellano.uamsx.acm.server.storage.log;

import mellano.uams.UamsObject;
import mellano.uamsimpl.server.obj.storage.log.LogObjectHandlerImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;

public class LogACMEnvironmentItemHandler extends LogObjectHandlerImpl {

			public static final long SCOPE_UPDATED 	= 0x01l;
			public static final long TYPE_UPDATED 	= 0x02l;

			public static final String ACM_ENVIRONMENT_ITEM_OBJECT_TYPE = "EI";

			public long bringHistory(UamsObject o1,UamsObject o2) {
				if(o2 != null && o1 != null) {
					long status = 0;
					ACMEnvironmentItem lo1 = (ACMEnvironmentItem) o1;
					ACMEnvironmentItem lo2 = (ACMEnvironmentItem) o2;

					// A field counts as changed when exactly one side is null, or when both are
					// set but unequal; two nulls leave the bit clear.
					if(lo1.getScope() != null || lo2.getScope() != null){
						if(lo1.getScope() != null && lo2.getScope() != null){
							if(!lo1.getScope().equals(lo2.getScope()))
								status     |= SCOPE_UPDATED ;
						} else
							status     |= SCOPE_UPDATED ;
					}

					if(lo1.getType() != null || lo2.getType() != null){
						if(lo1.getType() != null && lo2.getType() != null){
							if(!lo1.getType().equals(lo2.getType()))
								status     |= TYPE_UPDATED ;
						} else
							status     |= TYPE_UPDATED ;
					}
					return status;
				} else
					return 0;
			}

			public void setObjectType(){
				this.objectType = ACM_ENVIRONMENT_ITEM_OBJECT_TYPE;
			}
		}
