/*
 * Shared base for the XML handlers: export builds DOM nodes from an object, and import reads them
 * back into plain Java values. On export, subclasses call setMainNodes for the objName and
 * className children, then add attribute or property elements through handlePrimitiveAttribute,
 * filtered by isIncluded against the context's lists. On import, importObject and
 * populateProperties walk the attribute or property elements. They read key, datatype and value
 * with stringFromNode, reject or drop bad entries through validProperty, and convert the text with
 * createPrimitiveObject. Problems with non-mandatory entries go to the PrintWriter given to
 * setLogger, so set it before importing.
 */
package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.credentials.pwd.PasswordHistory;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.obj.xml.Object2XmlHandler;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is a generic implementation of the Object2XmlHandler interface
 */
public abstract class Object2XmlHandlerImpl implements Object2XmlHandler
{

  /**
   * Receives the messages of logInfo; it stays null until setLogger is called.
   */
  protected PrintWriter importerLogger;
  /**
   * Services table handed in through setServicesTable, kept protected so subclasses can reach it.
   */
  protected UamsProperties uamsServicesTable;

  /**
   * Property key whose value populateProperties treats as a serialized PasswordHistory instead of
   * converting it with createPrimitiveObject.
   */
  public final static String PASSWORD_HISTORY = "password_history";

  public void setLogger(PrintWriter importerLogger)
  {
    this.importerLogger = importerLogger;
  }

  public void setServicesTable(UamsProperties uamsServicesTable)
  {
      this.uamsServicesTable = uamsServicesTable;
  }

	/**
	 * Decides whether a name passes the context filters by comparing its upper-cased form, so the
	 * lists must hold upper-case names. With both lists null or empty, every name passes. A name
	 * found in include passes. Otherwise, when exclude has entries, any name missing from it
	 * passes. Example: with include empty and exclude [EXPIRATION], "expiration" becomes
	 * EXPIRATION, is found, and the result is false. With include [LENGTH] and exclude empty,
	 * "expiration" gives false.
	 */
	protected boolean isIncluded(List include, List exclude, String atributeName)
	{
		if (include==null || include.size() == 0)
		{
			if (exclude == null || exclude.size() == 0)
			{
				//No included attributes and no excluded attributes --> all allowed
				return true;
			}
		}
		/////////////////////   if include not null and included attribute --> allowed
		if (include!= null && include.size()>0)
		{
			if (include.contains(atributeName.toUpperCase()))
			{
				return true;
			}
		}
		/////////////////////    if exclude!= null and not excluded attribute --> allowed
		if (exclude!= null && exclude.size()>0)
		{
			if (!exclude.contains(atributeName.toUpperCase()))
			{
				return true;
			}
		}

		// Reached when include has entries but lacks the name, and exclude is empty or contains
		// it.
		return false;
	}

