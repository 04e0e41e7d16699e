/*
 * Wraps a DOM node so that it displays and sorts by its "name" attribute while still acting as a
 * Node. The name is read once in the constructor and kept. toString returns it, and compareTo
 * compares it with the other object's toString, so a sorted collection of these wrappers is in
 * name order. Every Node method passes straight through to the wrapped node and returns that
 * node's own result.
 */
package mellano.uamsimpl.tools.log.edit;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

class DomNode implements Node, Comparable{
    Node m_node = null;
    /**
     * Cached copy of the "name" attribute; later changes to the attribute do not update it,
     * toString or compareTo.
     */
    String m_name;

    DomNode(Node n) {
        m_node = n;
        // The wrapped node must carry attributes including "name"; there is no fallback when
        // either is missing.
        m_name = m_node.getAttributes().getNamedItem("name").getNodeValue();
    }

    public String toString() {
        return m_name;
    }

    /**
     * Uses the argument's toString, so this works against any object; two wrappers whose names are
     * "b" and "a" give a positive result for "b".compareTo("a").
     */
    public int compareTo(Object o) {
        return m_name.compareTo(o.toString());
    }

    public String getNodeName() {
        return m_node.getNodeName();
    }

    public String getNodeValue() {
        return m_node.getNodeValue();
    }

    public void setNodeValue(java.lang.String nodeValue) {
        m_node.setNodeValue(nodeValue);
    }

    public short getNodeType() {
        return m_node.getNodeType();
    }

    /**
     * Navigation methods such as this one return the wrapped tree's plain nodes, not DomNode
     * wrappers.
     */
    public Node getParentNode() {
        return m_node.getParentNode();
    }

    public NodeList getChildNodes() {
        return m_node.getChildNodes();
    }

    public Node getFirstChild() {
        return m_node.getFirstChild();
    }

    public Node getLastChild() {
        return m_node.getLastChild();
    }

    public Node getPreviousSibling() {
        return m_node.getPreviousSibling();
    }

    public Node getNextSibling() {
        return m_node.getNextSibling();
    }

    public NamedNodeMap getAttributes() {
        return m_node.getAttributes();
    }

    public Document getOwnerDocument() {
        return m_node.getOwnerDocument();
    }

    public Node insertBefore(Node newChild, Node refChild) {
        return m_node.insertBefore(newChild, refChild);
    }

    public Node replaceChild(Node newChild, Node oldChild) {
        return m_node.replaceChild(newChild, oldChild);
    }

    public Node removeChild(Node oldChild) {
        return m_node.removeChild(oldChild);
    }

    public Node appendChild(Node newChild) {
        return m_node.appendChild(newChild);
    }

    public boolean hasChildNodes() {
        return m_node.hasChildNodes();
    }

    public Node cloneNode(boolean deep) {
        return m_node.cloneNode(deep);
    }

    public void normalize() {
        m_node.normalize();
    }

    public boolean isSupported(String feature, String version) {
        return m_node.isSupported(feature, version);
    }

    public String getNamespaceURI() {
        return m_node.getNamespaceURI();
    }

    public String getPrefix() {
        return m_node.getPrefix();
    }

    public void setPrefix(String prefix) {
        m_node.setPrefix(prefix);
    }

    public String getLocalName() {
        return m_node.getLocalName();
    }

    public boolean hasAttributes() {
        return m_node.hasAttributes();
    }

    public String getBaseURI() {
        return m_node.getBaseURI();
    }

    public short compareDocumentPosition(Node other) throws DOMException {
        return m_node.compareDocumentPosition(other);
    }

    public String getTextContent() throws DOMException {
        return m_node.getTextContent();
    }

    public void setTextContent(String textContent) throws DOMException {
        m_node.setTextContent(textContent);
    }

    public boolean isSameNode(Node other) {
        return m_node.isSameNode(other);
    }

    public String lookupPrefix(String namespaceURI) {
        return m_node.lookupPrefix(namespaceURI);
    }

    public boolean isDefaultNamespace(String namespaceURI) {
        return m_node.isDefaultNamespace(namespaceURI);
    }

    public String lookupNamespaceURI(String prefix) {
        return m_node.lookupNamespaceURI(prefix);
    }

    public boolean isEqualNode(Node other) {
        return m_node.isEqualNode(other);
    }

    public Object getFeature(String feature, String version) {
        return m_node.getFeature(feature, version);
    }

    public Object setUserData(String key, Object data, UserDataHandler handler) {
        return m_node.setUserData(key, data, handler);
    }

    public Object getUserData(String key) {
        return m_node.getUserData(key);
    }
}
