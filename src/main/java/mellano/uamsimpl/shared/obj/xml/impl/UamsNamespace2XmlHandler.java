package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;

import java.io.FileWriter;
import java.io.StringWriter;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Allows importing and exporting object to/from xml
 */
public class UamsNamespace2XmlHandler extends Object2XmlHandlerImpl
{
  /**
   * This method imports object from its xml document. The
   * method can  always import a UamsObject in a form of
   * UamsObjectHashtableSpec which contain all the attribute/properties of the object.
   */
  public UamsObjectSpec importObject(Element elem) throws UamsException
  {
    try
    {
      UamsObjectHashtableSpec retVal = (UamsObjectHashtableSpec)super.importObject(elem);
      retVal.put("properties", populateProperties(elem));
      return retVal;
    }
    catch (UamsException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new UamsOperationException(e.toString());
    }
  }

  /**
   * This method exports a UamsNamespace to its xml equavalent and get an object Node of type namespace.
   */
  public Node exportObject(UamsObject rawvo,
                           Document doc,
                           Object2XmlContext context)
  {
    //All the object maintains (UamsNamespace in this case) will be added to
    //the attribute list in order to make the importing process eassier.

    //Adding the object node
    Element objNode = doc.createElement(XML_UAMS_OBJECT);
    setMainNodes(rawvo, doc, objNode, UamsNamespace.class.getName());
    setAttributes(rawvo, doc, objNode, context);
    setProperties(rawvo,doc,objNode,context);
    return objNode;
  }

  private void setAttributes(UamsObject obj,
                             Document doc,
                             Node objNode,
                             Object2XmlContext context)
  {
    context.getExcludeAttribures();
    context.getIncludeAttributes();

    //Adding the attributes list to the object
    //This is the tag in all uamsObjects we have in this deployment scheme

    Element attributesParent = doc.createElement(XML_ATTRIBUTE_LIST);
    UamsNamespace vo = (UamsNamespace)obj;

    //finally adding the attribute to the list
    objNode.appendChild(attributesParent);
  }

  public static void main(String[] args)
  {
    try
    {
      Class c = Class.forName("java.lang.Integer");
      System.out.println(c.isPrimitive());

      UamsNamespace2XmlHandler handler = new UamsNamespace2XmlHandler();

      UamsRole v = new UamsRoleImpl();
      v.setName("Benz");

      v.addRole("R1");
      v.addRole("R2");
      v.addRole("R3");


      v.setProperty("key2", new Integer(2));
      v.setProperty("key3", "KEY3");
      v.setProperty("key4", new Long(4));

      Object2XmlContext context = new Object2XmlContext(new Vector(), new Vector(), new Vector(), new Vector());
      DocumentBuilderFactory  factory = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder = factory.newDocumentBuilder();
      Document doc = builder.newDocument();

      Node n = handler.exportObject(v, doc, context);
      UamsObjectHashtableSpec spec = (UamsObjectHashtableSpec)handler.importObject((Element)n);

      System.out.println(spec.entrySet());

      doc.appendChild(n);
      FileWriter fw = new FileWriter("D:\\download3.xml");
      Transformer trans = TransformerFactory.newInstance().newTransformer();
      DOMSource source = new DOMSource(doc);
      StringWriter sw = new StringWriter();
      trans.transform(source, new StreamResult(sw));
      System.out.println(sw);
      fw.write(sw.toString());
      fw.close();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }
}
