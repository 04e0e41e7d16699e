package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.utils.UamsVectorEnumeration;

import java.util.Vector;

/**
 * CloneObjectManagerModule module delegates object manager operations.<br>
 * When setting value the object is cloned before setting it to guarrentee the set is 
 * in transactional manner (Fail means no operations).<br>
 * When getting value the object is cloned before returning it to protect from 
 * operation on the returned reference.<br>
 * <br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * <li>delegate.service - (required) object manager.</li>
 * </ul>
 */
public class CloneObjectManagerModule 
	extends DelegationObjectManagerModule {
	
	/** @inheritDoc  */
	public UamsService getService() {
		// A new CloneImpl is built on every call, so callers do not share one instance.
		return new CloneImpl();
	}

	/** Clones the objects that are set or get.*/
	private class CloneImpl extends DelegationObjectManagerModule.DelegationManagerService {

		
		/** @inheritDoc  */
		public UamsObject getObject(Object session, String name)
		throws UamsNotFoundException, UamsNotActiveException, UamsException {

			activeCheck();
			UamsObject obj = super.getObject(session, name);

			try {
				// The caller gets a copy, so changes to the returned object do not alter the one
				// held by the delegate.
				return (UamsObject)obj.clone();
			}
			catch (CloneNotSupportedException p_e) {
				// An object whose class does not support cloning is reported as
				// UamsOperationException with code -1. The message is also printed to standard
				// output.
				String msg = UamsException.getNestedMessage(p_e);
				System.out.println(msg);
				throw new UamsOperationException(-1,msg);
			}
		}

		/** @inheritDoc  */
		public void setObject(Object session, UamsObject obj)
		throws  UamsNotFoundException, UamsVerificationException, UamsNotActiveException, UamsException {

			activeCheck();
			UamsObject cloned = null;
			try {
				// The delegate stores the copy, so later changes the caller makes to obj do not
				// reach the stored object. A null obj throws NullPointerException before the
				// delegate is called.
				cloned = (UamsObject)obj.clone();
			}
			catch (CloneNotSupportedException p_e) {
				String msg = UamsException.getNestedMessage(p_e);
				System.out.println(msg);
				throw new UamsOperationException(-1,msg);
			}
			
			super.setObject(session, cloned); 
		}

		/** @inheritDoc  */
		public void addObject(Object session, UamsObject uoObj) throws UamsException {
			
			activeCheck();
			UamsObject cloned = null;
			try {
				// This copies in the same way as setObject. removeObject and getNames are inherited
				// and pass through without copying.
				cloned = (UamsObject)uoObj.clone();
			}
			catch (CloneNotSupportedException p_e) {
				String msg = UamsException.getNestedMessage(p_e);
				System.out.println(msg);
				throw new UamsOperationException(-1,msg);
			}
			
			super.addObject(session, cloned);
		}

		/** @inheritDoc  */
		public UamsEnumeration getObjects(Object session, String filter, long maxRetNum) throws UamsException {

			activeCheck();
			UamsEnumeration objs = super.getObjects(session, filter, maxRetNum);
			Vector cloned = new Vector();
			try {
				// Each returned object is a copy, as in getObject.
				while (objs.hasMore()) {
					cloned.add(((UamsObject)objs.next()).clone());
				}
			}
			catch (CloneNotSupportedException p_e) {
				String msg = UamsException.getNestedMessage(p_e);
				System.out.println(msg);
				throw new UamsOperationException(-1,msg);
			}
			return new UamsVectorEnumeration(cloned);
		}
		
	} // CloneImpl
	
		
} // CloneObjectManagerModule
