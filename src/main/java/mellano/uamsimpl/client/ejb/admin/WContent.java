/*
 * Builds a Swing administration view for users and roles kept by a UamsDataManager. The view has a
 * tree on the left, a detail panel on the right and a message pane below. The tree root always has
 * two category nodes, Users at index 0 and Roles at index 1, and each object node under them wraps
 * a WUserObject or WRoleObject. receiveMsg runs numbered menu commands: create, open, search,
 * delete, close, save, go to and exit. Each object's changed flag, together with the usersChanged
 * and rolesChanged counters, decides the save prompts, the node icons and the menu states that
 * paneUpdate sends. createContent must run before setUamsManager and init, because they use the
 * combo box and split pane that it builds.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsRole;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsDataManager;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Holds the tree, the detail panels and the change counters that the listeners, the command
 * handlers and the renderer all share. receiveMsg is where commands come in, and paneUpdate
 * reports item states back through sendMsg.
 */
class WContent extends WMessanger
{
	/**
	 * Read when createMainPane builds the user and role panels, and used again as the owner of the
	 * search dialog. Call setFrame before createContent, or the panels keep the value that was set
	 * at that time.
	 */
	protected Frame m_frame = null;
	/**
	 * The outer vertical split built by createContent. init casts it to JSplitPane, so init must
	 * come after createContent.
	 */
	protected Component m_componentPane;
	protected WMessagePane msgPane;
	protected JSplitPane mainPane;
	protected JTree      	  tree     = null;
	protected WPopupMenu  		  popup    = null;
	protected WRoleComboBox roleComboBox = null;
	/**
	 * The data manager and the session are passed unchanged into every repository call below.
	 */
	protected UamsDataManager m_um   = null;
	protected Object              session  = null;

	/**
	 * Type ids set in setUamsManager. They stay -1 when the lookup throws UamsException, because
	 * that exception is caught and ignored.
	 */
	protected int userType = -1;
	protected int roleType = -1;
	/**
	 * Name of the logged-in administrator. deleteObject refuses to delete a user with this name,
	 * ignoring case, and saveObject asks before overwriting it.
	 */
	private String login_user = null;
	
	/**
	 * Shared by both detail panels. It marks the selected object as changed the first time a panel
	 * fires an action for it.
	 */
	protected ActionListener objectListener = null;
	
	protected WUserPanel userPanel = null;
	protected WRolePanel rolePanel = null;
	
	/**
	 * Number of objects under Users and Roles whose changed flag is set. A counter goes up when an
	 * object is created or first edited and down when saveObject stores a changed object; saving a
	 * whole category sets it to 0. Any value above zero enables save prompts and save menu items.
	 */
	protected int usersChanged = 0;
	protected int rolesChanged = 0;
		

	/**
	 * createMainPane has to run first, because the outer split holds mainPane as its top half and
	 * the message pane as its bottom half.
	 */
	Component createContent() {

		msgPane = new WMessagePane();

		// Set up the JTree
		createMainPane();
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				                              mainPane,
											  msgPane.getMessagePane());

		splitPane.setOneTouchExpandable(true);
		m_componentPane = splitPane;
		
