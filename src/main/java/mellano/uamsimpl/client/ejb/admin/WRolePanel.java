/*
 * Edits one UamsRole in two tabs: the roles it holds and its key/value properties. Each tab is an
 * inner panel whose WTableModel-backed table is loaded from the role by refillTable. The Add and
 * Remove buttons change the role first, then the table, then call fireChange. setObject swaps in
 * another role and refills both tables. Until a role is set, the tables stay empty and the buttons
 * return without changing anything.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class WRolePanel extends WUamsObjPanel {

	protected UamsRole m_role = null;
	protected WRoleObject m_obj = null;
	private RolesPanel m_RolesPanel;
	private PropertiesPanel m_PropsPanel;

	/**
	 * No role is set here, so both tables start empty until setObject supplies one.
	 */
	WRolePanel (){
		super ();
		createPane ();
	}
	
	/**
	 * m_role must be set before createPane, because the inner panels fill their tables while they
	 * are being built.
	 */
	WRolePanel(WRoleObject obj){
        super ();
		m_obj = obj;
		m_role = (UamsRole) m_obj.getObject();
		createPane ();
	}

	/**
	 * Doesn't rebuild the panels; it only refills their tables from the new role.
	 */
	public void setObject (WRoleObject obj){
		m_obj = obj;
		m_role = (UamsRole) m_obj.getObject();
	    reset();
	}	

	void createPane (){
		Icon icon= null;
/// Build Role Pane		
		tabbedPane = new JTabbedPane ();

// Roles Panel
		m_RolesPanel = new RolesPanel ();
		tabbedPane.addTab("Roles",icon,m_RolesPanel,"Roles info ");
		tabbedPane.setSelectedIndex(0);

// Properties Panel
		m_PropsPanel = new PropertiesPanel ();
		tabbedPane.addTab("Properties",icon,m_PropsPanel,"Properties info ");
	}

	void reset (){
		m_RolesPanel.reset();
		m_PropsPanel.reset ();
	}	

	class RolesPanel extends JPanel {
		private  JTable table;

/************************************** Roles Panel *************************************/
		RolesPanel (){	
// Build Roles Panel
			setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
			setBounds(12,12,12,12);
			setLayout(new GridLayout(0,1,12,12));
			
			Vector data = new Vector ();
			Vector columnNames = new Vector ();		
			columnNames.addElement("Role Name");
			WTableModel model = new WTableModel (data,columnNames);
			table = new JTable (model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			refillTable();
			JScrollPane scrollPane =new JScrollPane(table);
						
			JButton addRoleButton = new JButton("Add Role");
			addRoleButton.addActionListener(new ActionListener() {
          		public void  actionPerformed( ActionEvent event ) {					
					if ( m_role == null ) return;
  					
  					String m2 = "Enter role name to add";
					Object input[] = {
  						m2, roleComboBox, new JLabel(" ")
  					};
					int result;
					result = WInputDialog.showOptionDialog (
						"Add role",
						WRolePanel.this.m_frame,
						WRolePanel.this.m_PropsPanel, 
						input,
						JOptionPane.QUESTION_MESSAGE,
						JOptionPane.OK_CANCEL_OPTION);

					// Only a dialog result of 0 goes on.
					if (result != 0)
						return;
					
					String selected = (String)roleComboBox.getSelectedItem();
					if (selected == null)
						return;
					// Input that is blank after trimming is ignored.
					String roleName = selected.trim();
					if (roleName.equals(""))
						return;

					// An index of -1 means the chosen text matches no list entry, so the
					// repository is asked first. A name found there, or any name from the list,
					// falls through to addRole. A false return from addRole is reported as the
					// role already being held, and the table is left unchanged.
					if (roleComboBox.getSelectedIndex() == -1 && !roleComboBox.verifyRole(roleName)){
						JOptionPane.showMessageDialog(WRolePanel.this.m_PropsPanel,"This role does not exist at the repository");					
					}
					else if ( m_role.addRole(roleName) ) {
						Vector newRow = new Vector();
						newRow.addElement(roleName);
						((WTableModel)table.getModel()).insertRow(newRow);
						WRolePanel.this.fireChange ();
					}
					else 
						JOptionPane.showMessageDialog(WRolePanel.this.m_PropsPanel,"Object already has this role");
				}
			});

			JButton deleteRoleButton = new JButton("Remove Role");
			deleteRoleButton.addActionListener(new ActionListener() {
          		public void  actionPerformed( ActionEvent event ) {
          			// Without a selected row, nothing happens.
          			int row = table.getSelectedRow();
					if (m_role == null || row < 0)
						return;
  					
  					String m2 = "Are you sure you want to delete the selected role?";
					int n = JOptionPane.showConfirmDialog(
  						WRolePanel.this.tabbedPane,
  						m2,
  						"Remove role",
  						JOptionPane.YES_NO_OPTION
  					);

					if (n != JOptionPane.YES_OPTION) return;
					
					// The name is read from column 0 of the selected row before that row is
					// deleted.
					String value = (String) ((Vector) 
						((WTableModel)table.getModel()).getRow(row))
							.elementAt(0);
					m_role.removeRole(value);
					((WTableModel)table.getModel()).deleteRow(row);
					WRolePanel.this.fireChange ();
				}
			});

// Lay out buttons
			JPanel buPane = new JPanel (new FlowLayout (FlowLayout.CENTER));			
			JPanel subPane = new JPanel (new GridLayout(1, 0, 12, 12));
			subPane.add(addRoleButton);
			subPane.add(deleteRoleButton);		
			buPane.add(subPane,BorderLayout.EAST);
	
			JPanel Pane = new JPanel (new BorderLayout(20, 20));
			Pane.setBorder (BorderFactory.createEmptyBorder(20,20,20,20));
			Pane.add(scrollPane,BorderLayout.CENTER);
			Pane.add(buPane,BorderLayout.SOUTH);

			JPanel cPane =  new JPanel (new GridLayout (0,1,12,12));
			cPane.setBorder(BorderFactory.createTitledBorder("Roles"));
			cPane.add(Pane);
			add(cPane);
		}

		/**
		 * Clears the table by deleting row 0 until no rows are left, then adds one single-column
		 * row for each name from getRoles, in enumeration order. With no role it returns at once
		 * and keeps the existing rows.
		 */
		void refillTable() {
			Enumeration eEn = null;
			
			if (m_role == null) 
				return;
			
			while (table.getRowCount() > 0)
				((WTableModel)table.getModel()).deleteRow(0);
			
			eEn = m_role.getRoles();
			while(eEn.hasMoreElements()){
				Vector newRow = new Vector();
				newRow.addElement(eEn.nextElement());
				((WTableModel)table.getModel()).insertRow(newRow);
			}
		}

		void reset () {
			refillTable();
		};		
	};
	
	class PropertiesPanel extends JPanel {
		private  JTable table;
		private  UamsProperties properties;
		private  JTextField key;
		private  JTextField value;				

/************************************** Properties Panel *************************************/
		PropertiesPanel (){	
// Build Properties Panel
			setBorder(BorderFactory.createEmptyBorder(12,12,12,12));
			setBounds(12,12,12,12);
			setLayout(new GridLayout(0,1,12,12));
			
			Vector data = new Vector ();
			Vector columnNames = new Vector ();		
			columnNames.addElement("Key");
			columnNames.addElement("Value");
			WTableModel model = new WTableModel (data,columnNames);
			table = new JTable (model);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			refillTable();
			JScrollPane scrollPane =new JScrollPane(table);

			JButton addPropButton = new JButton("Add Property");
			addPropButton.addActionListener(new ActionListener() {
          		public void  actionPerformed( ActionEvent event ) {				
 					String m1 = "Enter new key";
  					// New fields are made on every click, so the dialog always opens blank.
  					key = new JTextField ();
  					
  					String m2 = "Enter new value";
  					value = new JTextField ();	
  										
					Object input[] = {
						m1,key,
						m2,value			
					};
					
					Object options[] = {"OK","Cancel"};

					if ( m_role == null ) return;
  					
					String keyStr;
					String valueStr;
					int result;
					result = WInputDialog.showOptionDialog (
						"New property",
  						WRolePanel.this.m_frame, 
  						WRolePanel.this.m_PropsPanel, 
  						input,
  						JOptionPane.QUESTION_MESSAGE,
						JOptionPane.OK_CANCEL_OPTION);

					if (result == 0){
						keyStr = key.getText();
						valueStr = value.getText ();
						// Only a blank key is rejected; an empty value is accepted.
						if (keyStr . trim (). compareTo("") == 0)   
							JOptionPane.showMessageDialog (WRolePanel.this.m_PropsPanel, "You entered illegal key");						
						else {
							Vector newRow = new Vector();
							newRow.addElement(keyStr);
							newRow.addElement(valueStr);							
							// put writes straight into the property set that refillTable fetched
							// from the role or attached to it. A non-null return is treated as a
							// replaced key: getRowIndex finds the old row and it is deleted, then
							// the new row is appended, so the key shows once, now at the bottom.
							// Example: rows a=1, b=2 plus put a=3 leave b=2, a=3.
							Object nonUnique = properties.put(keyStr, valueStr);							
							if (nonUnique != null){
								int row = ((WTableModel)table.getModel()).getRowIndex(keyStr);
								if ( row != -1 ) ((WTableModel)table.getModel()).deleteRow(row);
							}								
							((WTableModel)table.getModel()).insertRow(newRow);
							WRolePanel.this.fireChange ();
						}	
					}
				}
			});

			JButton deletePropButton = new JButton("Remove Property");
			deletePropButton.addActionListener(new ActionListener() {			
          		public void  actionPerformed( ActionEvent event ) {

          			int row = table.getSelectedRow();					
					if (row < 0 || m_role == null) 
						return;
				
					String m2 = "Are you sure you want to delete the selected property?";
					int n = JOptionPane.showConfirmDialog(
						WRolePanel.this.m_PropsPanel,
						m2,
						"Remove property",
					    JOptionPane.YES_NO_OPTION
					 );

					if (n != JOptionPane.YES_OPTION) return;
					
					// The key is taken from column 0 and removed from the properties before its
					// row is deleted.
					Object key = ((Vector)((WTableModel)table.getModel()).getRow(row)).elementAt(0);
					properties.remove(key);
					((WTableModel)table.getModel()).deleteRow(row);
					WRolePanel.this.fireChange ();
				}
			});

// Lay out buttons				
			JPanel buPane = new JPanel (new FlowLayout (FlowLayout.CENTER));			
			JPanel subPane = new JPanel (new GridLayout(1, 0, 12, 12));
			subPane.add(addPropButton);
			subPane.add(deletePropButton);		
			buPane.add(subPane,BorderLayout.EAST);

			JPanel Pane = new JPanel (new BorderLayout(20, 20));				
			Pane.setBorder (BorderFactory.createEmptyBorder(20,20,20,20));
			Pane.add(scrollPane,BorderLayout.CENTER);
			Pane.add(buPane,BorderLayout.SOUTH);

			JPanel cPane =  new JPanel (new GridLayout (0,1,12,12));
			cPane.setBorder(BorderFactory.createTitledBorder("Properties"));
			cPane.add(Pane);
			add(cPane);

		}

		/**
		 * properties is set only here and is shared with the add and remove handlers, so they act
		 * on the set loaded by the last refill. A role with no properties gets a new empty
		 * UamsProperties, attached to the role so later puts reach it. Rows come in the order
		 * keys() returns them.
		 */
		void refillTable() {
			if (m_role == null) 
				return;
			
			while (table.getRowCount() > 0)
				((WTableModel)table.getModel()).deleteRow(0);
			
			properties = m_role.getProperties();
			if (properties == null){
				properties = new UamsProperties();
				m_role . setProperties(properties);
			}
				
			Enumeration keysEn = properties.keys();
			while(keysEn.hasMoreElements()){
				Vector newRow = new Vector();
				Object key = keysEn.nextElement();
				newRow.addElement(key);
				newRow.addElement(properties.get(key));
				((WTableModel)table.getModel()).insertRow(newRow);
			}
		}

		void reset () {
			refillTable();
		};		
	};
}
