/*
 * Converts ACMEnvironment objects to and from an XML "uamsObject" element. Import takes the spec
 * from the base handler and adds a "properties" entry parsed from the element. Export writes the
 * base main nodes, an "attributeList" with one attribute per environment item, and the base
 * properties. Attribute names are the environment-item prefix followed by a 1-based position.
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
import mellano.uamsx.acm.shared.obj.ACMUamsDefEnvironmentConstructor;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ACMUamsEnvironment2XmlHandler extends Object2XmlHandlerImpl {
	public static final String ACM_ENV_CLASS_NAME = ACMEnvironment.class.getName() ;

	public UamsObjectSpec importObject(Element objectEl) throws UamsException {
        try {
        	// The base importObject must return a UamsObjectHashtableSpec, or the cast fails and
        	// the failure is rewrapped as UamsOperationException.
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
        setMainNodes(obj, doc, element, ACMEnvironment.class.getName());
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
        ACMEnvironment env  = (ACMEnvironment)obj;
        // One include/exclude check on the bare prefix decides all items together; the numbered
        // names are never checked one by one.
        if (isIncluded(includeAttributes, excludeAttributes, ACMUamsDefEnvironmentConstructor.ENVIRONMENT_ITEM_PREFIX)) {
        	// getEnvItems must not return null, since its length is read directly.
        	String[] envItems  = env.getEnvItems();
        	for (int i=0; i < envItems.length; i++) {
        		// With items {"a","b"} and prefix P this writes P1="a" and P2="b"; unlike the
        		// other handlers, a null item is passed on as null rather than as "null".
        		handlePrimitiveAttribute(doc,attributeListEl,ACMUamsDefEnvironmentConstructor.ENVIRONMENT_ITEM_PREFIX + (i+1),envItems[i],"String","attribute");
        	}
        }
        // append attribute root node to object root
		element.appendChild(attributeListEl);
    }


    static public void main(String[] args){

    }

}
