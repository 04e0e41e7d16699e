/*
 * Builds a three-tab Swing editor for one event element of a DOM log description and writes every
 * edit straight back into that element. loadNode stores the element in the shared m_node field,
 * then each tab rebuilds its view from it. The General tab reads the name, severity and facility
 * attributes. The Attributes tab wraps the element's first child in a NodeListModel, and the
 * Messages tab wraps its last child in a table model. Combo changes, add and delete actions and
 * message cell edits all modify the DOM in place and then call fireStateChanged, so loadNode must
 * run before any of these handlers fire.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uams.log.UamsLog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class represents event panel. Event panel includes several panels that
 * represent data about required event that needs to be modified. These panels
 * include general information, attributes and messages panels.
 */
public class EventPanel extends ChangeListenerList {

	/**
	 * Outer container returned by getPanel, also used to centre the add dialogs.
	 */
	JPanel mainPanel;

	/**
	 * Event element being edited, shared by all three tabs and their handlers; null until the
	 * first loadNode.
	 */
	Node m_node;

	/**
	 * Supplies the attribute names offered by the Add dialog and creates the new elements and text
	 * nodes that get inserted.
	 */
	LogContent.NodeProvider m_NodeProvider;

	/**
	 * Owner frame for the duplicate-locale error message.
	 */
	Frame m_parent;

	/**
	 * Choices for the severity combo; the chosen string is stored verbatim in the element's
	 * severity attribute.
	 */
	public final String[] severity = UamsLog.getSeverityNames();

	public final String[] facility = UamsLog.getFacilityNames();

	private GeneralPanel m_GeneralPanel;

	private AttrPanel m_AttrPanel;

	private MsgPanel m_MsgPanel;

	public EventPanel(LogContent.NodeProvider nodeProvider, Frame parent,
			FocusListener focusListener, ActionListener actionListener) {

		m_NodeProvider = nodeProvider;
		m_parent = parent;
		mainPanel = new JPanel();
		JPanel blankPanel = new JPanel(new BorderLayout(10, 10));
		blankPanel.setBorder(BorderFactory.createTitledBorder("Event"));

		JTabbedPane tabbedPane = new JTabbedPane();
		final Icon icon = null;
		m_GeneralPanel = new GeneralPanel(focusListener, actionListener);
		tabbedPane.addTab("General", icon, m_GeneralPanel, "General info ");
		tabbedPane.setSelectedIndex(0);
		m_AttrPanel = new AttrPanel();
		tabbedPane.addTab("Attributes", icon, m_AttrPanel, "Event attributes ");
		m_MsgPanel = new MsgPanel();
		tabbedPane.addTab("Messages", icon, m_MsgPanel, "Event messages ");

		JPanel tabbedPanePanel = new JPanel(new BorderLayout(10, 10));
		tabbedPanePanel.add(tabbedPane, BorderLayout.CENTER);
		tabbedPanePanel
				.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		blankPanel.add(tabbedPanePanel, BorderLayout.CENTER);
		mainPanel = new JPanel(new BorderLayout(10, 10));
		mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(blankPanel, BorderLayout.CENTER);
	}

	public JPanel getPanel() {
		return mainPanel;
	}

	/**
	 * m_node must be assigned before the tab loads, because each tab reads it; there is no null
	 * check, so the node needs name, severity and facility attributes and at least one child.
	 */
	public void loadNode(Node node) {
		m_node = node;
		m_GeneralPanel.loadNode();
		m_AttrPanel.loadNode();
		m_MsgPanel.loadNode();
		mainPanel.revalidate();
	}

	public void reset() {
		m_GeneralPanel.reset();
		m_AttrPanel.reset();
		m_MsgPanel.reset();
	}

	/**
	 * The name field's listeners come from the caller, so name edits are handled outside this
	 * class, while the combos write to the DOM themselves.
	 */
	class GeneralPanel extends JPanel {

		private JTextField nameField;

		private JComboBox severityComboBox;

		private JComboBox facilityComboBox;

		/**
		 * Value of the name attribute as last loaded.
		 */
		private String eventName;

