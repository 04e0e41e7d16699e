/*
 * Combo box that can check a role name against the repository through a UamsDataManager.
 * setUamsManager must run before verifyRole.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsException;
import mellano.uams.UamsRole;
import mellano.uams.storage.UamsDataManager;

import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class WRoleComboBox extends JComboBox {
	
	protected UamsDataManager m_um = null;
	protected Object session = null;
	protected int roleType = -1;

	WRoleComboBox ()	{
		super ();
	}

	WRoleComboBox ( Vector v )	{
		super (v);
	}

	WRoleComboBox ( Object obj[] )	{
		super (obj);
	}

	WRoleComboBox ( ComboBoxModel model )	{
		super (model);
	}

	void setUamsManager (Object session, UamsDataManager um) {
		this.m_um = um;
		this.session = session;
		// If the lookup throws, roleType keeps its initial -1.
		try {roleType = m_um.getTypeId("mellano.uams.UamsRole");}
		catch (UamsException e) {}
	}
	
	/**
	 * Returns true only when the manager returns a non-null object. Any exception yields false,
	 * including one caused by a missing manager or a failed cast.
	 */
	boolean verifyRole(String roleName) {
		try {
			UamsRole role = (UamsRole) m_um.getObject(session,roleName,roleType);
			if (role == null)
				return false;
			else
				return true;
		}
		catch (Exception ex)
		{return false;}
	}
}
