/*
 * Edits one role at a time through two cards chosen from a drop-down: its sub-role names and its
 * "key = value" properties. setRole stores the current RoleObject, which both inner panels read,
 * and reloads their lists from the wrapped UamsRole. Each edit does nothing unless a role is set
 * and editable, and it asks for input through a modal InputDialog before checking getStatus. It
 * then updates the UamsRole and the visible list together and calls setChanged(true, -1) on the
 * role, which notifies the role's item listeners. Sub-role candidates come from the shared
 * rolesList.
 */
package mellano.uamsimpl.tools.admin.role;

import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CardLayout;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

public class RoleCardPanel extends Panel {
    private RolesPanel m_RolesPanel;
    private PropertiesPanel m_PropsPanel;
    /**
     * The CardLayout card names are the same strings as the Choice items, so a selected item shows
     * the card with that name.
     */
    Panel cards;
    Frame m_parent;
    private RoleObject role = null;
    private RolesList rolesList = null;

    static final String ROLESPANEL = "Roles";
    static final String PROPSPANEL = "Properties";
    
    public RoleCardPanel(Frame parent, RolesList roles, int numRows) {
	m_parent = parent;
	rolesList = roles;

        setLayout(new BorderLayout());
	setBackground(Color.lightGray);
	setFont(new Font("Helvetica", Font.PLAIN, 12));
        
	Panel p1 = new Panel();
	final Choice box1 = new Choice();
	box1.addItemListener(new ItemListener(){
		public void itemStateChanged(ItemEvent itemev) {
		    String item=(String)itemev.getItem();
		    // Only selection events switch cards; deselection events are ignored.
		    if(itemev.getStateChange() == ItemEvent.SELECTED) {
			CardLayout cl=(CardLayout)(cards.getLayout());
			cl.show(cards,item);
		    }
		}
	    });
	box1.addItem(ROLESPANEL);
	box1.addItem(PROPSPANEL);
	p1.add(box1);
	
	add("North",p1);
	
	cards  = new Panel();
        cards.setLayout(new CardLayout());
        m_RolesPanel = new RolesPanel(numRows);
        m_PropsPanel = new PropertiesPanel(numRows);

	// The role is still null at this point, so these calls just leave both lists empty.
	m_RolesPanel.updateRole();
	m_PropsPanel.updateRole();
        cards.add(ROLESPANEL, m_RolesPanel);
        cards.add(PROPSPANEL, m_PropsPanel);
        add("Center",cards);
    }
    
    /**
     * A null role clears both lists; any other role reloads them from its UamsRole.
     */
    public void setRole(RoleObject obj) {
	role = obj;
	m_RolesPanel.updateRole();
	m_PropsPanel.updateRole();
    }
    
    class RolesPanel extends Panel {
	
	/**
	 * This list allows multiple selection. It mirrors the sub-role names of the current role.
	 */
	List roles = null;
	
