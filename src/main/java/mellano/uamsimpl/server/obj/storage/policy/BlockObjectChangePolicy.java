/*
 * Policy that rejects removal, and optionally update, of objects whose names are in a configured
 * list. getPolicyEvents tells the calling module which events to route here, and the set and
 * remove hooks call isBlocked before the base behaviour.
 */
package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public class BlockObjectChangePolicy extends AbstractObjectPolicy implements InitializableObjectPolicy {
	public static final String PN_BLOCK_OBJECT_UPDATE = "block.object.update";
	protected boolean blockUpdate = false;

	public static final String PN_BLOCKED_OBJECT_NAMES = "blocked.object.names";
	protected String[] objects = null;
		
	public void init(UamsModuleManagmentContext environment, UamsConfigProperties config) throws UamsOperationException {
		// Both keys come from the configuration the policy module passes in; without them nothing
		// is blocked and only removals are routed here.
		blockUpdate = config.getBoolean(PN_BLOCK_OBJECT_UPDATE, false);
		objects = config.getStringArray(PN_BLOCKED_OBJECT_NAMES, null);
	}
	
	public int getPolicyEvents() {
		// 20 is 16|4, so with update blocking both remove and set reach this policy.
		if(blockUpdate)
			return(20);
		else
			return(16);
	}
	
	protected UamsObject onSetObject(Object client, UamsObject newObj, UamsObject oldObj) throws UamsVerificationException, UamsOperationException {
		isBlocked(client, newObj);
		return(super.onSetObject(client, newObj, oldObj));
	}
	
	protected UamsObject onRemoveObject(Object client, UamsObject oldObj) throws UamsVerificationException, UamsOperationException {
		isBlocked(client, oldObj);		
		return(super.onRemoveObject(client, oldObj));
	}

	/**
	 * Throws when the object's name equals a configured entry after that entry is trimmed; the
	 * object's own name is not trimmed and the match is case-sensitive. A null list blocks
	 * nothing, null entries are skipped, and the error is logged before it is thrown.
	 */
	protected void isBlocked(Object client, UamsObject object) throws UamsVerificationException, UamsOperationException {
		if(objects == null)
			return;
			
        String name = object.getName();
        
        for(int i = 0; i < objects.length; i++) {
        	String n = objects[i];
        	if((n != null) && n.trim().equals(name)) {
				UamsVerificationException rc = new UamsVerificationException(900020, new String[] {name});
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, rc);
				throw rc;
        	}
        }		
	}
	
}
