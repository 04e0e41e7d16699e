/*
 * Exports ACMLogicEnvironment objects as an XML "uamsObject" element: base main nodes, an
 * "attributeList" with businessEntity and environment, then base properties. Import is not
 * overridden here, so it is left entirely to Object2XmlHandlerImpl. Each attribute is written only
 * when the context's include and exclude lists admit it.
 */
package mellano.uamsx.acm.shared.obj.xml.impl;

import mellano.uams.UamsObject;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.obj.xml.impl.Object2XmlHandlerImpl;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ACMUamsLogicEnv2XmlHandler  extends Object2XmlHandlerImpl {
	/**
	 * Set to the ACMEnvironment class name, while the main nodes are written with the
	 * ACMLogicEnvironment class name.
	 */
	public static final String ACM_ENV_CLASS_NAME = ACMEnvironment.class.getName() ;


    public Node exportObject(UamsObject obj, Document doc,Object2XmlContext context) {
        Element element = doc.createElement("uamsObject");
        setMainNodes(obj, doc, element, ACMLogicEnvironment.class.getName());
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
          // The cast requires the exported object to be an ACMLogicEnvironment; any other type
          // throws ClassCastException.
          ACMLogicEnvironment envirItem  = (ACMLogicEnvironment)obj;
          if(isIncluded(includeAttributes,excludeAttributes,"businessEntity")){
              String str  = envirItem.getBusinessEntity();
              // The +"" turns a null business entity into the text "null".
              handlePrimitiveAttribute(doc,attributeListEl,"businessEntity",str+"","String","attribute");
          }
          if(isIncluded(includeAttributes,excludeAttributes,"environment")){
        	  String str = envirItem.getEnvironment();
              // A null environment is likewise written as "null".
              handlePrimitiveAttribute(doc,attributeListEl,"environment",str+"","String","attribute");
          }
           // append attribute root node to object root
		element.appendChild(attributeListEl);
    }


    static public void main(String[] args){

    }

}
