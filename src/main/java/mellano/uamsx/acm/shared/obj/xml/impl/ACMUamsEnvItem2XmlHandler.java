/*
 * Converts environment-item objects to and from an XML "uamsObject" element. On import, the base
 * handler builds the spec, and a "properties" entry parsed from the same element is then added to
 * it. On export, the element gets the base class's main nodes, then an "attributeList" holding
 * scope and type, then the base properties. Each attribute is written only when the context's
 * include and exclude lists admit its name.
 */
package mellano.uamsx.acm.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.obj.xml.impl.Object2XmlHandlerImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ACMUamsEnvItem2XmlHandler extends Object2XmlHandlerImpl {
	/**
	 * Holds the ACMEnvironment class name, the same value the other handlers in this package
	 * declare under this constant.
	 */
	public static final String ACM_ENV_CLASS_NAME = ACMEnvironment.class.getName() ;

	public UamsObjectSpec importObject(Element objectEl) throws UamsException {
        try {
        	// The cast needs the base importObject to return a UamsObjectHashtableSpec; any other
        	// spec type throws ClassCastException, which the generic catch below rewraps.
        	UamsObjectHashtableSpec spec = (UamsObjectHashtableSpec)super.importObject(objectEl);
            UamsProperties properties = populateProperties(objectEl);
           spec.put("properties",properties);
            return spec;
        } catch(UamsException e){
            throw e;
        }
        catch(Exception e){
            throw new UamsOperationException(e.toString());
        }

    }

    public Node exportObject(UamsObject obj, Document doc,Object2XmlContext context) {
        Element element = doc.createElement("uamsObject");
        // attributeList is appended after whatever setMainNodes adds, and properties come after
        // that.
        setMainNodes(obj, doc, element, ACMEnvironmentItem.class.getName());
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
          ACMEnvironmentItem envirItem  = (ACMEnvironmentItem)obj;
          if(isIncluded(includeAttributes,excludeAttributes,"scope")){
              String str  = envirItem.getScope();
              // Concatenating with "" makes a null scope come out as the text "null" instead of a
              // null value.
              handlePrimitiveAttribute(doc,attributeListEl,"scope",str+"","String","attribute");
          }
          if(isIncluded(includeAttributes,excludeAttributes,"type")){
              String str = envirItem.getType();
              // Same null handling as scope: a missing type is written as "null".
              handlePrimitiveAttribute(doc,attributeListEl,"type",str+"","String","attribute");
          }
           // append attribute root node to object root
		element.appendChild(attributeListEl);
    }


    static public void main(String[] args){

    }

}
