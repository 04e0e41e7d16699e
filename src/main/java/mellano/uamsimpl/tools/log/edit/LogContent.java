/*
 * Shows an XML log bundle as an internal frame that edits the "attribute" and "event" elements
 * under its first "attributes" and "events" nodes. Two single-selection lists sit over
 * NodeListModel instances. Selecting an entry loads its node into the shared AttrPanel or
 * EventPanel and swaps that panel into viewPane, so only one list holds a selection at a time.
 * Add, delete and rename all go through the models. New nodes are created from m_document through
 * NodeProvider. Every edit funnels into objectListener, which marks the frame changed and notifies
 * the listener set by setListener once.
 */
package mellano.uamsimpl.tools.log.edit;

import mellano.uams.log.UamsLog;
import mellano.uamsimpl.tools.log.compiler.EventBundleParser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class LogContent extends JInternalFrame implements InternalMessanger {
	/**
	 * Cap checked only by addAttr() before it asks for a name.
	 */
	static final int MAX_ATTR_NUM = 64;
	private InternalMessanger m_listener = null;
	/**
	 * Used as a multiplier for the initial cascade position of the frame.
	 */
	static int openFrameCount = 0;
	/**
	 * Numbers untitled frames: each frame built without a file bumps it and shows the new value in
	 * its title, e.g. the second untitled frame is "Untitled #2".
	 */
	static int openUntitled = 0;
	static final int xOffset = 20, yOffset = 20;
	Document m_document = null;
	File m_file = null;
	/**
	 * Dirty flag, set once by objectListener; nothing in this class resets it, so
	 * setChangeStatus(false) is needed before another "Change" message can be sent.
	 */
	boolean changed = false;
	Frame m_parent = null;
	private String m_filename = "Untitled";
	private NodeProvider m_NodeProvider;
	private JList attrList;
	private NodeListModel attrModel;
	private JList eventList;
	private NodeListModel eventModel;
	private EventPanel event;
	private AttrPanel attr;
   private ChangeListener objectListener;
   private JPanel viewPane;
	private	JSplitPane splitPane;
	private JSplitPane listsPane;


	/**
	 * A null document is rejected at once. A null file keeps the "Untitled" name and takes the
	 * next untitled number. Each list model is rooted at the first matching element, or at null
	 * when the document has none.
	 */
	public LogContent(Document doc, File file, Frame parent) throws IllegalArgumentException{
		super("Log Content", true, true, true, true);
		if(doc==null) throw new IllegalArgumentException();
		if(file!=null) 
		{
			m_file = file;
			m_filename = file.getName();
		}
		else ++openUntitled;
		m_document = doc;
		m_parent = parent;
		// create contents
		if(m_file==null) setTitle(m_filename+" #"+openUntitled);
		else setTitle(m_filename);
		Node root = m_document.getElementsByTagName("attributes").item(0);
		attrModel = new NodeListModel(root);
		attrList = new JList(attrModel);
		attrList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attrList.addListSelectionListener(new AttrListListener());
		JScrollPane attrScrollPane = new JScrollPane(attrList);
		JPanel attrButtonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel attrButtonsGrid = new JPanel(new GridLayout(1, 0, 12, 12));
		JButton newAttrButton = new JButton("Add");
		newAttrButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					addAttr();
				}
			});
		JButton deleteAttrButton = new JButton("Delete");
		deleteAttrButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					delAttr(null);
				}
			});
		attrButtonsGrid.add(newAttrButton);
		attrButtonsGrid.add(deleteAttrButton);
		attrButtonPane.add(attrButtonsGrid, BorderLayout.EAST);
		JPanel attrWrapPane = new JPanel(new BorderLayout(20, 10));
		attrWrapPane.setBorder(BorderFactory.createTitledBorder("Attributes"));
		attrWrapPane.add(attrScrollPane, BorderLayout.CENTER);
		attrWrapPane.add(attrButtonPane, BorderLayout.SOUTH);
		// create events JList
		root = m_document.getElementsByTagName("events").item(0);
		eventModel = new NodeListModel(root);
		eventList = new JList(eventModel);
		eventList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		eventList.addListSelectionListener(new EventListListener());
		JScrollPane eventScrollPane = new JScrollPane(eventList);
		JPanel eventButtonPane = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel eventButtonsGrid = new JPanel(new GridLayout(1, 0, 12, 12));
		JButton newEventButton = new JButton("Add");
		newEventButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					addEvent();
				}
			});
		JButton deleteEventButton = new JButton("Delete");
		deleteEventButton.addActionListener(new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					delEvent(null);
				}
			});
		eventButtonsGrid.add(newEventButton);
		eventButtonsGrid.add(deleteEventButton);
		eventButtonPane.add(eventButtonsGrid, BorderLayout.EAST);
		JPanel eventWrapPane = new JPanel(new BorderLayout(20, 10));
		eventWrapPane.setBorder(BorderFactory.createTitledBorder("Events"));
		eventWrapPane.add(eventScrollPane, BorderLayout.CENTER);
		eventWrapPane.add(eventButtonPane, BorderLayout.SOUTH);
		m_NodeProvider = new NodeProvider();
		// attr panel
		ActionListener al = new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					Object o = e.getSource();
					if(!(o instanceof JTextField)) return;
					JTextField jtf = (JTextField)o;
					String text = jtf.getText();
					renameAttr(text);
					attrList.grabFocus();
				}
			};
		FocusListener fl = new FocusListener(){
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
					Object o = e.getSource();
					if(!(o instanceof JTextField)) return;
					JTextField jtf = (JTextField)o;
					String text = jtf.getText();
					renameAttr(text);
				}
			};
		attr = new AttrPanel(m_NodeProvider, m_parent, fl, al);
		// event panel
		al = new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				Object o = e.getSource();
				if(!(o instanceof JTextField)) return;
				JTextField jtf = (JTextField)o;
				String text = jtf.getText();
				renameEvent(text);
				eventList.grabFocus();
			}
		};
		fl = new FocusListener(){
			public void focusGained(FocusEvent e) {}
			public void focusLost(FocusEvent e) {
				Object o = e.getSource();
				if(!(o instanceof JTextField)) return;
				JTextField jtf = (JTextField)o;
				String text = jtf.getText();
				renameEvent(text);
			}
			};
		event = new EventPanel(m_NodeProvider, m_parent, fl, al);
		// Reports only the first change: while changed is true, later edits send nothing, so the
		// listener sees one "Change" message (type 0, code 9) per dirty period.
		objectListener = new ChangeListener(){
			public void stateChanged(ChangeEvent e) {
				if(!changed) {
					setChangeStatus(true);
					sendMsg(0,
												9,
												"Change");
				}
			}
		};
		attr.addChangeListener(objectListener);
		event.addChangeListener(objectListener);
		// create splits
		listsPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, attrWrapPane,
											  eventWrapPane);
		listsPane.setDividerLocation(140);
		viewPane = new JPanel(new GridLayout());
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, listsPane,
										   viewPane);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerLocation(180);
		setContentPane(new JScrollPane(splitPane));
		setSize(400,400);
		setLocation(xOffset * openFrameCount, 
						yOffset * openFrameCount);
	}

	/**
	 * Silently ignores blank text, no selection, names NameVerifier rejects, and names that
	 * contains() finds at a different index. Renaming to the current name passes (found equals
	 * index), skips the change event and just re-adds the node. The node is taken out of the model
	 * before renaming and re-added through addAttr(Node), so the model gives it a fresh index
	 * under its new name.
	 */
	protected void renameAttr(String text) {
		if(text==null || text.trim().equals("")) return;
		text = text.trim();
		int index = attrList.getSelectedIndex();
		if(index<0) return;
		if(!NameVerifier.verify(text)) return;
		int found = attrModel.contains(text, true);
		if(found!=-1 && found!=index) return;
		Node node = (Node)attrModel.remove(index);
		NamedNodeMap nnm = node.getAttributes();
		if(!text.equals(nnm.getNamedItem("name").getNodeValue()))
			objectListener.stateChanged(new ChangeEvent(this));
		nnm.getNamedItem("name").setNodeValue(text);
		addAttr(node);
	}

	/**
	 * Same steps as renameAttr, applied to the events model and list.
	 */
	protected void renameEvent(String text) {
		if(text==null || text.trim().equals("")) return;
		text = text.trim();
		int index = eventList.getSelectedIndex();
		if(index<0) return;
		if(!NameVerifier.verify(text)) return;
		int found = eventModel.contains(text, true);
		if(found!=-1 && found!=index) return;
		Node node = (Node)eventModel.remove(index);
		NamedNodeMap nnm = node.getAttributes();
		if(!text.equals(nnm.getNamedItem("name").getNodeValue()))
			objectListener.stateChanged(new ChangeEvent(this));
		nnm.getNamedItem("name").setNodeValue(text);
		addEvent(node);
	}

	/**
	 * Searches in whichever list has a selection. The attributes list is checked first, so with
	 * nothing selected in either list there is no domain to search and an error is shown. The
	 * match comes from NodeListModel.find and is selected, which shows it through the list
	 * listener.
	 */
	protected void goTo() {
		int index = attrList.getSelectedIndex();
		int objKind = -1;
		if(index>=0) objKind = 0;
		else {
			index = eventList.getSelectedIndex();
			if(index>=0) objKind = 1;
		}
		if(objKind==-1) {
			JOptionPane.showMessageDialog(
											 m_parent, "Neither attribute nor event domain have been defined.",
											 "Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String objName = JOptionPane.showInputDialog(
			m_parent, "Enter object name or starting substring");
		if(objName==null || objName.trim().equals("")) return;
		if(objKind==0) {
			index = -1;
			NodeListModel model = (NodeListModel)attrList.getModel();
			index = model.find(objName, true);
			if(index==-1) {
				JOptionPane.showMessageDialog(
					m_parent, "Attribute not found",
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			attrList.setSelectedIndex(index);
		}
		else {
			index = -1;
			NodeListModel model = (NodeListModel)eventList.getModel();
			index = model.find(objName, true);
			if(index==-1) {
				JOptionPane.showMessageDialog(
					m_parent, "Event not found",
					"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
			eventList.setSelectedIndex(index);
		}
	}

	/**
	 * If the index returned by add is already selected, setSelectedIndex would fire no selection
	 * event, so the viewer is reloaded here directly. Otherwise selecting the index lets
	 * AttrListListener do the loading.
	 */
	private void addAttr(Node node) {
		int index = attrModel.add(node);
		eventList.clearSelection();
		// reloading the viewer
		if(attrList.isSelectedIndex(index)) {
			// viewer rendering
			Node item = (Node)attrList.getSelectedValue();
			attr.loadNode(item);
			viewPane.removeAll();
			viewPane.add(attr.getPanel());
			viewPane.validate();
			viewPane.repaint();
		}
		else attrList.setSelectedIndex(index);
	}

	/**
	 * A new attribute gets type "int" and one "msg" child holding an empty text node. Its nodes
	 * come from NodeProvider so they belong to m_document.
	 */
	protected void addAttr() {
		if(attrModel.getSize()>=MAX_ATTR_NUM) {
			JOptionPane.showMessageDialog(
				m_parent, "Number of attributes is limited to "+MAX_ATTR_NUM);
			return;
		}
		String attrName = JOptionPane.showInputDialog(m_parent, 
																	 "Enter name for new attribute");
		if(attrName==null || attrName.trim().equals("")) return;
		attrName = attrName.trim();
		if(!NameVerifier.verify(attrName))
		{
			JOptionPane.showMessageDialog(m_parent,
											"Illegal name: only leters or digits are allowed");
			return;
		}
		if(attrModel.contains(attrName, true)!=-1) {
			JOptionPane.showMessageDialog(m_parent, "Attribute already exixts");
			return;
		}
		Element newAttr = m_NodeProvider.getNewElem("attribute");
		newAttr.setAttribute("name", attrName);
		newAttr.setAttribute("type", "int");
		Element newMsg = m_NodeProvider.getNewElem("msg");
		Text txt = m_NodeProvider.getNewText("");
		newMsg.appendChild(txt);
		newAttr.appendChild(newMsg);
		addAttr(newAttr);
		objectListener.stateChanged(new ChangeEvent(this));
	}

	/**
	 * Mirrors addAttr(Node): a direct viewer reload when the index is already selected, otherwise
	 * a selection that triggers EventListListener.
	 */
	private void addEvent(Node node) {
		int index = eventModel.add(node);
		attrList.clearSelection();
		if(eventList.isSelectedIndex(index)) {
			// viewer rendering
			Node item = (Node)eventList.getSelectedValue();
			event.loadNode(item);
			viewPane.removeAll();
			viewPane.add(event.getPanel());
			viewPane.validate();
			viewPane.repaint();
		}
		else eventList.setSelectedIndex(index);
	}

	/**
	 * A new event gets the first severity and facility names from UamsLog, plus empty
	 * "eventattributes" and "eventmessages" children.
	 */
	protected void addEvent() {
		String eventName = JOptionPane.showInputDialog(m_parent, 
			"Enter name for new event");
		if(eventName==null || eventName.trim().equals("")) return;
		eventName = eventName.trim();
		if(!NameVerifier.verify(eventName))
		{
			JOptionPane.showMessageDialog(m_parent,
				"Illegal name: only leters or digits are allowed");
			return;
		}
		if(eventModel.contains(eventName, true)!=-1) {
			JOptionPane.showMessageDialog(m_parent,
													"Envent already exists");
			return;
		}
		Element newEvent = m_NodeProvider.getNewElem("event");
		newEvent.setAttribute("name", eventName);
		// The bundle DTD requires an event id: the new event takes the next free one.
		org.w3c.dom.NodeList events = m_document.getElementsByTagName("event");
		// Takes one more than the largest eid in the whole document: existing eids 0 and 3 give
		// max(0, 1, 4) = 4; with no events it stays 0. Every existing eid must parse as an
		// integer.
		int eid = 0;
		for(int i=0; i<events.getLength(); i++)
			eid = Math.max(eid, Integer.parseInt(((Element)events.item(i)).getAttribute("eid").trim()) + 1);
		newEvent.setAttribute("eid", Integer.toString(eid));
		newEvent.setAttribute("severity",
									 UamsLog.getSeverityNames()[0]);
		newEvent.setAttribute("facility",
									 UamsLog.getFacilityNames()[0]);
		newEvent.appendChild(m_NodeProvider.getNewElem("eventattributes"));
		newEvent.appendChild(m_NodeProvider.getNewElem("eventmessages"));
		addEvent(newEvent);
		objectListener.stateChanged(new ChangeEvent(this));
	}

	/**
	 * A null name deletes the current selection; otherwise the name is looked up with
	 * contains(name, false) and a miss is reported.
	 */
	protected void delEvent(String myEventName) {
		int index = -1;
		if(myEventName==null) 
			index = eventList.getSelectedIndex();
		else {
			index = eventModel.contains(myEventName, false);
			if(index==-1) {
				JOptionPane.showMessageDialog(m_parent, 
														"Event "+myEventName+" not found");
				return;
			}
		}
		// If the removal throws ArrayIndexOutOfBoundsException, the catch skips the change event
		// and the view reset. After a delete the same index is reselected modulo the new size:
		// removing index 2 of 3 leaves size 2 and selects 2 % 2 = 0, wrapping to the first event.
		try {
			eventModel.remove(index);
			objectListener.stateChanged(new ChangeEvent(this));
			viewPane.removeAll();
			viewPane.validate();
			viewPane.repaint();
			if(eventModel.getSize()>0) 
				eventList.setSelectedIndex(index % eventModel.getSize());
		}
		catch(ArrayIndexOutOfBoundsException e) {}
	}

	/**
	 * Same flow as delEvent, applied to the attributes model and list.
	 */
	protected void delAttr(String myAttrName) {
		int index = -1;
		if(myAttrName==null) 
			index = attrList.getSelectedIndex();
		else {
			index = attrModel.contains(myAttrName, false);
			if(index==-1) {
				JOptionPane.showMessageDialog(m_parent, 
														"Attribute "+myAttrName+" not found");
				return;
			}
		}
		try {
			attrModel.remove(index);
			objectListener.stateChanged(new ChangeEvent(this));
			viewPane.removeAll();
			viewPane.validate();
			viewPane.repaint();
			if(attrModel.getSize()>0) 
				attrList.setSelectedIndex(index % attrModel.getSize());
		}
		catch(ArrayIndexOutOfBoundsException e) {}
	}

	/**
	 * Meant to run once the frame is laid out, because proportional divider locations depend on
	 * the current size. The first attribute is preselected only when the list holds more than one.
	 */
	public void init() {
		listsPane.setDividerLocation(.5);
		splitPane.setDividerLocation(.35);
		if(attrList!=null && attrList.getModel().getSize()>1)
			attrList.setSelectedIndex(0);
	}


	/**
	 * A vetoed or failed setClosed is ignored, so dispose() runs in every case.
	 */
	public void close() {
		try { setClosed(true); }
		catch (Exception e) {}
		dispose();
	}

	public void setListener(InternalMessanger listener) {
		m_listener = listener;
	}

	public void sendMsg(int msgType,
									int code,
									String msgText) {
		if(m_listener!=null)
			m_listener.receiveMsg(msgType, code, msgText);
	}

	/**
	 * Incoming messages are accepted and ignored; this frame only sends.
	 */
	public void receiveMsg(int msgType,
								  int code,
								  String msgText) {
	}

	/**
	 * Adjusting events are skipped so the panel loads once per final selection. Clearing the other
	 * list keeps the two selections exclusive.
	 */
	protected class EventListListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) return;
			JList list = (JList)e.getSource();
			if (list.isSelectionEmpty()) {
			} else {
				// viewer rendering
				attrList.clearSelection();
				Node item = (Node)list.getSelectedValue();
				event.loadNode(item);
				viewPane.removeAll();
				viewPane.add(event.getPanel());
				viewPane.validate();
				viewPane.repaint();
			}
		}
	}

	protected class AttrListListener implements ListSelectionListener {
		public void valueChanged(ListSelectionEvent e) {
			if (e.getValueIsAdjusting()) return;
			JList list = (JList)e.getSource();
			if (list.isSelectionEmpty()) {
			} else {
				// viewer rendering
				eventList.clearSelection();
				Node item = (Node)list.getSelectedValue();
				attr.loadNode(item);
				viewPane.removeAll();
				viewPane.add(attr.getPanel());
				viewPane.validate();
				viewPane.repaint();
			}
		}
	}

	/**
	 * Creates nodes through m_document because DOM nodes can be appended only within the document
	 * that owns them. getAttrList copies the current attribute nodes in list order.
	 */
	class NodeProvider {
		Object[] getAttrList() {
			int s = attrModel.getSize();
			Object[] returned = new Object[s];
			for(int i=0; i<s; ++i)
				returned[i] = attrModel.getElementAt(i);
			return returned;
		}
		Attr getNewAttr(String name) {
			return m_document.createAttribute(name);
		}
		Element getNewElem(String name) {
			return m_document.createElement(name);
		}
		Text getNewText(String text) {
			return m_document.createTextNode(text);
		}
	}

	void setChangeStatus(boolean l) {
		changed = l;
	}

	/**
	 * Standalone viewer: parses the file named by the first argument with EventBundleParser and
	 * shows one frame in a desktop pane.
	 */
	public static void main(String arg[]) {
		JFrame frame = new JFrame();
		JDesktopPane desk = new JDesktopPane();
		File file = new File(arg[0]);
		Document doc = null;
		try {
			doc = EventBundleParser.parse(file, true);
		} catch(Exception e) {
		}
		LogContent ei = new LogContent(doc, file, frame);
		ei.setVisible(true);
		desk.add(ei);
		frame.setContentPane(desk);
		frame.pack();
		frame.setVisible(true);
	}

}
