/*
 * Declares the log attributes and events reported when a logical environment is set, and sends
 * them through the shared log service. Each report method first asks UamsLog whether the event is
 * loggable. If so, it resolves the service index once, fetches the service and sends an event that
 * carries the environment and resource id. The int IDs also serve as positions in ATTRIBUTE_MAP
 * and EVENT_MAP, and the constructor hands both maps to the superclass.
 */
package mellano.uamsx.acm.shared.log;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLog;
import mellano.uams.log.UamsLogAttributeInfo;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogEventInfo;
import mellano.uams.log.UamsLogService;

public class ACMLogEvents extends UamsLogEventBundle 
{
    /**
     * Static and shared by all instances; -1 marks the index as not yet looked up, and any
     * negative value triggers a lookup.
     */
    public static int logSrvID = -1;
	public static final String logSrvName = "UamsLog";

	public final static int ATTR_LENVIRONMENT_ID = 0;
	public final static String ATTR_LENVIRONMENT_NAME = "LENVIRONMENT";

	public final static int ATTR_RESOURCE_ID_ID = 1;
	public final static String ATTR_RESOURCE_ID_NAME = "RESOURCE_ID";

	/**
	 * Entry order must follow the attribute IDs: index 0 is LENVIRONMENT and index 1 is
	 * RESOURCE_ID.
	 */
	public final static UamsLogAttributeInfo ATTRIBUTE_MAP[] = {
		new UamsLogAttributeInfo(ATTR_LENVIRONMENT_NAME,
			(byte) 8,
			"Logical environment"),
		new UamsLogAttributeInfo(ATTR_RESOURCE_ID_NAME,
			(byte) 8,
			"null")
		};

	public final static int EVENT_LOGIC_ENV_SET_SUCCESS_ID = 0;
	public final static String EVENT_LOGIC_ENV_SET_SUCCESS_NAME = "LOGIC_ENV_SET_SUCCESS";

	public final static int EVENT_LOGIC_ENV_SET_FAILURE_ID = 1;
	public final static String EVENT_LOGIC_ENV_SET_FAILURE_NAME = "LOGIC_ENV_SET_FAILURE";

	//specific methods
	public void reportLOGIC_ENV_SET_SUCCESSEvent(
		String 			theCallingClass,
		String 			lenvironment, 
		String 			resourceId
		) 
	throws UamsIllegalArgumentException, 
	UamsOperationException, 
	UamsNotFoundException, 
	UamsSecurityException 
	{ 
		if (UamsLog.isLoggable(8,
			8,
			EVENT_LOGIC_ENV_SET_SUCCESS_ID,			
			this
			))
		{
            // The outer check skips the lock once the index is known; the inner check stops a
            // thread that waited on the lock from repeating the lookup.
            if (logSrvID < 0) {
                synchronized(this) {
                    if (logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }
			UamsLogService logSrv = 
                    (UamsLogService) UamsSystem.getService(null, logSrvID);
			logSrv.reportEvent(
				getEvent(EVENT_LOGIC_ENV_SET_SUCCESS_ID, theCallingClass,null,null )
					.setString(ATTR_LENVIRONMENT_ID, lenvironment)
					.setString(ATTR_RESOURCE_ID_ID, resourceId)
				);
		}
	}

	public void reportLOGIC_ENV_SET_FAILUREEvent(
		String 			theCallingClass,
		String 			lenvironment, 
		String 			resourceId
		) 
	throws UamsIllegalArgumentException, 
	UamsOperationException, 
	UamsNotFoundException, 
	UamsSecurityException 
	{ 
		// The two numbers passed here repeat the second and third arguments of this event's
		// EVENT_MAP entry, so changing one place without the other makes the check and the
		// declared event disagree.
		if (UamsLog.isLoggable(16,
			4,
			EVENT_LOGIC_ENV_SET_FAILURE_ID,			
			this
			))
		{
            if (logSrvID < 0) {
                synchronized(this) {
                    if (logSrvID < 0) {
                        logSrvID = UamsSystem.getServiceIndex(null, logSrvName);
                    }
                }
            }
			UamsLogService logSrv = 
                    (UamsLogService)  UamsSystem.getService(null, logSrvID);
			logSrv.reportEvent(
				getEvent(EVENT_LOGIC_ENV_SET_FAILURE_ID, theCallingClass,null,null )
					.setString(ATTR_LENVIRONMENT_ID, lenvironment)
					.setString(ATTR_RESOURCE_ID_ID, resourceId)
				);
		}
	}


	/**
	 * Entries follow the event IDs; each mask ORs attrMask of both attribute IDs, so both events
	 * declare the same two attributes.
	 */
	public final static UamsLogEventInfo EVENT_MAP[] = {
		new UamsLogEventInfo(		
			EVENT_LOGIC_ENV_SET_SUCCESS_NAME,
			8,
			8,
			EVENT_LOGIC_ENV_SET_SUCCESS_NAME,
			attrMask(ATTR_LENVIRONMENT_ID) | 
			attrMask(ATTR_RESOURCE_ID_ID)
		),
		new UamsLogEventInfo(		
			EVENT_LOGIC_ENV_SET_FAILURE_NAME,
			16,
			4,
			EVENT_LOGIC_ENV_SET_FAILURE_NAME,
			attrMask(ATTR_LENVIRONMENT_ID) | 
			attrMask(ATTR_RESOURCE_ID_ID)
		)
	};

       
    public ACMLogEvents() {
		super(ATTRIBUTE_MAP, EVENT_MAP,
			"ACMLogEvents_res"
		);
	}

}
