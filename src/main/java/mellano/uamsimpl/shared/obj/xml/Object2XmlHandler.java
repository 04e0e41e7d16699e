package mellano.uamsimpl.shared.obj.xml;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsProperties;
import mellano.uams.storage.UamsObjectSpec;

import java.io.PrintWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Allows importing and exporting objects to/from xml
 */
public abstract interface Object2XmlHandler
{
  /**
   * The XML declaration written at the top of the XML document
   */  
  public final static String XML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

  /**
   * The root tag name
   */  
  public final static String XML_UAMS_OBJECTS = "uamsObjects";

  /**
   * The XML file DTD
   */
  public final static String XML_DTD=
  "<!DOCTYPE uamsObjects[\n"+
  "<!ELEMENT uamsObjects (type+)>\n"+
  "<!ELEMENT type (uamsObject+)>\n"+
  "<!ELEMENT uamsObject (objName, className, attributeList?, propertyList?)>\n"+
  "<!ELEMENT propertyList (property*)>\n"+
  "<!ELEMENT attributeList (attribute*)>\n"+
  "<!ELEMENT attribute (key, datatype, value)>\n"+
  "<!ELEMENT property (key, datatype, value)>\n"+
  "<!ELEMENT value (#PCDATA | array | uamsObject)*>\n"+
  "<!ELEMENT key (#PCDATA)>\n"+
  "<!ELEMENT className (#PCDATA)>\n"+
  "<!ELEMENT objName (#PCDATA)>\n"+
  "<!ELEMENT datatype (#PCDATA)>\n"+
  "<!ELEMENT array (array-entry*)>\n"+
  "<!ELEMENT array-entry (value*)>\n"+
  "<!ATTLIST type name CDATA #REQUIRED>\n"+
  "<!ATTLIST property mandatory (true | false) \"true\">\n"+
  "<!ATTLIST attribute mandatory (true | false) \"true\">\n"+
  "<!ATTLIST property trim (true | false) \"true\">\n"+
  "]>";
    
  /**
   * tag name for an object node
   */  
  public final static String XML_UAMS_OBJECT = "uamsObject";
  
  /**
   * Tag name for a name of an object
   */
  public final static String XML_OBJ_NAME = "objName";

  /**
   * Tag name for a class name
   */
  public final static String XML_CLASS_NAME = "className";

  /**
   * Tag name for an attributes list
   */
  public final static String XML_ATTRIBUTE_LIST = "attributeList";

   /**
    * Tag name for an attribute
  */
  public final static String XML_ATTRIBUTE = "attribute";

  /**
    * Tag name for a properties list
   */
  public final static String XML_PROPERTY_LIST = "propertyList";

  /**
    * Tag name for a property
   */
  public final static String XML_PROPERTY = "property";

  /**
   * Tag name for an attribute key
   */
  public final static String XML_KEY = "key";

  /**
   * Tag name for datatype
   */
  public final static String XML_DATATYPE = "datatype";

  /**
   * Tag name for a the value of the attribute/property
   */
  public final static String XML_VALUE = "value";

  /**
   * Tag name for an array. An array of attributes/properties
   */
  public final static String XML_ARRAY = "array";

  /**
   * XML attribute name marking attributes/properties as mandatory
   */
  public final static String XML_MANDATORY_ATTR = "mandatory";

  public final static String XML_TRIM_ATTR = "trim";
  /**
   * Tag name for an array xml entry
  */
  public final static String XML_ARRAY_ENTRY = "array-entry";

  public final static String XML_VECTOR_ENTRY = "vector-entry";
  public final static String XML_ENUM_ENTRY = "enum-entry";
  public final static String XML_UAMS_ENUM_ENTRY = "uams-enum-entry";
  
  /**
   * This method imports object from its xml document.
   * The context from which the objec was exported does not needed. This method
   * will return a Object derived from UamsObjectSpec
   * accordingly to the handling objet type.
   */
  public UamsObjectSpec importObject(Element node) throws UamsException;
 
  /**
   * This method exports an object to its xml equavalent with a given context
   */  
  public Node exportObject(UamsObject object, Document doc, Object2XmlContext context) throws UamsException;

 /**
   * This method will set an output for errors messages 
   */
  public void setLogger(PrintWriter out);

  /**
   * This method will set the uamsServicesTable in case of objects with services
   * so the importing process can use it to deploy a service.
   */
  public void setServicesTable(UamsProperties uamsServicesTable);

}
