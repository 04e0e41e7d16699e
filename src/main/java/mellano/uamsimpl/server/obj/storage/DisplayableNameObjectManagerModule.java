package mellano.uamsimpl.server.obj.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsObject;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsService;
import mellano.uamsimpl.shared.utils.UamsArrayEnumeration;

import java.util.Vector;

/**
 * DisplayableNameObjectManagerModule module delegates object manager operations 
 * and returns the names sorted by length with displayaname prefered over actual 
 * id.<br>
 * <b>Configuration properties</b>:<br>
 * <ul>
 * <li>delegate.service	- (required) object manager.</li>
 * </ul>
 */
public class DisplayableNameObjectManagerModule 
	extends DelegationObjectManagerModule {
	
	/* doc inherited from DelegationObjectManagerModule.createService() */
	protected UamsService createService() {
		return new DisplayableNameObjectManager();
	}

	/**
	 * DisplayableNameObjectManager implement getNames by returning displayname instead 
	 * of real name.
	 */
	protected class DisplayableNameObjectManager 
		extends DelegationObjectManagerModule.DelegationManagerService {
	
		protected DisplayableNameObjectManager() {
			super();
		}
		
		public UamsEnumeration getNames(Object p_session, String p_filter, long p_maxRetNum)
				throws UamsNotActiveException, UamsException {
			
			// Names are taken from full objects, so p_maxRetNum limits the objects fetched. Every
			// object must be a UamsPropertiesOwner, or the cast below throws.
			UamsEnumeration uenum = super.getObjects(p_session, p_filter, p_maxRetNum);
			Vector vect = new Vector();
			
			while (uenum.hasMore()) {
				UamsObject obj 			= (UamsObject)uenum.next();
				UamsPropertiesOwner own 	= (UamsPropertiesOwner)obj;
				// The fallback order is the DisplayableName property, then description, then the
				// object's own name.
				String dispName 	= 
					(String)own.getProperty("DisplayableName", 
							  				  (String)own.getProperty("description", obj.getName()));
				
				if (vect.size() <= 0) {
					vect.add(dispName);
				}
				else {
					int size  = vect.size();
					boolean b = false;
					// Inserting before the first entry that is not shorter keeps the list in
					// ascending length, with a later name placed ahead of earlier ones of equal
					// length. Example: "ab", "xyz", "cd" gives ["cd", "ab", "xyz"].
					for (int i = 0; i < size; i++) {
						if (((String)vect.elementAt(i)).length() >= dispName.length()) {
							vect.add(i,dispName);
							b = true;
							break;
						}
					}
					if (!b) {
						vect.add(dispName);
					}
				}
			}
			
			return new UamsArrayEnumeration(vect.toArray());
		}
	} // DisplayableNameObjectManager
}