		GeneralPanel(FocusListener focusListener, ActionListener actionListener) {

			final JPanel panel = new JPanel();
			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.fill = GridBagConstraints.HORIZONTAL;
			panel.setLayout(gbl);

			//
			// Event Name
			JLabel label = new JLabel("Name", JLabel.LEFT);
			label.setPreferredSize(new Dimension(100, 20));
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbl.setConstraints(label, gbc);
			panel.add(label);
			nameField = new JTextField();
			nameField.setEditable(true);

			nameField.addFocusListener(focusListener);
			nameField.addActionListener(actionListener);

			nameField.setPreferredSize(new Dimension(200, 20));
			gbc.gridx = 1;
			gbc.gridy = 0;
			gbc.insets = new Insets(0, 12, 0, 0);
			gbl.setConstraints(nameField, gbc);
			panel.add(nameField);

			//
			// Severity
			label = new JLabel("Severity", JLabel.LEFT);
			gbc.gridx = 0;
			gbc.gridy = 1;
			gbc.insets = new Insets(12, 0, 0, 0);
			gbl.setConstraints(label, gbc);
			panel.add(label);

			severityComboBox = new JComboBox(severity);

			severityComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {

					// Updates the existing severity attribute and never creates one, so loadNode
					// must have run and the element must already carry that attribute.
					String value = (String) severityComboBox.getSelectedItem();
					m_node.getAttributes().getNamedItem("severity").setNodeValue(value);
					fireStateChanged();
				}
			});

			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.insets = new Insets(12, 12, 0, 0);
			gbl.setConstraints(severityComboBox, gbc);
			panel.add(severityComboBox);

			//
			// Facility
			label = new JLabel("Facility", JLabel.LEFT);
			gbc.gridx = 0;
			gbc.gridy = 2;
			gbc.insets = new Insets(12, 0, 0, 0);
			gbl.setConstraints(label, gbc);
			panel.add(label);

			facilityComboBox = new JComboBox(facility);

			facilityComboBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {

					// Same write-back as severity, targeting the facility attribute.
					String value = (String)facilityComboBox.getSelectedItem();
					m_node.getAttributes().getNamedItem("facility").setNodeValue(value);
					fireStateChanged();
				}
			});

			gbc.gridx = 1;
			gbc.gridy = 2;
			gbc.insets = new Insets(12, 12, 0, 0);
			gbl.setConstraints(facilityComboBox, gbc);
			panel.add(facilityComboBox);

			JPanel northPanel = new JPanel(new BorderLayout(10, 10));
			northPanel
					.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			northPanel.add(panel, BorderLayout.NORTH);

			this.setLayout(new BorderLayout(10, 10));
			this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			// WEST together with the NORTH slot of northPanel keeps the grid at its preferred size
			// in the top-left corner instead of stretching it.
			this.add(northPanel, BorderLayout.WEST);
		}

		void loadNode() {
			NamedNodeMap nnm = m_node.getAttributes();
			//
			// Event Name
			Node nameItem = nnm.getNamedItem("name");
			eventName = nameItem.getNodeValue();
			nameField.setText(eventName);
			//
			// Severity
			Node severityItem = nnm.getNamedItem("severity");
			// An uneditable JComboBox ignores a value that is not in its list, so an unknown
			// severity leaves the previous selection showing.
			severityComboBox.setSelectedItem(severityItem.getNodeValue());
			//
			// Facility
			Node facilityItem = nnm.getNamedItem("facility");
			facilityComboBox.setSelectedItem(facilityItem.getNodeValue());
		}

		void reset() {
		}
	};

	/**
	 * Lists the attribute entries held under the event's first child; entries are matched by name,
	 * and NodeListModel.contains returns -1 when a name is absent.
	 */
	class AttrPanel extends JPanel {

		private JList attrList;

		private NodeListModel attrModel;

		AttrPanel() {

			attrList = new JList();
			attrList.setVisibleRowCount(6);
			JScrollPane scrollPane = new JScrollPane(attrList);
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel buttonsPanel = new JPanel(new GridLayout(1, 0, 12, 12));

			JButton button = new JButton("Add");

			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {

					// The candidates are cast to Node below, so the provider's list must hold Node
					// objects.
					JList addAttrList = new JList(m_NodeProvider.getAttrList());
					addAttrList
							.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					addAttrList.setVisibleRowCount(4);
					JScrollPane jsp = new JScrollPane(addAttrList);

					Object[] messages = {
							"Choose attribute to add",
							jsp
					};

					int option = InputDialog
							.showOptionDialog("Add attribute", null,
									mainPanel, messages, JOptionPane.PLAIN_MESSAGE,
									JOptionPane.OK_CANCEL_OPTION);

					// 0 is JOptionPane.OK_OPTION; closing the window or pressing Cancel adds
					// nothing.
					if (option == 0) {

						Object[] objs = addAttrList.getSelectedValues();
						for (int i = 0; i < objs.length; i++) {

							String name = ((Node) objs[i]).toString();
							// Names already in the model are skipped, so choosing an existing
							// attribute does not create a second entry.
							if (attrModel.contains(name, true) == -1) {

								// Each new entry is an attr element whose only content is a name
								// attribute.
								Element newElement = 
										m_NodeProvider.getNewElem("attr");

								newElement.setAttribute("name", name);
								attrModel.add(newElement);
							} // if(attrModel.contains...
						} // for (int i = 0...
						// Listeners are notified once per confirmed dialog, even when every chosen
						// name was already present.
						fireStateChanged();
					} // if (option == 0)
				}
			});

			JButton buttonDel = new JButton("Delete");

			buttonDel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {

					Object[] objs = attrList.getSelectedValues();
					boolean notify = false;
					for (int i = 0; i < objs.length; i++) {

						// The selected entry is looked up again by name to get the index the model
						// removes.
						int index = attrModel.contains(
								((Node) objs[i]).toString(), true);

						// If remove throws ArrayIndexOutOfBoundsException, that entry is skipped
						// and does not count toward notify.
						try {

							attrModel.remove(index);
							notify = true;
						} catch (ArrayIndexOutOfBoundsException outOfBound) {
						}
					}
					// Listeners hear about a delete only when at least one removal succeeded.
					if (notify) {
						fireStateChanged();
					}
				}
			});

			buttonsPanel.add(button);
			buttonsPanel.add(buttonDel);
			panel.add(buttonsPanel, BorderLayout.EAST);

			this.setLayout(new BorderLayout(10, 10));
			this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.add(scrollPane, BorderLayout.CENTER);
			this.add(panel, BorderLayout.SOUTH);
		}

		void loadNode() {
			Node attrNode = m_node.getFirstChild();
			// A fresh model is built on every load, so nothing from the previously shown event
			// carries over.
			attrModel = new NodeListModel(attrNode);
			attrList.setModel(attrModel);
			attrList.revalidate();
		}

		void reset() {
		}
	}

	/**
	 * Edits the message elements under the event's last child, one row per message, with its
	 * locale and text.
	 */
	class MsgPanel extends JPanel {

		/**
		 * Index chosen in the previous Add dialog, preselected next time; 0 is the "default"
		 * entry.
		 */
		private int lastLocale;

		private JTable msgTable;

		private MsgNodeTableModel tableModel;

		MsgPanel() {

			lastLocale = 0;
			msgTable = new JTable();
			msgTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			msgTable.setPreferredScrollableViewportSize(new Dimension(240, 10));
			JScrollPane scrollPane = new JScrollPane(msgTable);
			JPanel panel = new JPanel(new FlowLayout(FlowLayout.CENTER));
			JPanel buttonsPanel = new JPanel(new GridLayout(1, 0, 12, 12));

			JButton button = new JButton("Add");

			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {

					Object[] locales = LocaleProvider.listKeys();
					// The list holds "default" at index 0 and then every provider key shifted by
					// one; three keys give four entries, key i at index i+1. The keys must be
					// Strings, or arraycopy into String[] throws ArrayStoreException.
					String[] values = new String[locales.length + 1];
					values[0] = new String("default");
					System.arraycopy(locales, 0, values, 1, locales.length);
					JList addLocaleList = new JList(values);
					addLocaleList.setVisibleRowCount(8);
					addLocaleList.setFixedCellHeight(14);
					addLocaleList.setSelectedIndex(lastLocale);

					JScrollPane jspLocale = new JScrollPane(addLocaleList);
					JTextField addMessage = new JTextField();
					addMessage.setColumns(40);
					new JScrollPane(addMessage);

					Object[] messages = {
							"Choose language",
							jspLocale,
							"Enter message",
							addMessage
					};

					// Pressing Enter in the message field also returns OK_OPTION, so Enter
					// confirms the dialog.
					int option = InputDialog
							.showOptionDialog("Add message", null, mainPanel,
									messages, JOptionPane.PLAIN_MESSAGE,
									JOptionPane.OK_CANCEL_OPTION);

					if (option == 0) {

						String locale = (String) addLocaleList.getSelectedValue();
						String message = addMessage.getText().trim();
						// With no locale selected, the dialog closes without changing anything.
						if (locale == null) {
							return;
						}
						if (message == null) {
							message = "";
						}
						// "default" is stored as is; any other key is split by keyValues, and its
						// first two tokens form the locale name, so every key must yield at least
						// two tokens.
						String name = "default";
						if (!locale.equals(name)) {
							String tokens[] = LocaleProvider.keyValues(locale);
							name = LocaleProvider.getLocaleName(tokens[0],
									tokens[1]);
						}
						// Remembered before the duplicate check, so even a rejected choice is
						// preselected next time.
						lastLocale = addLocaleList.getSelectedIndex();
						
						// Each locale may appear only once, so a duplicate is reported and nothing
						// is inserted.
						if (tableModel.contains(name)) {
							JOptionPane.showMessageDialog(m_parent,
									"This locale already exits", "Error",
									JOptionPane.ERROR_MESSAGE);
							return;
						}
						// Builds a message element with a locale attribute and a text child, which
						// can be empty; setValueAt later depends on that child.
						Element element = 
								m_NodeProvider.getNewElem("message");

						element.setAttribute("locale", name);

						Node messageTextNode = m_NodeProvider.getNewText(message);
						element.appendChild(messageTextNode);					

						tableModel.insertRow(element);
						fireStateChanged();
					} // if (option...
				}
			});
			
			JButton buttonDel = new JButton("Delete");

			buttonDel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// deleteRow ignores -1, which is what getSelectedRow returns with no
					// selection, but listeners are still notified.
					tableModel.deleteRow(msgTable.getSelectedRow());
					fireStateChanged();
				}
			});

			buttonsPanel.add(button);
			buttonsPanel.add(buttonDel);
			panel.add(buttonsPanel, BorderLayout.EAST);

			this.setLayout(new BorderLayout(10, 10));
			this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
			this.add(scrollPane, BorderLayout.CENTER);
			this.add(panel, BorderLayout.SOUTH);
		}

		void loadNode() {

			// Column sizing must follow setModel, because setting a model rebuilds the table's
			// columns and drops earlier widths.
			tableModel = new MsgNodeTableModel(m_node.getLastChild());
			msgTable.setModel(tableModel);
			TableColumn column = msgTable.getColumnModel().getColumn(0);
			column.setPreferredWidth(120);
			column.setMaxWidth(150);
			msgTable.revalidate();

		}

		void reset() {
		}

		/**
		 * Reads the DOM on every call and caches no rows; every child of the container is treated
		 * as a message element with a locale attribute. Its m_node is the message container, which
		 * shadows the outer event element.
		 */
		private class MsgNodeTableModel extends AbstractTableModel {

			private Node m_node;

			public MsgNodeTableModel(Node node) {
				m_node = node;
			}

			/**
			 * Only the message text is editable; a row's locale is fixed once it is added.
			 */
			public boolean isCellEditable(int row, int col) {

				if (col == 1) {
					return true;
				}
				return false;
			}

			public int getRowCount() {

				NodeList list = m_node.getChildNodes();
				int rowCount = list.getLength();
				return rowCount;
			}

			public int getColumnCount() {

				int columnCount = 2;
				return columnCount;
			}

			/**
			 * Returns null for a row or column out of range, and an empty string for a message
			 * element with no children.
			 */
			public Object getValueAt(int row, int col) {

				NodeList list = m_node.getChildNodes();
				Object obj = null;
				if ((row >= 0) && (row < list.getLength()) && (col >= 0)
						&& (col < getColumnCount())) {

					Node node = list.item(row);
					if (col == 0) {
						Node idAttrib = node.getAttributes().getNamedItem("locale");
						obj = idAttrib.getNodeValue();
					} else if (node.hasChildNodes()) {
						Node text = node.getFirstChild();
						obj = text.getNodeValue();
					} else {
						obj = new String("");
					}
				}
				return obj;
			}

			/**
			 * Writes into the element's first child, which must exist, then refreshes the cell and
			 * notifies the editor's listeners.
			 */
			public void setValueAt(Object obj, int row, int col) {

				NodeList list = m_node.getChildNodes();
				if ((row >= 0) && (row < list.getLength()) && (col == 1)) {
					Node node = list.item(row);
					Node text = node.getFirstChild();
					String str = (String) obj;
					text.setNodeValue(str);
					fireTableCellUpdated(row, col);
					fireStateChanged();
				}
			}

			/**
			 * Any column other than 0 or 1 gets a null name.
			 */
			public String getColumnName(int col) {

				String name = null;
				switch (col) {
				case 0:
					name = "Locale";
					break;
				case 1:
					name = "Message";
					break;
				}
				return name;
			}

			void insertRow(Node node) {

				// Counted before the append, so it equals the new row's index; with 3 rows the new
				// one is row 3.
				int rowCount = getRowCount();
				m_node.appendChild(node);
				fireTableRowsInserted(rowCount, rowCount);
			}

			/**
			 * A row out of range, such as -1, is ignored and fires no event.
			 */
			void deleteRow(int row) {

				NodeList list = m_node.getChildNodes();
				if ((row >= 0) && (row < list.getLength())) {
					m_node.removeChild(list.item(row));
					fireTableRowsDeleted(row, row);
				}
			}

			/**
			 * Returns the message element at that row, or null when the row is out of range.
			 */
			Object getRow(int row) {

				NodeList list = m_node.getChildNodes();
				if ((row >= 0) && (row < list.getLength())) {
					return list.item(row);
				}
				return null;
			}

			/**
			 * Compares the name exactly against each child's locale attribute, so every child must
			 * have one.
			 */
			boolean contains(String name) {

				NodeList list = m_node.getChildNodes();
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					NamedNodeMap nnm = node.getAttributes();
					Node idAttrib = nnm.getNamedItem("locale");
					String id = idAttrib.getNodeValue();
					if (name.equals(id)) {
						return true;
					}
				}
				return false;
			}

		}
	}
}
