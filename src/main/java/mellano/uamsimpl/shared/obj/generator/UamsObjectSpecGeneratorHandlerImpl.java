package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.StringParseHelper;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds a UamsObjectSpec from an XML object-definition node; each attribute's text value is
 * converted to the Java type named by its dataType element.
 */
public class UamsObjectSpecGeneratorHandlerImpl implements UamsObjectSpecGeneratorHandler {

    //Constants for data types definition in the XML file
    private final String DT_STRING = "String";
    private final String DT_BOOLEAN = "boolean";
    private final String DT_INT = "int";
    private final String DT_LONG = "long";
    private final String DT_FLOAT = "float";
    private final String DT_DOUBLE = "double";
    private final String DT_STRING_ARRAY = "String[]";
    private final String DT_INT_ARRAY = "int[]";

    private final String LIST_DELIMITER = ",";

    /**
     * The returned spec wraps the properties built from the node's first attributeList.
     */
    public UamsObjectSpec handleObjectSpecCreation(Node oNode) throws UamsIllegalArgumentException {
        return new UamsObjectHashtableSpec(getAttributesValuesFromNode(oNode));
    }

    /**
     * fills the object definition with the values of the object attributes.
     *
     * @param node structured as defined in UamsObjectSpecGenerator
     * @throws mellano.uams.UamsIllegalArgumentException
     *          when incorrect data type is detected in the structure
     */
    protected UamsProperties getAttributesValuesFromNode(Node node) throws UamsIllegalArgumentException {
        // Only the first attributeList under the node is read. The node must contain one, or
        // item(0) yields null.
        NodeList nl = ((Element) node).getElementsByTagName("attributeList");
        NodeList attributeNodeList = ((Element) nl.item(0)).getElementsByTagName("attribute");
        UamsProperties attributesProperties = new UamsProperties();
        if (attributeNodeList != null) {
            Node attributeNode;
            for (int i = 0; i < attributeNodeList.getLength(); i++) {
                attributeNode = attributeNodeList.item(i);
                // getChildTagValue returns null when the tag or its text is absent.
                String key = getChildTagValue(attributeNode, "key");
                String type = getChildTagValue(attributeNode, "dataType");
                // The value is unescaped before typing, so "&lt;" and "&gt;" reach the typed value
                // as "<" and ">". An attribute with an empty or missing value is left out.
                String value = convertValue(getChildTagValue(attributeNode, "value"));
                if (value != null) {
                    setAttributeValue(attributesProperties, key, value, type);
                }
            }

        }
        return attributesProperties;
    }


    /**
     * Turns only the escaped angle brackets back into characters, e.g. "a&lt;b&gt;" becomes
     * "a<b>"; other entities are left as written. The patterns hold no regex metacharacters, so
     * replaceAll matches them literally.
     */
    protected String convertValue(String value) {
        if (value == null) {
            return null;
        }
        value = value.replaceAll("&lt;", "<");
        value = value.replaceAll("&gt;", ">");
        return value;
    }

    /**
     * Returns the text of the first descendant element named tag. A missing element or empty
     * element gives null and a console message instead of an exception.
     */
    protected String getChildTagValue(Node attributeNode, String tag) {
        String val = null;
        try {
            val = ((Element) attributeNode).getElementsByTagName(tag).item(0).getFirstChild().getNodeValue();

        } catch (NullPointerException e) {
            System.out.println("Missing value " + tag + " in node " + attributeNode.getFirstChild().getNodeName());
        }
        return val;
    }

    /**
     * Type names must match exactly and case-sensitively, e.g. "String" but "boolean".
     * Boolean.valueOf yields false for anything but "true" in any case. The numeric valueOf calls
     * throw an unchecked NumberFormatException on malformed or out-of-range text, which is not
     * caught here.
     */
    protected void setAttributeValue(UamsProperties props, String key, String value, String dataType) throws UamsIllegalArgumentException {
        if (dataType.equals(DT_STRING)) {
            props.put(key, value);
        } else if (dataType.equals(DT_BOOLEAN)) {
            props.put(key, Boolean.valueOf(value));
        } else if (dataType.equals(DT_INT)) {
            props.put(key, Integer.valueOf(value));
        } else if (dataType.equals(DT_FLOAT)) {
            props.put(key, Float.valueOf(value));
        } else if (dataType.equals(DT_DOUBLE)) {
            props.put(key, Double.valueOf(value));
        } else if (dataType.equals(DT_STRING_ARRAY)) {
            // Both array types split the value on commas via StringParseHelper.
            props.put(key, StringParseHelper.parseStringArray(value, LIST_DELIMITER));
        } else if (dataType.equals(DT_INT_ARRAY)) {
            props.put(key, StringParseHelper.parseIntArray(value, LIST_DELIMITER));
        } else if (dataType.equals(DT_LONG)) {
            props.put(key, Long.valueOf(value));
        } else {
            // Any name outside the listed eight ends the whole node's conversion.
            throw new UamsIllegalArgumentException("Unsupported data type argument");
        }
    }

}
