/*
 * Converts ACMRole objects to and from XML "uamsObject" elements. Import does not call the base
 * importObject. It builds the spec itself from every "attribute" element and adds properties
 * parsed by an overridden populateProperties, in which SECURITY_ITEMS becomes a nested property
 * set. Export writes type, scope and roles, joining roles with commas. Import splits that same
 * comma list back into an array, so the two sides agree on that format.
 */
package mellano.uamsx.acm.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.obj.xml.impl.Object2XmlHandlerImpl;
import mellano.uamsx.acm.shared.obj.ACMRole;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ACMUamsRole2XmlHandler extends Object2XmlHandlerImpl {

    public UamsObjectSpec importObject(Element objectEl) throws UamsException {
        try {

            // create default attributeList

            NodeList nodeList = objectEl.getElementsByTagName("attribute");
            Hashtable saver = new Hashtable();
            for (int i = 0; i < nodeList.getLength(); i++) {
                Element itemEl = (Element) nodeList.item(i);
                // Mandatory defaults to true; only the text "false", in any case and with
                // surrounding whitespace, clears it. DOM returns "" for a missing attribute, so an
                // absent flag leaves it mandatory.
                boolean mandatory  =true;
                String mand = itemEl.getAttribute("mandatory");
                if(mand!=null){
                    mand = mand.trim();
                    if(mand.equalsIgnoreCase("false")){
                        mandatory = false;
                    }
                }
                String itemKey = stringFromNode(itemEl,"key");
                String type = stringFromNode(itemEl,"datatype");
                String value  = stringFromNode(itemEl,"value");
                // Only entries that validProperty accepts are stored; the rest are left out of the
                // spec.
                boolean val = validProperty(itemKey,type,value,mandatory);
                if(val){
                   if(itemKey.equals("roles")){
                       // Splitting "a,b,c" gives {"a","b","c"}; items are not trimmed, so "a, b"
                       // yields " b", and trailing empty items are dropped by split.
                       String[] split = value.split(",");
                       saver.put(itemKey,split);
                   }
                   else{
                       Object o  = createPrimitiveObject(value,type);
                       saver.put(itemKey,o);
                   }
                }
            }
              // Added after the attributes, so a "properties" entry replaces any attribute of that
              // key in the Hashtable.
              UamsProperties properties = populateProperties(objectEl);
              saver.put("properties",properties);
            UamsObjectSpec defaults = new UamsObjectHashtableSpec(saver);
            return defaults;
        } catch (UamsException e) {
            throw e;
        } catch (Exception e) {
            throw new UamsOperationException(e.toString());
        }
    }


    /**
     * Each property is parsed inside its own try, so a failing property is printed and skipped
     * while the rest continue. That includes the mandatory checks below, whose throws are caught
     * there and do not abort the import.
     */
    protected UamsProperties populateProperties(Element objectEl) throws Exception {
        UamsProperties properties = null;
        try {
            NodeList nodeList = objectEl.getElementsByTagName("property");
            properties = new UamsProperties();
            for (int i = 0; i < nodeList.getLength(); i++) {
                try {
                    Element itemEl = (Element) nodeList.item(i);
                    boolean mandatory = true;
                    String mand = itemEl.getAttribute("mandatory");
                    if (mand != null) {
                        mand = mand.trim();
                        if (mand.equalsIgnoreCase("false"))
                            mandatory = false;
                    }
                    // The key element must exist and have a text child; otherwise a
                    // NullPointerException skips this property.
                    String key = itemEl.getElementsByTagName("key").item(0).getFirstChild().getNodeValue().trim();
                    Node valueNode = itemEl.getElementsByTagName("value").item(0).getFirstChild();
                    // An empty <value/> element has no child node, which is how a missing value is
                    // detected here.
                    if (valueNode == null) {
                        if (mandatory) {
                            throw new UamsIllegalArgumentException("Empty value of property " + key);
                        } else
                            continue;
                    }
                    String value = valueNode.getNodeValue();
                    if (value == null) {
                        if (mandatory) {
                            throw new UamsIllegalArgumentException("Empty value of property " + key);
                        } else
                            continue;

                    } else {
                        value = value.trim();
                    }
                    // The datatype element must exist, or the item(0) call yields null and this
                    // property is skipped by the inner catch.
                    Node typeNode = itemEl.getElementsByTagName("datatype").item(0).getFirstChild();
                    if (typeNode == null) {
                        if (mandatory) {
                            throw new UamsIllegalArgumentException("Empty type of property " + key);
                        } else
                            continue;
                    }
                    String type = typeNode.getNodeValue();
                    if (type == null) {
                        if (mandatory) {
                            throw new UamsIllegalArgumentException("Empty type of property " + key);
                        } else
                            continue;
                    } else
                        type = type.trim();
                    Object obj = null;
                    // SECURITY_ITEMS is parsed into nested UamsProperties whatever its declared
                    // datatype is.
                    if (key.equals("SECURITY_ITEMS"))
                            obj = parseSecurityItemsString(value);
                    else
                     obj = createPrimitiveObject(value, type);
                    properties.put(key, obj);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Only failures outside the per-property try reach this rethrow, such as the tag
            // lookup or creating the UamsProperties.
            throw e;
        }
        return properties;
    }

     /**
      * Reads "A=1,B=2,C,D=x=y" as A→1 and B→2. C and D are dropped because each pair must split
      * into exactly two parts. Parts are not trimmed, and an empty string gives no entries.
      */
     private UamsProperties parseSecurityItemsString(String value) {
          UamsProperties properties = new UamsProperties();
          value = value.trim();
          String[] lines = value.split(",");
          for(int i=0;i<lines.length;i++) {
              String[] couples = lines[i].split("=");
              if (couples.length == 2) {
                  properties.put(couples[0], couples[1]);
              }
          }
         return properties;
     }


    public Node exportObject(UamsObject obj, Document doc,Object2XmlContext context) {
        Element element = doc.createElement("uamsObject");
        setMainNodes(obj, doc, element, ACMRole.class.getName());
        setAttributes(obj, doc, element,context);
        setProperties(obj, doc, element,context);
        return element;
    }

    private void setAttributes(UamsObject obj, Document doc, Node element,Object2XmlContext context) {

          // get attributes lists
          List excludeAttributes = context.getExcludeAttribures();
          List includeAttributes = context.getIncludeAttributes();
          // create attributes root node
          Element attributeListEl = doc.createElement("attributeList");
          ACMRole userItem  = (ACMRole)obj;
          if(isIncluded(includeAttributes,excludeAttributes,"type")){
              int type = userItem.getType();
              // The int type is written as its decimal text, for example 3 becomes "3".
              handlePrimitiveAttribute(doc,attributeListEl,"type",type+"","String","attribute");
          }
          if(isIncluded(includeAttributes,excludeAttributes,"scope")){
              String scope = userItem.getScope();
              handlePrimitiveAttribute(doc,attributeListEl,"scope",scope+"","String","attribute");
          }
          if(isIncluded(includeAttributes, excludeAttributes, "roles")) {
			  // Roles are joined with commas and no spaces, so roles r1 and r2 become "r1,r2",
			  // which import's split restores; no roles gives "".
			  Enumeration rolesBuffer = userItem.getRoles();
			  StringBuffer buffer = new StringBuffer();
		      while (rolesBuffer.hasMoreElements()){
		    	  if (buffer.length() > 0) {
		    		  buffer.append(",");
		    	  }
		    	  buffer.append(rolesBuffer.nextElement().toString());
		      }

              handlePrimitiveAttribute(doc,attributeListEl,"roles",buffer.toString(),"String","attribute");
          }
           // append attribute root node to object root
		element.appendChild(attributeListEl);
    }


    static public void main(String[] args){

    }

}