  /**
   * This method imports object from its xml document. The
   * method can  always import a UamsObject in a form of
   * Hashtable which contain the attribute name as a key and
   * the  attribute value as the value.
  */
  public UamsObjectSpec importObject(Element elem) throws UamsException
  {
    // A UamsException from validation passes through unchanged; any other failure, such as a
    // number that does not parse, is wrapped in UamsOperationException with its text.
    try
    {
      // getElementsByTagName returns every descendant attribute element in document order,
      // including ones nested deeper under elem.
      NodeList attributeNodes = elem.getElementsByTagName(XML_ATTRIBUTE);
      Hashtable h = new Hashtable();
      for (int i = 0; i < attributeNodes.getLength(); i++)
      {
        Element el = (Element)attributeNodes.item(i);

        // The mandatory flag defaults to true; only an explicit false, ignoring case and
        // surrounding spaces, makes a bad entry skippable instead of fatal.
        boolean isMandatory = true;
        String mandatory = el.getAttribute(XML_MANDATORY_ATTR);
        if (mandatory != null && mandatory.trim().equalsIgnoreCase("false"))
          isMandatory = false;

        String key  = stringFromNode(el, XML_KEY);
        String type = stringFromNode(el, XML_DATATYPE);
        String value = stringFromNode(el, XML_VALUE);

        // A non-mandatory entry with an empty key, type or value is logged and skipped; a
        // mandatory one makes validProperty throw.
        if (!validProperty(key, type, value, isMandatory))
          continue;

        // A later entry with the same key replaces the earlier one in the table.
        h.put(key, createPrimitiveObject(value, type));      
      }

      return new UamsObjectHashtableSpec(h);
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

  protected void handlePrimitiveAttribute(Document doc,
                                          Node node,
                                          String key,
                                          String value,
                                          String datatype,
                                          String nodeName)
  {
    // Null or empty values produce no element at all, so on import the attribute is simply absent.
    if (value == null)
      return;

    if (value.equals(""))
      return;

    // Builds a nodeName element with key, datatype and value children in that order, matching the
    // child order the DTD gives for attribute and property.
    Element attr = doc.createElement(nodeName);

    setTextNode(doc, attr, XML_KEY, key);
    setTextNode(doc, attr, XML_DATATYPE, datatype);
    setTextNode(doc, attr, XML_VALUE, value);

    //finally adding the attribute to the list
    node.appendChild(attr);
  }

  /**
   * Creates a tag element holding tagValue as text under parent; the caller fixes sibling order by
   * the order of its calls.
   */
  protected void setTextNode(Document doc, Node parent, String tag, String tagValue)
  {
    Node xmlNode = doc.createElement(tag);
    Node value = doc.createTextNode(tagValue);
    xmlNode.appendChild(value);
    parent.appendChild(xmlNode);
  }

  /**
   * This method is used by all Object2XmlHandlers. It sets all the needed
   * main nodes in an object's xml, those are the objName and className.
   */
  protected void setMainNodes(UamsObject obj,
                                 Document doc,
                                 Node node,
                                 String className)
  {
    // objName must come before className because the DTD fixes the order objName, className,
    // attributeList, propertyList; subclasses therefore call this before adding any list.
    Node objName = doc.createElement(XML_OBJ_NAME);
    Node name = doc.createTextNode(obj.getName());
    objName.appendChild(name);

    node.appendChild(objName);

    Node cl = doc.createElement(XML_CLASS_NAME);
    name = doc.createTextNode(className);
    cl.appendChild(name);
    node.appendChild(cl);
   }

  /**
   * Returns the text of the first descendant named key, trimmed unless elem carries trim="false".
   * elem must contain such a descendant, otherwise item(0) is null and the call throws. An element
   * with no child text gives null, which validProperty then treats as invalid.
   */
  public String stringFromNode(Element elem, String key)
  {
    Node n = elem.getElementsByTagName(key).item(0).getFirstChild();
    if (n == null)
      return null;

    String val = n.getNodeValue();

    if (val == null)
      return null;

    // getAttribute yields an empty string when the attribute is absent, so trimming is the
    // default.
    String trim = elem.getAttribute(XML_TRIM_ATTR);
    boolean doTrim = true;
    if (trim != null && trim.trim().equalsIgnoreCase("false"))
      doTrim = false;
  
    if (doTrim == false)
      return val;
    else
      return val.trim();
  }

  protected UamsProperties populateProperties(Element elem) throws Exception
  {
    // Mirrors the loop in importObject, but reads property elements and fills a UamsProperties.
    NodeList propety = elem.getElementsByTagName(XML_PROPERTY);
    UamsProperties prop = new UamsProperties();
    for (int i = 0; i < propety.getLength(); i++)
    {
      Element el = (Element)propety.item(i);

      boolean isMandatory = true;
      String mandatory = el.getAttribute(XML_MANDATORY_ATTR);
      if (mandatory != null && mandatory.trim().equalsIgnoreCase("false"))
        isMandatory = false;

      String key  = stringFromNode(el, XML_KEY);
      String type = stringFromNode(el, XML_DATATYPE);
      String value = stringFromNode(el, XML_VALUE);

      if (!validProperty(key, type, value, isMandatory))
        continue;

      // The type text is still required by validProperty but is ignored here. The value is decoded
      // by str2obj and cast, so a stream holding another class throws ClassCastException.
      if (key.equals(PASSWORD_HISTORY))
      {
        PasswordHistory hist = (PasswordHistory)str2obj(value);
        prop.put(key, hist);
      }
      else
        prop.put(key, createPrimitiveObject(value, type));
    }
    return prop;
  }

  protected void  setProperties(UamsObject propsOwner, 
                                Document doc,
                                Node node, 
                                Object2XmlContext context)
  {
    // Objects that cannot hold properties get no propertyList element at all.
    if (!(propsOwner instanceof UamsPropertiesOwner))
      return;

      List pExclude = context.getExcludeProperties();
      List pInclude = context.getIncludeProperties();
    Element propertyParent = doc.createElement(XML_PROPERTY_LIST);
    UamsPropertiesOwner obj = (UamsPropertiesOwner)propsOwner;

    // When the owner has no properties, an empty propertyList is still appended.
    if (obj.getProperties() != null)
    {
      UamsProperties prop =obj.getProperties();
      for (Enumeration e = prop.keys(); e.hasMoreElements();)
      {
        String propName = e.nextElement().toString();
        // Property names are filtered with the context's property lists, not its attribute lists.
        if (isIncluded(pInclude, pExclude, propName))
          setOneProperty(propName, obj , propertyParent,doc, propsOwner);
      }
    }

    //finally adding the properties structures to the entity
    node.appendChild(propertyParent);
  }

   public void setOneProperty(String propName, UamsPropertiesOwner obj , Node propertyParent, Document doc, UamsObject propsOwner)
   {
	  UamsProperties prop =obj.getProperties();
	  Object propValue = prop.get(propName);
	  // Wrapper types, String and Hashtable are written. For a Hashtable the datatype is its class
	  // name, which createPrimitiveObject does not match, so on import the value comes back as the
	  // flattened string.
	  if (isPrimitive(propValue.getClass())|| propValue instanceof Hashtable)
	  {
		  handlePrimitiveAttribute(doc,
		  propertyParent,
		  propName,
		  valueToString(propValue),
		  propValue.getClass().getName(),
		  XML_PROPERTY);
	  }
	  //Other Objects not handled by default
	  else
    {
		  // Other values are reported on standard output and skipped; they do not go to the
		  // importer logger.
		  System.out.println(propsOwner.getName() + ": Non primitive property " + propName + " of "+ propValue.getClass() + " is not exported. Only primitive properties are handled.");
    }
   }

  /**
   * Converts the value to string after checking it's type
   * if Hashtable -  will convert it in a string format of: "key=value,key=value " for all keys.
   * else will call toString on it. 
   */
  public String valueToString(Object value)
  {
    if (value == null)
      return null;
    
    // Keys must be Strings, or the cast throws ClassCastException. Entries follow the table's
    // enumeration order, so a table with a mapped to 1 and b mapped to 2 may give "a=1,b=2" or
    // "b=2,a=1".
    if (value instanceof Hashtable)
    {
      StringBuffer valueString = new StringBuffer();
      Hashtable h = (Hashtable)value;
      for (Enumeration en = h.keys(); en.hasMoreElements(); )
      {
        String key =(String) en.nextElement();
        String oValue = h.get(key).toString();

        if (valueString.length() > 0)
          valueString.append(",");
        valueString.append(key+"="+oValue);
      }
      return valueString.toString();
    }
    else
      return value.toString();
  }

  protected Object createPrimitiveObject(String value, String className) throws Exception
  {
    // Both full and simple wrapper names are accepted, matching the simple names written by the
    // handlers and the full names from getClass().getName(). Short, Long and Integer use decode,
    // so "0x10" gives 16 and "010" gives 8. Boolean turns any text other than true, ignoring case,
    // into false. Character keeps only the first char, and unknown types return the text
    // unchanged.
    if (className.equals("java.lang.String") || className.equals("String"))
      return value;
    else if (className.equals("java.lang.Boolean") || className.equals("Boolean"))
      return new Boolean(value);
    else if (className.equals("java.lang.Character") ||className.equals("Character"))
      return new Character(value.charAt(0));
    else if (className.equals("java.lang.Short") || className.equals("Short"))
      return Short.decode(value);
    else if (className.equals("java.lang.Long") || className.equals("Long"))
      return Long.decode(value);
    else if (className.equals("java.lang.Float") || className.equals("Float"))
      return new Float(value);
    else if (className.equals("java.lang.Double") || className.equals("Double"))
      return new Double(value);
    else if (className.equals("java.lang.Integer") || className.equals("Integer"))
      return Integer.decode(value);
    else if (className.equals("java.lang.Byte") || className.equals("Byte"))
      return new Byte(value);
    else
      return value;
  }

  /**
   * Class.isPrimitive is false for the boxed values that getClass() returns, so for property
   * values the name checks below decide.
   */
  protected boolean isPrimitive(Class c)
    {
      if (c.isPrimitive())
        return true;

      String cname = c.getName();

      if (cname.equals("java.lang.String"))
        return true;
      else if (cname.equals("java.lang.Boolean"))
        return true;
      else if (cname.equals("java.lang.Character"))
        return true;
      else if (cname.equals("java.lang.Short"))
        return true;
      else if (cname.equals("java.lang.Long"))
        return true;
      else if (cname.equals("java.lang.Float"))
        return true;
      else if (cname.equals("java.lang.Double"))
        return true;
      else if (cname.equals("java.lang.Integer"))
        return true;
      else if (cname.equals("java.lang.Byte"))
        return true;
      else
        return false;
  }

  /**
   * Checks key, then type, then value, and stops at the first failure. A mandatory entry throws
   * UamsIllegalArgumentException naming the key; any other entry is logged and rejected with
   * false.
   */
  public boolean validProperty(String key, String type, Object value, boolean isMandatory) throws UamsIllegalArgumentException
  {
    if (key == null || key.equals(""))
    {
      if (isMandatory)
        throw new UamsIllegalArgumentException("Invalid key of attribute/property");
      else
      {
        logInfo(">>>>>>> Problem : Invalid name of attribute/property");
        return false;
      }
    }

    if (type == null || type.equals(""))
    {
      if (isMandatory)
        throw new UamsIllegalArgumentException("Invalid type of " + key + " attribute/property");
      else
      {
        logInfo(">>>>>>> Problem : Invalid type of " + key + " attribute/property");
        return false;
      }
    }

    if (value == null || value.toString().equals(""))
    {
      if (isMandatory)
        throw new UamsIllegalArgumentException("Invalid value of " + key + " attribute/property");
      else
      {
        logInfo(">>>>>>> Problem : Invalid value of " + key + " attribute/property");
        return false;
      }
    }

    return true;
  }

  /**
   * Throwables are written with their full stack trace and anything else with toString. If
   * setLogger was never called, println throws on the null logger and the catch prints that
   * exception's stack trace instead.
   */
  public void logInfo(Object info)
  {
    try
    {
      if (info instanceof Throwable)
      {
        Throwable err = (Throwable)info;
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        err.printStackTrace(pw);
        importerLogger.println(sw.getBuffer().toString());
      }
      else
      {
        importerLogger.println(info.toString());
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Turns stored text back into an object: NonRFCBase64 decoding to bytes, gunzip, then Java
   * deserialization.
   */
  private Object str2obj(String str) throws Exception
  {
    byte[] data = NonRFCBase64.decode(str);
    ByteArrayInputStream bs = new ByteArrayInputStream(data);
    GZIPInputStream  is = new GZIPInputStream(bs);
    ObjectInputStream dis = new ObjectInputStream(is);
    // The filter accepts classes in packages under mellano and java and rejects all others; it
    // must be set before readObject to take effect.
    dis.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
    return dis.readObject();
  }
}
