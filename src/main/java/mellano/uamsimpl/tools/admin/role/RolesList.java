package mellano.uamsimpl.tools.admin.role;

import java.awt.List;
import java.awt.event.ItemEvent;
import java.util.Vector;

/**
 * Row i of the AWT list always shows roles.elementAt(i). Use this class's add and remove methods
 * so the two stay aligned.
 */
public class RolesList extends List {
    Vector roles = new Vector();

    public RolesList(){
	super();
    }

    public RolesList(int rows){
	super(rows);
    }

    /**
     * Returns the first row that starts with name or sorts after it, or getItemCount() if there is
     * none. For rows "alpha", "beta", "delta", find('c') returns 2.
     */
    public int find(char name) {
	char[] nm = new char[1];
	nm[0] = name;
	String prefix = new String(nm);

	int i = 0;
	for(i = 0; i < getItemCount(); i++) {
	    if(prefix.compareTo(getItem(i)) > 0)
		if(!getItem(i).startsWith(prefix))
		    continue;
	    break;
	}
	return i;
    }

    public int find(String name) {
	for(int i = 0; i < getItemCount(); i++) {
	    if(getItem(i).startsWith(name))
		return i;
	}
	// -1 means no row starts with name.
	return -1;
    }

    public int contains(String name) {
	int i = 0;
	for(i = 0; i < getItemCount(); i++) {
	    // Also matches the " *" label that RoleObject.toString shows for changed roles.
	    if(getItem(i).compareTo(name) == 0 ||
	       getItem(i).compareTo(name+" *") == 0)
		break;
	}

	if(i == getItemCount())
	    i = -1;

	return i;
    }

    public void removeObject(int indx) {
	super.remove(indx);

	roles.removeElementAt(indx);
    }

    protected int add(Object obj, int indx) {
	super.add(obj.toString(), indx);

	roles.insertElementAt(obj, indx);
	return indx;
    }

    /** 
     * Adds a new item specified by an object to the list at the correct
     * sorted position.
     * @param obj the new item
     */
    public int add(Object obj) {
	//找到合适的位置进行插入
	String name =obj.toString();
	int i = 0;
	for(i = 0; i < roles.size(); i++)
	{
	  // The insertion point lands after all equal or smaller labels, so ties go last. For "a",
	  // "c", adding "b" gives index 1. Labels include any " *" suffix.
	  if (roles.elementAt(i).toString().compareTo(name) <=0)continue;
	  break;
	}
	super.add(name,i);
	roles.insertElementAt(obj,i);
	return i;
    }

    public Object getObject(int indx) {
	return roles.elementAt(indx);
    }

    /**
     * Replaces the label of the item at the specified index with the specified object's text.
     */
    public void updateItem(Object obj, int indx) {	
	// Only the visible label changes. The stored object stays the same.
	super.replaceItem(obj.toString(), indx);
    }
    
    
    /**
     * Returns the selected object, or <code>null</code>
     * if no item is selected.
     */
    public Object getSelectedObject() {
	int selected = getSelectedIndex();
	if (selected < 0)
	    return null;
	else
	    return roles.elementAt(selected);
    }
    
    /*
     * overrriding method to process item listeners
     */
    public void select(int pos) {
	super.select(pos);
	// Programmatic selection also notifies item listeners, with the index as the event item.
	ItemEvent ie = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, new Integer(pos), ItemEvent.SELECTED);
	processItemEvent(ie);
    }
    
}
