/*
 * Wraps a UamsRole with a changed flag so the role can be handled as a WUamsObject. The flag
 * starts false and changes only through setChanged.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsObject;
import mellano.uams.UamsRole;

public class WRoleObject implements WUamsObject {
	public UamsRole m_role = null;
	public boolean isChanged = false;
	
	WRoleObject(UamsRole role){
		super();
		m_role = role;
		isChanged = false;
	}

	public UamsObject getObject(){return m_role;}

	public boolean getChanged(){return isChanged;}

	public void setChanged(boolean isChanged){this.isChanged = isChanged;}
}
