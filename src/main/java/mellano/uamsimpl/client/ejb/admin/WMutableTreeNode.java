/*
 * Tree node whose label is the name of the UamsObject held by its WUamsObject user object.
 */
package mellano.uamsimpl.client.ejb.admin;

import javax.swing.tree.DefaultMutableTreeNode;

public class WMutableTreeNode extends DefaultMutableTreeNode {

	public WMutableTreeNode() {
		super();
	}

	public WMutableTreeNode(Object userObject) {
		super(userObject);
	}

	public WMutableTreeNode(Object userObject, boolean allowsChildren) {
		super(userObject, allowsChildren);
	}

	/**
	 * The user object must be a WUamsObject. Any other type throws ClassCastException, and a null
	 * user object throws NullPointerException.
	 */
	public String toString(){
		return ((WUamsObject) userObject).getObject().getName();
	}
}
