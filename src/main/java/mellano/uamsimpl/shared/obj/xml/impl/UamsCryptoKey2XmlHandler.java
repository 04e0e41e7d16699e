/*
 * Exports a UamsCryptoKey as a uamsObject element holding objName, className and an attributeList,
 * with no propertyList. Each key field is written only when isIncluded accepts its name under the
 * context's attribute lists. Every field goes through handlePrimitiveAttribute, which drops null
 * or empty values. Import is left to the inherited importObject, which reads the attributes back
 * into a hashtable using the datatype names written here.
 */
package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsObject;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Allows importing and exporting object to/from xml
 */
public class UamsCryptoKey2XmlHandler extends Object2XmlHandlerImpl
{

  /**
   * This method exports a UamsCryptoKey to its xml equavalent 
   */
  public Node exportObject(UamsObject rawvo,
                           Document doc,
                           Object2XmlContext context)
  {
    //All the object maintains (UamsCryptoKey in this case) will be added to
    //the attribute list in order to make the importing process eassier.
   
    //Adding the object node
    Element objNode = doc.createElement(XML_UAMS_OBJECT);
    // The class name written is that of UamsCryptoKey itself, whatever the runtime class of rawvo.
    setMainNodes(rawvo, doc, objNode, UamsCryptoKey.class.getName());
    setAttributes(rawvo, doc, objNode, context);

    return objNode;
  }

  private void setAttributes(UamsObject obj,
                             Document doc,
                             Node objNode,
                             Object2XmlContext context)
  {

    // The context must not be null; its lists are compared against upper-cased names such as
    // CREATIONDATE.
    List exclude = context.getExcludeAttribures();
    List include = context.getIncludeAttributes();

    //Adding the attributes list to the object
    //This is the tag in all uamsObjects we have in this deployment scheme

    Element attributesParent = doc.createElement(XML_ATTRIBUTE_LIST);
    // Any object that is not a UamsCryptoKey makes this cast throw ClassCastException.
    UamsCryptoKey vo = (UamsCryptoKey)obj;

    if (isIncluded(include, exclude, "creationDate"))
    {
      // Concatenating with an empty string turns the value into text that is never empty, so
      // numeric fields are always written when included; a creation date of 0 exports as "0".
      String creationDate = vo.getCreationDate()+"";
      // Simple type names such as Long are used here; createPrimitiveObject maps them back on
      // import, using Long.decode for this one.
      handlePrimitiveAttribute(doc, attributesParent,"creationDate", creationDate+"", "Long", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "expiration"))
    {
      String expiration = vo.getExpiration()+"";
      handlePrimitiveAttribute(doc, attributesParent,"expiration", expiration+"", "Long", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "usageCounter"))
    {
      String usageCounter = vo.getUsageCounter()+"";
      handlePrimitiveAttribute(doc, attributesParent,"usageCounter", usageCounter+"", "Long", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "length"))
    {
      String length = vo.getLength()+"";
      handlePrimitiveAttribute(doc, attributesParent,"length", length+"", "Integer", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "cryptoAlgorithm"))
    {
      String cryptoAlgorithm = vo.getCryptoAlgorithm();
      // A null or empty algorithm string is skipped by handlePrimitiveAttribute, so these text
      // fields may be absent from the export.
      handlePrimitiveAttribute(doc, attributesParent,"cryptoAlgorithm", cryptoAlgorithm, "String", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "cryptoAlgorithmMode"))
    {
      String cryptoAlgorithmMode = vo.getCryptoAlgorithmMode();
      handlePrimitiveAttribute(doc, attributesParent,"cryptoAlgorithmMode", cryptoAlgorithmMode, "String", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "cryptoAlgorithmPadding"))
    {
      String cryptoAlgorithmPadding = vo.getCryptoAlgorithmPadding();
      handlePrimitiveAttribute(doc, attributesParent,"cryptoAlgorithmPadding", cryptoAlgorithmPadding, "String", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "cryptoFormat"))
    {
      String cryptoFormat = vo.getCryptoFormat();
      handlePrimitiveAttribute(doc, attributesParent,"cryptoFormat", cryptoFormat, "String", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "flags"))
    {
      // All flags are exported together as the single long that flagsToLong returns.
      String flags =   vo.flagsToLong()+"";
      handlePrimitiveAttribute(doc, attributesParent,"flags", flags+"", "Long", XML_ATTRIBUTE);
    }

    if (isIncluded(include, exclude, "formattedKey"))
    {
      byte[] formattedKey = vo.getFormattedKey();
      // Key bytes are written as NonRFCBase64 text with type String, so import returns the encoded
      // text, not the bytes.
      handlePrimitiveAttribute(doc, attributesParent,"formattedKey", NonRFCBase64.encode(formattedKey), "String", XML_ATTRIBUTE);
    }

    //finally adding the attribute to the list
    objNode.appendChild(attributesParent);
  }
}