		return m_componentPane;
	}

	Component getContent() {
		return m_componentPane;
	}

	/**
	 * roleComboBox is created in createMainPane, so this call fails unless createContent has
	 * already run.
	 */
	void setUamsManager(Object session, UamsDataManager um)
	{
		m_um = um;
		this.session = session;
		try
		{
			// A failed lookup is ignored, so both ids keep -1 and later repository calls are made
			// with that id.
			userType = m_um.getTypeId("mellano.uams.UamsUser");
			roleType = m_um.getTypeId("mellano.uams.UamsRole");
		}
		catch( UamsException e )
		{			
		}
		
		roleComboBox.setUamsManager(session,m_um);
	}
	
	void setFrame(Frame frame) {
		m_frame = frame;
	}

	void setLoginUser(String login_user)
	{
		this.login_user = login_user;
	}

	
	/**
	 * Builds the tree, the popup, the detail panels and the shared role combo box, then puts the
	 * tree and an empty right-hand panel side by side in mainPane.
	 */
	void createMainPane() {

		//Create a tree that allows one selection at a time.
		String lineStyle = "Angled";

		// After createNodes this root has exactly two children. Many handlers find the Users or
		// Roles category by its index under the root.
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("UAMS Objects");
		DefaultTreeModel model = new DefaultTreeModel(top);
		tree = new JTree(model); 

		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

		// createNodes reads the model through tree, so it must come after tree is assigned.
		createNodes(top);

		// Enable tool tips.
		tree.putClientProperty("JTree.lineStyle", lineStyle);
		ToolTipManager.sharedInstance().registerComponent(tree);

		tree.setCellRenderer(new WTreeCellRenderer());
		tree.setSelectionPath(new TreePath(top.getPath()));
 
		//Listen for when the selection changes.
		tree.addTreeSelectionListener(new TreeSelectionListener() 
		{
			public void valueChanged(TreeSelectionEvent e) 
			{
				// Swaps the right-hand panel to match the new selection. An object node shows the
				// user or role panel; the root or a category leaves the panel empty.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node == null) return;
				WUamsObject obj;
				
				// This is the GridLayout JPanel that createMainPane set as the bottom component,
				// so the single panel added here fills it.
				JPanel splitPanePanel = (JPanel)mainPane.getBottomComponent();
				splitPanePanel.removeAll();

				if( node instanceof WMutableTreeNode ) {
					// Any object that is not a WUserObject is treated as a role.
					obj = (WUamsObject)node.getUserObject();
					if(obj instanceof WUserObject) 
					{
						userPanel.setObject((WUserObject)obj);
						splitPanePanel.add(userPanel.getComponent());
					}
					else 
					{
						rolePanel.setObject((WRoleObject)obj);
						splitPanePanel.add(rolePanel.getComponent());
					}
				}
				splitPanePanel.validate();
				splitPanePanel.repaint();
				// Menu states are refreshed after every change of selection.
				paneUpdate();
			}
		});
		
		popup = new WPopupMenu();
		popup.setListener(this);
		
		PopupListener popupListener = new PopupListener();
		tree.addMouseListener(popupListener);
		
		// Counts an object only once: if its flag is already set the event is ignored, so repeated
		// edits do not raise the counter again.
		objectListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent act) {
				
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
				WUamsObject obj;
				int            i;
								
				if (node == null) 
					return;

				if( node instanceof WMutableTreeNode )
				{
					obj = (WUamsObject)node.getUserObject();
					if(obj.getChanged()) return;

					DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
					// The index of the object's category under the root picks the counter to
					// raise: 0 means Users and 1 means Roles.
					i = ((DefaultMutableTreeNode)model.getRoot()).getIndex(parent);
					if(i == 0) usersChanged++;
					if(i == 1) rolesChanged++;
					obj.setChanged(true);					
					// nodeChanged makes the tree redraw the node, so the renderer switches it to
					// the unsaved icon.
					model.nodeChanged(node);
                    paneUpdate(); 
				}
			}
		};
		
    	userPanel = new WUserPanel();
    	rolePanel = new WRolePanel();

    	userPanel.addActionListener(objectListener);
    	userPanel.setFrame(m_frame);
    	rolePanel.addActionListener(objectListener);
    	rolePanel.setFrame(m_frame);
    	
    	// The combo box starts empty and gains role names as roles are created, opened or found.
    	// Both panels get this same instance.
    	String[] items = {};
    	roleComboBox = new WRoleComboBox(items);
    	roleComboBox.setEditable(true);
    	
    	userPanel.setRoleComboBox(roleComboBox);
    	rolePanel.setRoleComboBox(roleComboBox);
    	
		JScrollPane scrollPane = new JScrollPane(tree);
		JPanel splitPanePanel = new JPanel(new GridLayout());

		mainPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		mainPane.setTopComponent(scrollPane);
		mainPane.setBottomComponent(splitPanePanel);

		// The tree side starts 200 pixels wide.
		mainPane.setDividerLocation(200);

		mainPane.grabFocus();
	}
	
	/**
	 * Moves the outer divider to 0.8 of the height, leaving the lower fifth to the message pane.
	 */
	void init()
	{
		tree.requestFocus();
		((JSplitPane)m_componentPane).setDividerLocation(0.8);
	}
	
	/**
	 * Insertion order sets the category indices that the rest of the code relies on: Users goes in
	 * at 0 and Roles at 1.
	 */
	void createNodes(DefaultMutableTreeNode top) {
		DefaultMutableTreeNode category = null;

		DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

		category = new DefaultMutableTreeNode("Users");
		model.insertNodeInto(category,top,top.getChildCount());

		category = new DefaultMutableTreeNode("Roles");
		model.insertNodeInto(category,top,top.getChildCount());
		tree.scrollPathToVisible(new TreePath(category.getPath()));
	}

	/**
	 * Type 0 is a menu command chosen by msg, type 1 shows param as an error, and any other type
	 * only clears the message pane. An exception thrown by a command ends up in the catch at the
	 * end and is shown as an error message.
	 */
	public void receiveMsg(int type, int msg, String param) 
	{
		msgPane.clear();
		WUserObject    user_obj = null;
		WRoleObject    role_obj = null;
		UamsUser       uUser    = null;
		UamsRole       uRole    = null;
		DefaultMutableTreeNode parentNode = null;
		WMutableTreeNode       childNode  = null;
		WUamsObject    object   = null;
		WUamsObject    child    = null;
		boolean        leaf     = false;
		int            i        = 0;
		int            p        = -1;
		Object         obj      = null;
		
		DefaultTreeModel model =  (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)model.getRoot();
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
		
		// Works out p and leaf from the selection. A selected category gives its own index and
		// leaf false; a selected object gives its category's index and leaf true; the root or no
		// selection leaves p at -1. For example, an object under Roles gives p 1 and leaf true.
		if( node != null && !node.isRoot() )
		{
			parentNode = (DefaultMutableTreeNode)node.getParent();
			if(parentNode.isRoot()) 
			{
				p = parentNode.getIndex(node);
				leaf = false;
			}
			else 
			{
				p = root.getIndex(parentNode);
				leaf = true;
			}
		}

		try
		{
			// menu commands
			if(type == 0)
			{
				switch(msg){

					case 0: // new object
					
						// p is -1 when the root is selected or nothing is, so there is no type to
						// create.
						if(p == -1) 
						{
							msgPane.ErrorMsg("Undefined object type");
							return;
						}

						String name =  JOptionPane.showInputDialog(mainPane, "Enter object name ", "Create new object", JOptionPane.QUESTION_MESSAGE);  

						if( name == null ) return;
						if(name.trim().compareTo("") == 0)
						{
							msgPane.ErrorMsg("Illegal name");
							return;
						}

						// When an object is selected, the new node goes under that object's
						// category.
						if(!parentNode.isRoot()) node = parentNode;
												
						try
						{
							// Checks the repository first. UamsNotFoundException leaves obj null,
							// so the confirmation below appears only for names that already exist.
							if(p == 0) obj = (Object)getUser(name);
							else obj = (Object)getRole(name);
						}
						catch(UamsNotFoundException e){}
						
						
						if(obj != null)
						{
							if(JOptionPane.showConfirmDialog(mainPane, "This object already exists at the repository. Create anyway ?",
																		 "Create anyway? ", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
							   return;
						}

						if(p == 0)
						{
							uUser = (UamsUser)m_um.newObject(session, name, userType);

							user_obj = new WUserObject(uUser);
							child = user_obj;
							usersChanged++;
						}
						else
						{
							uRole = (UamsRole)m_um.newObject(session, name, roleType);
							role_obj = new WRoleObject(uRole);
							child = role_obj;
							rolesChanged++;
						}
						
						// The new object is flagged and counted as changed, so it shows as unsaved
						// until saveObject stores it.
						child.setChanged(true);
						childNode = new WMutableTreeNode(child);

						if(childNode != null)
						{
							if(!insertTree(childNode, node))
								msgPane.EventMsg("Object '" + name + "' is already listed");
							else
							{
								msgPane.EventMsg("New object '" + name + "' created");
								// Only role names go into the shared combo box.
								if(p == 1) roleComboBox.addItem(name);
								tree.setSelectionPath(new TreePath(childNode.getPath()));
							}
						
						}
						else msgPane.EventMsg("Creation failed");
						break;

					case 1: // open object
						if(p == -1) 
						{
							msgPane.ErrorMsg("Undefined object type");
							return;
						}
					
						if(!parentNode.isRoot()) node = parentNode;
						
						name = JOptionPane.showInputDialog(mainPane, "Enter object name ", "Open object", JOptionPane.QUESTION_MESSAGE);  
						
						if( name == null ) return;
						name = name.trim();
						
						if(name.compareTo("") == 0)
						{
							msgPane.ErrorMsg("Illegal name");
							return;
						}
						try
						{
							if(p == 0) obj = (Object)getUser(name);
							else obj = (Object)getRole(name);
							
							// getUser and getRole already return the wrapper objects, so obj can
							// be placed in the node directly.
							childNode = new WMutableTreeNode(obj);

							if(childNode != null)
							{
								if(!insertTree(childNode, node))
									msgPane.EventMsg("Object '" + name + "' is already listed");
								else 
								{
									if(p == 1) roleComboBox.addItem(name);
									tree.setSelectionPath(new TreePath(childNode.getPath()));
								}
							}
						}
						catch(UamsNotFoundException e)
						{
							msgPane.EventMsg("Object '" + name + "' was not found at the repository");
						} 
						break;

					case 2: // search objects
					
						if(p == -1) 
						{
							msgPane.ErrorMsg("Undefined object type");
							return;
						}

						// A cancelled dialog throws InterruptedException and ends the command
						// quietly. A null result means the maximum-count input was rejected, and
						// the loop below is skipped.
						ObjectFilterFinder f = new ObjectFilterFinder();
						UamsEnumeration enumeration = null;
						
						try{
							enumeration = f.OpenWithFilter(p);
						}catch(InterruptedException e){
							return;
						}

						if(enumeration == null) msgPane.EventMsg("No objects found");
							
						int counter = 0;
						
						DefaultMutableTreeNode category = (DefaultMutableTreeNode)((DefaultMutableTreeNode)model.getRoot()).getChildAt(p);
						
						// Each result is wrapped and inserted in sorted order. Names already
						// listed are reported and skipped. counter counts every result, including
						// the skipped ones.
						while ((enumeration != null) && enumeration.hasMore())
						{
							counter ++;
							if(p==0)	object = new WUserObject((UamsUser)enumeration.next());
                            else object = new WRoleObject((UamsRole)enumeration.next());
							childNode = new WMutableTreeNode(object);
						
							if(childNode != null)
							{
								if(!insertTree(childNode, category))
									msgPane.EventMsg("Node '" + childNode.toString() + "' is already listed", true);
								else
								{
									if(p == 1) roleComboBox.addItem(object.getObject().getName());
								}
							}
							else msgPane.ErrorMsg("New node creation failed", true);
						} 
						// Scrolls to the last node handled in the loop. childNode is still null
						// when the search returned nothing.
						if(childNode != null)
							tree.scrollPathToVisible(new TreePath(childNode.getPath()));
						paneUpdate();
						msgPane.EventMsg(counter + " objects found", true);
						break;
					case 3: // delete
						
						// With the root selected there is nothing to delete.
						if(node.isRoot())
						{
							msgPane.ErrorMsg("No object or type chosen");
							return;
						}
						int res = JOptionPane.YES_OPTION;
						
						// A selected category means every object under it will be deleted, so the
						// prompt wording changes.
						if(( parentNode != null)&&(parentNode.isRoot()))
						{
							String typeSelected;
							if(p == 0) typeSelected = "user";
							else typeSelected = "role";
							res = JOptionPane.showConfirmDialog(mainPane, "Are you sure you want to delete " + typeSelected +" objects? ", "Delete objects", JOptionPane.YES_NO_OPTION);  
						}
						else res = JOptionPane.showConfirmDialog(mainPane, "Are you sure you want to delete the selected object? ", "Delete object", JOptionPane.YES_NO_OPTION);  
						
						if( res != JOptionPane.YES_OPTION ) return;
						
						// A single object is removed from the tree only after deleteObject
						// succeeds. Refusing to delete the logged-in administrator keeps the node.
						if(leaf)
						{
							parentNode = (DefaultMutableTreeNode)node.getParent();
							object = (WUamsObject)node.getUserObject();
							UamsObject uamsObj = object.getObject();
							
							if(!deleteObject(uamsObj)) return;
							model.removeNodeFromParent(node);
							tree.setSelectionPath(new TreePath(parentNode.getPath()));
							if(p == 1) roleComboBox.removeItem(uamsObj.getName());
						}
						else
						{
							// Removing a child shifts the next one into index ch, so ch advances
							// only past objects that deleteObject refused. For children A, admin,
							// B: A is removed at 0, admin is kept and ch becomes 1, B is removed
							// at 1, and the loop ends with one child left.
							int ch = 0;
							DefaultMutableTreeNode objNode = node;
							while(objNode.getChildCount() > ch)
							{
								parentNode = objNode;
								childNode = (WMutableTreeNode)objNode.getChildAt(ch);
								object = (WUamsObject)childNode.getUserObject();
								UamsObject uamsObj = object.getObject();
								if(deleteObject(uamsObj))
								{
									model.removeNodeFromParent(childNode);
									if(p == 1) roleComboBox.removeItem(uamsObj.getName());
								}
								else
								{
									// skip the object that could not be deleted
									ch++;
								}
							}
							tree.setSelectionPath(new TreePath(objNode.getPath()));
						}

					break;

					case 4:{ // close
						
						if(node.isRoot())
						{
							msgPane.ErrorMsg("No object or type chosen");
							return;
						}

						boolean changed = true;
						int r = JOptionPane.YES_OPTION;

						// For a single object, changed comes from its flag; for a category, from
						// that category's counter.
						if(leaf)
						{
							object = (WUamsObject)node.getUserObject();
							changed = object.getChanged();
						}
						else
						{
							if(p == 0)
								changed = (usersChanged > 0) ? true : false;
							else
								changed = (rolesChanged > 0) ? true : false;
						}

						if(changed)
						{
							r = JOptionPane.showConfirmDialog(mainPane, "Do you want to save the changes performed on object/s?", "Close object/s ", JOptionPane.YES_NO_CANCEL_OPTION);  
							// Cancel or closing the dialog ends the command. Yes saves before
							// removal and No removes without saving. With nothing changed, r stays
							// YES, so the objects are still saved.
							if((r != JOptionPane.YES_OPTION)&&(r != JOptionPane.NO_OPTION)) return;
						}

						if(leaf)
						{
							parentNode = (DefaultMutableTreeNode)node.getParent();
							object = (WUamsObject)node.getUserObject();
							if(r == JOptionPane.YES_OPTION) saveObject(object);
							model.removeNodeFromParent(node);
						}	
						else
						{
							parentNode = node;
							// Always takes the first child, because each removal moves the
							// remaining children up.
							while(parentNode.getChildCount() > 0)
							{
								childNode = (WMutableTreeNode)parentNode.getFirstChild();
								object = (WUamsObject)childNode.getUserObject();
								if(r == JOptionPane.YES_OPTION) saveObject(object);
								model.removeNodeFromParent(childNode);
							}
						}
						tree.setSelectionPath(new TreePath(parentNode.getPath()));
					}	
					break;

					case 5: // close all
						closeAllObjects();	
						tree.setSelectionPath(new TreePath(root.getPath()));
						break;

					case 6: // save
					
						if(node.isRoot())
						{
							msgPane.ErrorMsg("No object or type chosen");
							return;
						}

						// A single object is saved and redrawn. A category has every child saved
						// and its counter reset.
						if(leaf)
						{
							object = (WUamsObject)node.getUserObject();
							saveObject(object);
							model.nodeChanged(node);
						}
						else
						{
							for(Enumeration e = node.children(); e.hasMoreElements();)
							{
								childNode = (WMutableTreeNode)e.nextElement();
								saveObject((WUamsObject)childNode.getUserObject());
								model.nodeChanged(childNode);
							}
							// saveObject has already lowered the counter for each changed child;
							// this sets it to exactly zero.
							if(p == 0) usersChanged = 0;
							else rolesChanged = 0;
						}
						paneUpdate();
						break;

					case 7: // save all
					
						saveAllObjects();
						paneUpdate();
						break;

					case 8: // go to object
						if(p == -1) 
						{
							msgPane.ErrorMsg("Undefined object type");
							return;
						}

						name =  JOptionPane.showInputDialog(mainPane, "Enter object name ", "Go to object", JOptionPane.QUESTION_MESSAGE);  

						if( name == null ) return;
						name = name.trim();
						if(name.compareTo("") == 0)
						{
							msgPane.ErrorMsg("Illegal name");
							return;
						}
						
						// Compares the name with each child's display text, ignoring case. i
						// reaches count only when the loop finishes without a match.
						category = (DefaultMutableTreeNode)root.getChildAt(p);
						int count = category.getChildCount();
						for(i = 0; i < count; i++)
						{
							childNode = (WMutableTreeNode)category.getChildAt(i);

							if(name.equalsIgnoreCase(childNode.toString()))
							{
								tree.setSelectionPath(new TreePath(childNode.getPath()));
								break;								
							}
						}
						if(i == count) msgPane.EventMsg("Object '" + name + "' is not listed");
						break;

					
					// exit only asks about unsaved changes and may save them; this handler does
					// nothing after that. Ids without a case, such as 9, do nothing.
					case 10: // exit
						exit();
						break;							

					default:
						break;
				}
			}
			else
			{
				if(type == 1) msgPane.ErrorMsg(param);
				
			}
			
		} catch (Exception ex) 
		{
			msgPane.ErrorMsg(ex.getMessage());
		}
		// Reached only when the command did not return early.
		tree.requestFocus();
	}

	/**
	 * Callers treat UamsNotFoundException from this lookup as meaning the object does not exist.
	 */
	WUserObject getUser(String name) throws Exception{
		
		UamsUser object = null;
		object = (UamsUser)m_um.getObject(session, name, userType);
		return new WUserObject(object);
	}

	WRoleObject getRole(String name) throws Exception{
		
		UamsRole object = null;
		object = (UamsRole)m_um.getObject(session, name, roleType);
		return new WRoleObject(object);
	}

	/**
	 * Returns false after showing an error dialog when the object is a user named like login_user,
	 * ignoring case, so the caller keeps the node. UamsNotFoundException from the removal is
	 * ignored, so an object missing from the repository still counts as deleted.
	 */
	boolean deleteObject(UamsObject uamsObj) throws Exception
	{
		if((uamsObj.getName().equalsIgnoreCase(login_user)) && (uamsObj instanceof UamsUser))
		{
			JOptionPane.showMessageDialog(mainPane,"Can not delete current administrator","Error Message",
			JOptionPane.ERROR_MESSAGE);	 
			return false;
		}

		try
		{
			if(uamsObj instanceof UamsUser) m_um.removeObject(session, uamsObj.getName(), userType);
			else m_um.removeObject(session, uamsObj.getName(), roleType);
		}
		
		catch(UamsNotFoundException e){}
		return true;
	}

	/**
	 * Tries to add the object. If the repository reports a duplicate, it updates the stored entry
	 * instead. A changed object named like the logged-in administrator needs confirmation;
	 * answering No returns before the flag and counter are touched, so the object stays unsaved.
	 */
	void saveObject(WUamsObject object) throws RemoteException, UamsException
	{
		UamsObject uams = object.getObject();
		try
		{
			if(uams instanceof UamsUser ) m_um.addObject(session, uams, userType);
			else m_um.addObject(session, uams, roleType);
		}

		catch(UamsDuplicationException e)
		{
			if((uams.getName().equalsIgnoreCase(login_user))&&(object.getChanged()))
			{
				if(JOptionPane.showConfirmDialog(mainPane, "Attempt to change current administrator. Save anyway? ", "Save current administrator ", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
				   return;
			}
			if(uams instanceof UamsUser) m_um.setObject(session, uams, userType);
			else m_um.setObject(session, uams, roleType);
		}
		
		// Decremented only for objects marked changed, so the counter matches the unsaved objects.
		if(object.getChanged())
		{
			if(uams instanceof UamsUser) usersChanged--;
			else rolesChanged--;
		}
		object.setChanged(false);
		msgPane.EventMsg("Object/s saved");
	}
	
	/**
	 * Saves and redraws every object under every category, then sets both counters to zero. An
	 * exception from one save stops the loop before the reset, so the counters keep their values.
	 */
	void saveAllObjects() throws Exception
	{
		DefaultTreeModel model =  (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode top = (DefaultMutableTreeNode)model.getRoot();
		
		for(Enumeration e1 = top.children();e1.hasMoreElements();)
		{
			for(Enumeration e2 = ((DefaultMutableTreeNode)e1.nextElement()).children();e2.hasMoreElements();)
				{
					WMutableTreeNode child = (WMutableTreeNode)e2.nextElement();
					saveObject((WUamsObject)child.getUserObject());
					model.nodeChanged(child);
				}
		}
		usersChanged = 0;
		rolesChanged = 0;
	}
		
	void closeAllObjects() throws Exception
	{
		
		DefaultTreeModel model =  (DefaultTreeModel)tree.getModel();
		DefaultMutableTreeNode top = (DefaultMutableTreeNode)model.getRoot();

		// r stays YES when nothing is counted as changed, so every listed object is still saved
		// before removal. Cancel or closing the dialog aborts, and only Yes saves.
		int r = JOptionPane.YES_OPTION;
		if((usersChanged > 0)||(rolesChanged > 0)) r = JOptionPane.showConfirmDialog(mainPane, "Do you want to save the changes before closing all objects?", "Close all object ", JOptionPane.YES_NO_CANCEL_OPTION);  
		if((r != JOptionPane.YES_OPTION)&&(r != JOptionPane.NO_OPTION)) return;
		
		// Each category is emptied by removing its first child again and again, since each removal
		// moves the rest up.
		for(int m = 0;m < top.getChildCount(); m++)
		{
			DefaultMutableTreeNode category = (DefaultMutableTreeNode)top.getChildAt(m);
			while(category.getChildCount() > 0)
			{
				WMutableTreeNode child = (WMutableTreeNode)category.getFirstChild();
				if(r == JOptionPane.YES_OPTION) saveObject((WUamsObject)child.getUserObject());
				model.removeNodeFromParent(child);
			}
		}
		tree.setSelectionPath(new TreePath(top.getPath()));
	}
	
	/**
	 * Asks only when a counter is positive. Cancel returns, Yes saves everything and No does
	 * nothing more. Closing the dialog gives neither Cancel nor Yes, so nothing is saved.
	 */
	void exit() throws Exception
	{
		if((usersChanged > 0)||(rolesChanged > 0))
		{
			int result = JOptionPane.showConfirmDialog(mainPane, "Do you want to save the changes before the exit?", "Exit ", JOptionPane.YES_NO_CANCEL_OPTION);  
			if(result  == JOptionPane.CANCEL_OPTION) return;
		
			if(result  == JOptionPane.YES_OPTION) saveAllObjects();
		}	
	}

	/**
	 * Keeps children sorted by trimmed display text. It finds the first child whose text compares
	 * greater than or equal to the new text, using case-sensitive compareTo, and returns false if
	 * that child equals the new text ignoring case; otherwise it inserts there through the model.
	 * Example: for children anna and carl, bob stops at j 1 and is inserted between them.
	 */
	boolean insertTree(DefaultMutableTreeNode thisNode, DefaultMutableTreeNode parent)
	{
		int j;
		if((parent == null)||(thisNode == null)) return false;
		
		DefaultTreeModel model =  (DefaultTreeModel)tree.getModel();
		
		int count = parent.getChildCount();
		String parentObj   = null;
		String newObj = thisNode.toString().trim();
		
		for(j = 0; j < count; j++)
		{
			parentObj = parent.getChildAt(j).toString().trim();
			if(newObj.compareTo(parentObj) <= 0) break;
		}
	
		if(j < count)
		{
			parentObj = parent.getChildAt(j).toString().trim();
			if(newObj.equalsIgnoreCase(parentObj)) return false;	
		}

		model.insertNodeInto(thisNode, parent, j);
		return true;
	}

	// Enables or disables the menu items; item ids are those handled in receiveMsg
	void paneUpdate()
	{
		
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();

		DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();

		boolean some_changed = false;

		// With no selection the menu states are left unchanged.
		if(node == null)return;
		
		// Item 7, save all, follows the counters. Item 5, close all, is enabled when either
		// category has children.
		if((usersChanged <= 0)&&(rolesChanged <= 0))
			sendMsg(2, 7, "DISABLE");
		else sendMsg(2, 7, "ENABLE");
		
		if((root.getChildAt(0).getChildCount() > 0)||(root.getChildAt(1).getChildCount() > 0))
			sendMsg(2, 5, "ENABLE");
		else sendMsg(2, 5, "DISABLE");

		// With the root selected, all commands that need a type or an object are disabled.
		if(node.isRoot())
		{
			sendMsg(2, 0, "DISABLE");
			sendMsg(2, 1, "DISABLE");
			sendMsg(2, 2, "DISABLE");
			sendMsg(2, 6, "DISABLE");
			sendMsg(2, 4, "DISABLE");
			sendMsg(2, 3, "DISABLE");
			sendMsg(2, 8, "DISABLE");
		}
		else
		{
			sendMsg(2, 0, "ENABLE");
			sendMsg(2, 1, "ENABLE");
			sendMsg(2, 2, "ENABLE");
			sendMsg(2, 8, "ENABLE");
			
			// Object node: save is enabled only when the object is changed; close and delete are
			// always enabled.
			if(node instanceof WMutableTreeNode)
			{
				if(((WUamsObject)(node.getUserObject())).getChanged())
					sendMsg(2, 6, "ENABLE");
				else sendMsg(2, 6, "DISABLE");
					
				sendMsg(2, 4, "ENABLE");
				sendMsg(2, 3, "ENABLE");
				
			}
			else
			{

				// A category is identified by its label: Users uses usersChanged and any other
				// label uses rolesChanged. Close and delete need at least one child.
				if ( node.toString().equalsIgnoreCase("Users") )
					some_changed = ( usersChanged > 0 ) ? true : false;
					else 
						some_changed = ( rolesChanged > 0) ? true : false;
					if (some_changed)
						sendMsg(2, 6, "ENABLE");
					else
						sendMsg(2, 6, "DISABLE");
						 
				if(node.getChildCount() > 0)
				{
					sendMsg(2, 4, "ENABLE");
					sendMsg(2, 3, "ENABLE");
				}
				else
				{
					sendMsg(2, 4, "DISABLE");
					sendMsg(2, 3, "DISABLE");
				}
			}
		}
	}

	/**
	 * Draws object nodes with a saved or unsaved icon and tooltip, chosen by the changed flag.
	 * Icons come from system class path resources; a missing resource leaves that icon null.
	 */
	class WTreeCellRenderer extends DefaultTreeCellRenderer {

		ImageIcon userSavedIcon = null;
		ImageIcon userUnSavedIcon = null;
		ImageIcon roleSavedIcon = null;
		ImageIcon roleUnSavedIcon = null;

		public WTreeCellRenderer() 
		{
			ClassLoader cl = this.getClass().getClassLoader();
			URL url1 = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/user_2.jpg");
			if (null != url1)
				userSavedIcon = new ImageIcon(url1);
			cl = this.getClass().getClassLoader();
			URL url2 = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/user_1.jpg");
			if (null != url2)
				userUnSavedIcon = new ImageIcon(url2);
			cl = this.getClass().getClassLoader();
			URL url3 = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/role_2.jpg");
			if (null != url3)
				roleSavedIcon = new ImageIcon(url3);
			cl = this.getClass().getClassLoader();
			URL url4 = ClassLoader.getSystemResource("mellano/uamsimpl/client/ejb/admin/res/role_1.jpg");
			if (null != url4)
				roleUnSavedIcon = new ImageIcon(url4);
		}

		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) 
		{

			super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
			
			// 0 means an object under Users and 1 an object under Roles. Any other node keeps the
			// default look with no tooltip.
			switch(isWUamsObject(value)){
				
				case 0:
					if(((WUamsObject)((WMutableTreeNode)value).getUserObject()).getChanged())
					{
						setIcon(userUnSavedIcon);
						setToolTipText("Not saved ");
					}
					else
					{
						setIcon(userSavedIcon);
						setToolTipText("Saved ");
					}
					break;
				case 1:
					if(((WUamsObject)((WMutableTreeNode)value).getUserObject()).getChanged())
					{
						setIcon(roleUnSavedIcon);
						setToolTipText("Not saved ");
					}
					else
					{
						setIcon(roleSavedIcon);
						setToolTipText("Saved ");
					}
					break;
				default:
					setToolTipText(null);
			}
			return this;
		}

		/**
		 * Returns the index of the node's category under the root: 0 for Users and 1 for Roles.
		 * Returns -1 for nodes that are not objects, and for object nodes with no parent or placed
		 * directly under the root.
		 */
		protected int isWUamsObject(Object value) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
			if (!(node instanceof WMutableTreeNode)) return -1;

			DefaultMutableTreeNode parent = (DefaultMutableTreeNode)node.getParent();
			if ((parent == null)||(parent.isRoot())) return -1;
			
			DefaultMutableTreeNode gparent = (DefaultMutableTreeNode)parent.getParent();
			if(gparent == null)return -1;
			
			return (gparent.getIndex(parent));
		}
	}

	class PopupListener extends MouseAdapter {
		/**
		 * Popup handling runs on both press and release, because platforms differ in which mouse
		 * event isPopupTrigger reports.
		 */
		public void mousePressed(MouseEvent e) {
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e) {
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e) {
			boolean is_changed = false;
			if (e.isPopupTrigger()) {
				TreePath path = tree.getPathForLocation(e.getX(), e.getY());
				if(path == null) return;
				// The clicked node is selected first, so commands chosen from the popup act on it.
				tree.setSelectionPath(path);
				
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) (path.getLastPathComponent());
			
				if(node.isRoot())  return;
				
				if(node instanceof WMutableTreeNode)
				{
					is_changed = ((WUamsObject)(node.getUserObject())).getChanged();
					popup.showObjectPopupMenu(e.getComponent(), e.getX(), e.getY(), is_changed);
				}
				else
				{	
					// The category is identified by its label, as in paneUpdate. The last argument
					// tells the menu whether the category has any children.
					if (node.toString().equalsIgnoreCase("Users"))
						is_changed = ( usersChanged > 0 ) ? true : false;
					else 
						is_changed = ( rolesChanged > 0 ) ? true : false;

					popup.showTypePopupMenu(e.getComponent(), e.getX(), e.getY(), is_changed, (node.getChildCount() > 0));
				}
			}
		}
	}
	
	class ObjectFilterFinder
	{
		JTextField filter = null;
		JTextField maxNum = null;
		int maxObj = 0;
    
    	/**
    	 * Shows a dialog with a filter preset for the type and a maximum count preset to 10.
    	 * Cancel throws InterruptedException. A non-numeric or non-positive maximum shows an error
    	 * and returns null. Otherwise it queries the data manager with the filter text, the limit
    	 * and the type id: 0 for users, any other value for roles.
    	 */
    	UamsEnumeration OpenWithFilter(int type) throws Exception, InterruptedException
    	{
    	
			String textFilter = null;

			textFilter = "Enter UAMS search filter"; 
			String def = (type == 0) ? "(user=*)" : "(role=*)";

			JTextField filter = new JTextField(def);
			filter.selectAll();

			String textNum  = "Enter maximum number of objects";
			JTextField maxNum = new JTextField("10");

			Object[] array = { textFilter, filter, textNum, maxNum};
	 
        	if(WInputDialog.showOptionDialog("Search objects", m_frame, mainPane, array, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
            	throw new InterruptedException();
        
        	try
        	{
        		// The text is trimmed before parsing, so surrounding spaces are accepted.
        		maxObj = Integer.parseInt(maxNum.getText().trim());
        	}
        	catch(NumberFormatException e)
        	{
        		msgPane.ErrorMsg("NumberFormatException while parsing integer");
        		return null;
        	}
        
        	if(maxObj <= 0)
        	{
        		msgPane.ErrorMsg("Illegal maximum objects number");
        		return null;
        	}

			UamsEnumeration enumeration;
			if(type == 0)
				enumeration = m_um.getObjects(session, filter.getText(), maxObj, userType);
			else
				enumeration = m_um.getObjects(session, filter.getText(), maxObj, roleType);

        	return enumeration;
        }
    }
}
