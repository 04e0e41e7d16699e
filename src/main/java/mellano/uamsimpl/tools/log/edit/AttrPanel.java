/*
 * Builds a Swing form for editing one attribute node: a name field, a type drop-down and a
 * multi-line description. The caller passes a node to loadNode, which copies its values into the
 * widgets. After that, choosing a type or moving focus out of the description writes the new value
 * straight into that node and calls the inherited fireStateChanged. The name field only forwards
 * its events to the listeners given to the constructor. Callers place the result of getPanel in
 * their own layout.
 */
package mellano.uamsimpl.tools.log.edit;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttrPanel extends ChangeListenerList {
    JPanel mainPanel;
    /**
     * The node currently being edited, set by loadNode; both widget listeners read it, so they
     * need loadNode to have been called first.
     */
    Node m_node;
    /**
     * Supplies new text nodes when the description element has no text child yet.
     */
    LogContent.NodeProvider m_NodeProvider;
    Frame m_parent;
    /**
     * The choices in the type drop-down; loadNode selects the node's "type" value among them.
     */
    public final String[] types = {"char", "byte", "short", "int", "long", "float", "double", "string", "bool", "object", "char_array", "byte_array", "short_array", "int_array", "long_array", "float_array", "double_array", "string_array", "bool_array", "object_array"};
    private String attrName = "name";
    private JTextField nameField;
    private JComboBox typeComboBox;
    private JTextArea msgArea;

    /**
     * The given focus and action listeners are attached only to the name field, so saving a
     * changed name is left to them.
     */
    public AttrPanel(LogContent.NodeProvider nodeProvider, Frame parent, FocusListener l, ActionListener al) {
        m_NodeProvider = nodeProvider;
        m_parent = parent;
        JPanel mainPanel_local = new JPanel(new BorderLayout(10, 10));
        mainPanel_local.setBorder(BorderFactory.createTitledBorder("Attribute"));

        JPanel panelCountry;
        JLabel labelCountry;
        JLabel labelRegion;
        GridBagConstraints gridConstraints;
        GridBagLayout gridLayout;
        JPanel panelInfo;
        panelCountry = new JPanel();
        gridLayout = new GridBagLayout();
        // One constraints object is reused for every cell, which works because
        // GridBagLayout.setConstraints keeps its own copy at each call.
        gridConstraints = new GridBagConstraints();
        gridConstraints.fill = GridBagConstraints.HORIZONTAL;
        panelCountry.setLayout(gridLayout);
        panelCountry.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        labelCountry = new JLabel("Name", SwingConstants.LEFT);
        labelCountry.setPreferredSize(new Dimension(100, 20));
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 0;
        gridLayout.setConstraints(labelCountry, gridConstraints);
        panelCountry.add(labelCountry);


        nameField = new JTextField();
        nameField.setEditable(true);
        nameField.addActionListener(al);
        nameField.addFocusListener(l);
        nameField.setPreferredSize(new Dimension(200, 20));
        gridConstraints.gridx = 1;
        gridConstraints.gridy = 0;
        gridConstraints.insets = new Insets(0, 12, 0, 0);
        gridLayout.setConstraints(nameField, gridConstraints);
        panelCountry.add(nameField);


        labelRegion = new JLabel("Type", SwingConstants.LEFT);
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 1;
        gridConstraints.insets = new Insets(12, 0, 0, 0);
        gridLayout.setConstraints(labelRegion, gridConstraints);
        panelCountry.add(labelRegion);

        typeComboBox = new JComboBox(types);
        // Overwrites the value of the node's existing "type" attribute with the chosen entry, then
        // notifies change listeners.
        typeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                String type = (String) cb.getSelectedItem();
                Node typeNode = m_node.getAttributes().getNamedItem("type");
                typeNode.setNodeValue(type);
                fireStateChanged();
            }
        });
        gridConstraints.gridx = 1;
        gridConstraints.gridy = 1;
        gridConstraints.insets = new Insets(12, 12, 0, 0);
        gridLayout.setConstraints(typeComboBox, gridConstraints);
        panelCountry.add(typeComboBox);

        JLabel msgLabel = new JLabel("Description", SwingConstants.LEFT);
        gridConstraints.gridx = 0;
        gridConstraints.gridy = 2;
        gridConstraints.insets = new Insets(12, 0, 0, 0);
        gridLayout.setConstraints(msgLabel, gridConstraints);
        panelCountry.add(msgLabel);

        // The blank lines only give the area some height until loadNode replaces the text.
        msgArea = new JTextArea("\n\n\n");
        msgArea.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent e) {
            }

            // Saves the description when the area loses focus; the description lives in the node's
            // first child element.
            public void focusLost(FocusEvent e) {
                String text = msgArea.getText();
                NamedNodeMap attr = m_node.getAttributes();
                Node msg = m_node.getFirstChild();
                // Reuses an existing text child by changing its value; otherwise a new text node
                // from the provider is appended.
                if (msg.hasChildNodes())
                    msg.getFirstChild().setNodeValue(text);
                else
                    msg.appendChild(m_NodeProvider.getNewText(text));
                fireStateChanged();
            }
        });
        msgArea.setRows(4);
        msgArea.setColumns(16);
        JScrollPane msgscrollPane = new JScrollPane(msgArea);
        gridConstraints.gridx = 1;
        gridConstraints.gridy = 2;
        gridConstraints.insets = new Insets(12, 12, 0, 0);
        gridLayout.setConstraints(msgscrollPane, gridConstraints);
        panelCountry.add(msgscrollPane);

        // Placing the form in NORTH and then WEST of BorderLayout panels keeps it at its preferred
        // size in the top-left corner instead of stretching it.
        panelInfo = new JPanel(new BorderLayout(10, 10));
        panelInfo.add(panelCountry, BorderLayout.NORTH);
        JPanel panelWest = new JPanel(new BorderLayout(10, 10));
        panelWest.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        panelWest.add(panelInfo, BorderLayout.WEST);
        mainPanel_local.add(panelWest, BorderLayout.WEST);
        mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        mainPanel.add(mainPanel_local, BorderLayout.CENTER);
    }

    public JPanel getPanel() {
        return mainPanel;
    }

    /**
     * m_node is assigned before any widget is set, so a listener triggered while loading already
     * sees the new node.
     */
    public void loadNode(Node node) {
        m_node = node;
        NamedNodeMap attrs = m_node.getAttributes();
        Node name = attrs.getNamedItem("name");
        attrName = name.getNodeValue();
        nameField.setText(attrName);
        Node typeNode = attrs.getNamedItem("type");
        typeComboBox.setSelectedItem(typeNode.getNodeValue());
        // The description is the text inside the node's first child; with no text child the area
        // is set to an empty string.
        Node msg = m_node.getFirstChild();
        String msgtxt = "";
        if (msg.hasChildNodes())
            msgtxt = msg.getFirstChild().getNodeValue();
        msgArea.setText(msgtxt);
    }

    public void reset() {
    }
}
