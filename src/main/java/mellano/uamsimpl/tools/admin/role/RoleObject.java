/*
 * Wraps a UamsRole together with editor flags for changed, new and editable, and acts as an
 * ItemSelectable source. Every flag setter fires an ITEM_STATE_CHANGED event to the registered
 * listeners, with the caller's type as an Integer item and CHANGED as the state. toString adds "
 * *" to a changed role's name, and RolesList.contains also matches that form. The editable flag is
 * worked out once, in the constructor, from the role name.
 */
package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsObject;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class RoleObject implements ItemSelectable {
    /**
     * This stays null until the first addItemListener call.
     */
    public Vector myListeners = null;    
    /**
     * This is used as the event's stateChange value, which differs from ItemEvent.SELECTED (1) and
     * DESELECTED (2).
     */
    public static final int CHANGED = 3;

    private UamsRole m_role;
    private boolean isChanged = false;
    private boolean isNew = false;
    private boolean isEditable= false;

    /**
     * Wraps an existing role; such a role starts neither new nor changed.
     */
    RoleObject(UamsRole role) {
	m_role = role;
	isEditable = setEditable();
    }
    
    RoleObject(String role) {
	// A role created from a name starts as both new and changed, so it is listed with " *".
	m_role = new UamsRoleImpl(role);
	isNew = true;
	isChanged = true;

	isEditable = setEditable();
    }
    
    public UamsObject getObject() {
	return m_role;
    }
    
    public boolean getChanged() {
	return isChanged;
    }
    
    public void setChanged(boolean val, int type) {
	// The type value travels to listeners as the event's item; the role panel passes -1.
	isChanged = val;
	fireChange(type);
    }
    
    public boolean isNew() {
	return isNew;
    }
    
    public void setNew(boolean val, int type) {
	isNew = val;
	fireChange(type);
    }

    public void clearFlags(int type) {
	// Both flags are cleared and only a single event is fired.
	isChanged = false;
	isNew = false;
	fireChange(type);
    }
    
    public String getName() {
	return m_role.getName();
    }
    
    public String toString() {
	String name = m_role.getName();
	if(isChanged)
	    name += " *";
	return name;
    }
    
    public boolean isEditable() {
	return isEditable;
    }
    
    private boolean setEditable() {
	String name = m_role.getName();
	// Names shorter than 5 characters are always editable. Otherwise the role is read-only when
	// its first four characters are "GEN." in any case: "gen.admin" is read-only, "GEN." alone is
	// editable and "GENERAL" is editable.
	if(name.length() < 5)
	    return true;
	return !(name.substring(0, 4).toUpperCase().startsWith("GEN."));
    }
    
    /*************************************************************************/
    /*                  ItemSelectable interface methods                     */
    /*************************************************************************/

    public void addItemListener(ItemListener aListener) {
	if (myListeners == null) 
	    myListeners = new Vector();
	myListeners.addElement(aListener);
    }

    public Object[] getSelectedObjects() {
	// This always returns an empty array.
	return new Object[0];
    }
    
    public void removeItemListener(ItemListener aListener) {
	// Only the first equal entry is removed, so a listener added twice stays registered once.
	for (int i = 0; i < myListeners.size(); i++) 
	    if (myListeners.elementAt(i).equals(aListener)) {
		myListeners.removeElementAt(i);
		return;
	    }
    }
    
    /******************************************************************************/
    /*           methods for firing STATE_CHANGED item event                      */
    /******************************************************************************/

    protected void fireChange(int type) {
	ItemEvent itemEvent = new ItemEvent (this, ItemEvent.ITEM_STATE_CHANGED, new Integer(type), CHANGED);

	// myListeners is null until addItemListener is called. Before that, no listener is
	// notified.
	if (myListeners == null)
	    return;
	// Listeners are called synchronously, in the order they were added, on the thread that changed
	// the flag.
	for (int i = 0; i < myListeners.size(); i++){
	    ((ItemListener) myListeners.elementAt(i)).itemStateChanged(itemEvent);
	}
    }

    
}