        public RolesPanel(int numRows) {
	    roles = new List(numRows, true);
	    setBackground(Color.lightGray);
	    setLayout(new BorderLayout(12, 12));

	    Button b1 = new Button("Add");
	    b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    // Clicks are ignored while any dialog holds the shared lock.
			    if(GeneralLock.locked)
				return;
			    addRole();
			}
		    });
	    
	    Button b2 = new Button("Remove");
	    b2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    if(GeneralLock.locked)
				return;
			    removeRole();
			}
		    });
	    
	    Panel bs = new Panel(new GridLayout(0, 2, 12, 12));
	    bs.add(b1);
	    bs.add(b2);
	    Panel p1 = new Panel(new BorderLayout());
	    p1.add("West", bs);
	    Panel p2 = new Panel();
	    p2.add(p1);

	    Panel pul = new Panel(new BorderLayout());
	    pul.add("North", roles);
	    pul.add("South", p2);
	    add("North",pul);
	}
	
	protected void addRole() {
	    if(role == null)
		return;
	    
	    if(!role.isEditable())
		return;
	    // The picker offers the name of every object in rolesList, shows 12 rows and allows
	    // multiple selection.
	    List rolesm = new List(12, true);
	    for(int i = 0; i < rolesList.getItemCount(); i++) {
		rolesm.add(((RoleObject) rolesList.getObject(i)).getName());
	    }
	    
	    Component[] comp = new Component[] {
		new Label("Choose role to add."),
		    new Label("You can choose only from opened roles."),
		    rolesm
		    };

	    // The open call blocks until the modal dialog closes, so the status read next is this
	    // dialog's answer.
	    InputDialog.openInputDialog(m_parent, "Add subrole", comp);
	    int sts = InputDialog.getStatus();
	    
	    if(sts == InputDialog.OK_STS) {
		String[] items = rolesm.getSelectedItems();
		UamsRole ur = (UamsRole)role.getObject();
		
		// Each selected name is added to the role and to the visible list, and setChanged fires
		// once per name. With nothing selected, nothing changes.
		for(int i = 0; i < items.length; i++) {
		    ur.addRole(items[i]);
		    roles.add(items[i]);
		    role.setChanged(true, -1);
		}
	    }
	}
	
	protected void removeRole() {
	    if(role == null)
		return;
	    if(!role.isEditable())
		return;
	    
	    // Names are removed from the role and from the list by their text, not by their index.
	    String[] items = roles.getSelectedItems();
	    if(items == null || items.length == 0)
		return;
	    UamsRole ur = (UamsRole)role.getObject();
	    for(int i = 0; i < items.length; i++) {
		ur.removeRole(items[i]);
		roles.remove(items[i]);
	    }

	    // One change event is fired after all the removals.
	    role.setChanged(true, -1);
	}
	
	public void updateRole() {
	    roles.removeAll();
	    
	    if(role == null)
		return;
	    
	    // The list is rebuilt from the role's own sub-role enumeration, so it always reflects the
	    // model and not earlier edits to the list.
	    Enumeration ee = ((UamsRole)role.getObject()).getRoles();
	    while(ee.hasMoreElements())
		roles.add((String)ee.nextElement());
	}
    }
    
    class PropertiesPanel extends Panel {
	
	List properties = null;
	
	public PropertiesPanel(int numRows) {
	    // This is a single-selection list. Each row has the form "key = value", which
	    // replaceProperty and removeProperty parse back.
	    properties = new List(numRows, false);
	    // AWT fires this action when an item is double-clicked, which opens the edit dialog for
	    // that row.
	    properties.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    replaceProperty();
			}
		    });
	    
	    setBackground(Color.lightGray);
	    setLayout(new BorderLayout(12, 12));
	    
	    Button b1 = new Button("Add");
	    b1.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    if(GeneralLock.locked)
				return;
			    addProperty();
			}
		    });
	    
	    Button b2 = new Button("Remove");
	    b2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
			    if(GeneralLock.locked)
				return;
			    removeProperty();
			}
		    });
	    
	    Panel bs = new Panel(new GridLayout(0, 2, 12, 12));
	    bs.add(b1);
	    bs.add(b2);
	    Panel p1 = new Panel(new BorderLayout());
	    p1.add("West", bs);
	    Panel p2 = new Panel();
	    p2.add(p1);
	    
	    Panel pul = new Panel(new BorderLayout());
	    pul.add("North", properties);
	    pul.add("South", p2);
	    
	    add("North",pul);
	    
	}
	
	protected void addProperty() {
	    if(role == null)
		return;
	    
	    if(!role.isEditable())
		return;
	    
	    TextField prop = new TextField();
	    TextField valu = new TextField();
	    
	    Component[] comp = new Component[] {
		new Label("Enter key name"),
		    prop,
		    new Label("Enter value"),
		    valu
		    };
	    
	    InputDialog.openInputDialog(m_parent, "Add property", comp);
	    int sts = InputDialog.getStatus();
	    
	    if(sts == InputDialog.OK_STS) {
		// A role with no properties is given a new UamsProperties object before the first put.
		UamsProperties up = ((UamsRole)role.getObject()).getProperties();
		if( up == null) {
		    up = new UamsProperties();
		    ((UamsRole)role.getObject()).setProperties(up);
		}
		up.put(prop.getText(), valu.getText());
		
		// Rows are built in the same "key = value" form that the edit and remove handlers split
		// on.
		properties.add("" + prop.getText() + " = " + valu.getText());
		    
		role.setChanged(true, -1);
	    }
	}
	
	protected void replaceProperty() {
	    if(role == null)
		return;
	    
	    if(!role.isEditable())
		return;
	    
	    String prop1 = null;
	    String valu1 = null;
	    
	    String item = properties.getSelectedItem();
	    // The index is saved so that the edited row is replaced in place.
	    int index = properties.getSelectedIndex();
	    
	    // The row is split at the first " = ". The key is the text before it and the value is the
	    // text after it, which may be empty. For example, "max size = 10 MB" gives key "max size"
	    // and value "10 MB".
	    int sep = item.indexOf(" = ");
	    valu1 = item.substring(sep + 3);
	    // the key is the text before the separator
	    prop1 = item.substring(0, sep);
	    
	    // The fields are prefilled with the parsed key and value so the user edits the current
	    // entry.
	    TextField prop = new TextField(prop1);
	    TextField valu = new TextField(valu1);
	    
	    Component[] comp = new Component[] {
		new Label("Enter key name"),
		    prop,
		    new Label("Enter value"),
		    valu
		    };
	    
	    InputDialog.openInputDialog(m_parent, "Change property", comp);
	    int sts = InputDialog.getStatus();
	    
	    if(sts == InputDialog.OK_STS) {
		UamsProperties up = ((UamsRole)role.getObject()).getProperties();
		if( up == null) {
		    up = new UamsProperties();
		    ((UamsRole)role.getObject()).setProperties(up);
		}
		// The old key is removed before the put, so renaming a key does not leave the old entry
		// behind. An unchanged key is removed and then put back with the new value.
		up.remove(prop1);
		up.put(prop.getText(), valu.getText());
		
		// The row at the saved index is rewritten in the same "key = value" form.
		properties.replaceItem("" + prop.getText() + " = " + valu.getText(), index);
		    
		role.setChanged(true, -1);
	    }
	}
	
	protected void removeProperty() {
	    if(role == null)
		return;
	    
	    if(!role.isEditable())
		return;
	    
	    
	    String prop1 = null;
	    // getSelectedItem gives null when no row is selected, and the method then does nothing.
	    String item = properties.getSelectedItem();
	    if(item == null)
		return;
	    
	    UamsProperties up = ((UamsRole)role.getObject()).getProperties();
	    
	    int sep = item.indexOf(" = ");
	    // the key is the text before the separator
	    prop1 = item.substring(0, sep);
	    up.remove(prop1);
	    
	    // The row is removed by its selected index rather than by its text.
	    properties.remove(properties.getSelectedIndex());
	    
	    role.setChanged(true, -1);
	}
	
	public void updateRole() {
	    properties.removeAll();
	    
	    if(role == null)
		return;
	    
	    UamsProperties up = ((UamsRole)role.getObject()).getProperties();
	    if( up == null)
		return;
	    
	    // Rows appear in the order that up.keys() enumerates them. The value of each row comes
	    // from up.get.
	    for(Enumeration keys = up.keys(); keys.hasMoreElements();) {
		Object prop = keys.nextElement();
		properties.add("" + prop.toString() + " = " + up.get(prop).toString());
	    }
	}
    }
    
    
}
