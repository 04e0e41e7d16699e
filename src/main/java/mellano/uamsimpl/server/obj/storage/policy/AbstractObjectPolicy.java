/*
 * Base policy that sends each verify call to one hook per event, so subclasses override only the
 * hooks they need. The event values are single bits: 2 add, 4 set, 8 get, 16 remove, 32 enumerate
 * objects, 64 enumerate names.
 */
package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsObject;
import mellano.uams.UamsObjectPolicy;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;

public abstract class AbstractObjectPolicy implements UamsObjectPolicy {
	/**
	 * 126 is 2+4+8+16+32+64, so by default the policy asks for every event verify handles.
	 */
	public int getPolicyEvents() {
		return(126);
	}

	/**
	 * verify expects exactly one bit; a combined value such as 6 matches no case and throws.
	 */
	public UamsObject verify(Object client, UamsObject newObject, UamsObject oldObject, int event) throws UamsVerificationException, UamsOperationException {
		UamsObject rc = null;
		
		switch(event) {
			case 2:
				rc = onAddObject(client, newObject);
				break;
			case 4:
				rc = onSetObject(client, newObject, oldObject);
				break;
			case 8:
				rc = onGetObject(client, oldObject);
				break;
			case 16:
				rc = onRemoveObject(client, oldObject);
				break;
			case 32:
				rc = onEnumObjects(client);
				break;
			case 64:
				rc = onEnumNames(client);
				break;
			default:
				throw(new UamsOperationException("Unexpected policy event"));
		}
		
		return(rc);
	}
	
	/**
	 * The default hooks hand back their input unchanged; the enumeration hooks return null because
	 * no object is involved.
	 */
	protected UamsObject onEnumObjects(Object client) {
		return(null);
	}
	
	protected UamsObject onEnumNames(Object client) {
		return(null);
	}
	
	protected UamsObject onAddObject(Object client, UamsObject obj) throws UamsVerificationException, UamsOperationException {
		return(obj);
	}

	protected UamsObject onSetObject(Object client, UamsObject newObj, UamsObject oldObj) throws UamsVerificationException, UamsOperationException {
		return(newObj);
	}

	protected UamsObject onRemoveObject(Object client, UamsObject oldObj) throws UamsVerificationException, UamsOperationException {
		return(oldObj);
	}

	protected UamsObject onGetObject(Object client, UamsObject oldObj) throws UamsVerificationException, UamsOperationException {
		return(oldObj);
	}

}
