/*
 * Compares two logic environments and returns a bit mask of changed fields: ENVIRONMENT_UPDATED
 * for the environment and BUSINESS_ENTITY_UPDATED for the business entity, so a change in both
 * gives 3. A null argument yields 0, and setObjectType tags the handler with the code "LE".
 */
package mellano.uamsx.acm.server.storage.log;

import mellano.uams.UamsObject;
import mellano.uamsimpl.server.obj.storage.log.LogObjectHandlerImpl;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

public class LogACMLogicEnvironmentHandler extends LogObjectHandlerImpl {

			public static final long ENVIRONMENT_UPDATED 	= 0x01l;
			public static final long BUSINESS_ENTITY_UPDATED 	= 0x02l;

			public static final String ACM_LOGIC_ENVIRONMENT_OBJECT_TYPE = "LE";

			public long bringHistory(UamsObject o1,UamsObject o2) {
				if(o2 != null && o1 != null) {
					long status = 0;
					ACMLogicEnvironment lo1 = (ACMLogicEnvironment) o1;
					ACMLogicEnvironment lo2 = (ACMLogicEnvironment) o2;

					// A field counts as changed when one side is null and the other is set, or
					// when both are set and equals is false; two nulls count as no change.
					if(lo1.getEnvironment() != null || lo2.getEnvironment() != null){
						if(lo1.getEnvironment() != null && lo2.getEnvironment() != null){
							if(!lo1.getEnvironment().equals(lo2.getEnvironment()))
								status     |= ENVIRONMENT_UPDATED ;
						} else
							status     |= ENVIRONMENT_UPDATED ;
					}

					if(lo1.getBusinessEntity() != null || lo2.getBusinessEntity() != null){
						if(lo1.getBusinessEntity() != null && lo2.getBusinessEntity() != null){
							if(!lo1.getBusinessEntity().equals(lo2.getBusinessEntity()))
								status     |= BUSINESS_ENTITY_UPDATED ;
						} else
							status     |= BUSINESS_ENTITY_UPDATED ;
					}
					return status;
				} else
					return 0;
			}

			public void setObjectType(){
				this.objectType = ACM_LOGIC_ENVIRONMENT_OBJECT_TYPE;
			}
		}
