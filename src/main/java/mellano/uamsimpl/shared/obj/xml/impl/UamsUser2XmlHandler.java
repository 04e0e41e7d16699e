/*
 * Converts user objects to and from XML elements. On import, importObject gathers every nested
 * attribute element into a Hashtable, turns the comma-separated roles value into a String array,
 * adds the properties from populateProperties, and wraps it all in a UamsObjectHashtableSpec. On
 * export, exportObject builds a uamsObject element in three steps: main nodes, then the attribute
 * list, then the property list. Credentials are written under a key chosen by the credential's
 * type, and a password history is serialized, gzipped and Base64-encoded.
 */
package mellano.uamsimpl.shared.obj.xml.impl;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirable;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsPropertiesOwner;
import mellano.uams.UamsUser;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.xml.Object2XmlContext;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.zip.GZIPOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class is responsible for converting UamsUser from XML to Object and vise-versa.
 *
 */
public class UamsUser2XmlHandler extends Object2XmlHandlerImpl
{
   /**
    * A delimeter for UamsDigest Digest credentials
    */   
   public static final String UAMS_DIGEST_CRED_DELIMITER = ";";

   public UamsUser2XmlHandler()
   {
   	super();
   }

	/* The Input XML might look like
	 <uamsObject className="mellano.uams.UamsUser" name="sampleuser" id="409">
	   <attributeList>
	     <attribute datatype="String[]" key="roles">role_root,role_writer</attribute>
	     <attribute datatype="Integer" key="badLoginCount">0</attribute>
	     <attribute datatype="java.util.Date" key="lastLoginDate">null</attribute>
	     <attribute datatype="java.util.Date" key="lastBadLoginDate">null</attribute>
	     <attribute datatype="mellano.uams.UamsCredential" key="credentials">null</attribute>
	     <attribute datatype="java.util.Date" key="effectiveDate">null</attribute>
	     <attribute datatype="java.util.Date" key="expiration">null</attribute>
	     <attribute datatype="Long" key="flags">0</attribute>
	   </attributeList>
	   <propertyList>
	     <property datatype="String" key="strpn_domain">my:sampleuser</property>
	     <property datatype="String" key="strpn_service">keycast</property>
	   </propertyList>
	 </uamsObject>
	*/         
   public UamsObjectSpec importObject(Element element) throws UamsException
   {
      // Apart from UamsIllegalArgumentException, every failure in parsing is reported as a
      // UamsOperationException.
      try
      {
         // getElementsByTagName matches all descendants with this tag, not just direct children,
         // while property elements are skipped because their tag differs.
         NodeList attrList = element.getElementsByTagName("attribute");
         java.util.Hashtable attributes = new java.util.Hashtable();
         for (int i = 0; i < attrList.getLength(); i++)
         {
            Element attribute = (Element) attrList.item(i);

            String mandatoryStr = attribute.getAttribute("mandatory");
            //default value is "true"
            boolean mandatory = true;
            // A DOM attribute that is absent reads as an empty string, so mandatory stays true.
            // Only a trimmed value equal to "false", in any case, turns it off.
            if(mandatoryStr != null && mandatoryStr.trim().equalsIgnoreCase("false")) mandatory = false;

            String key = stringFromNode(attribute, "key");
            String dataType = stringFromNode(attribute, "datatype");
            String value = stringFromNode(attribute, "value");

            if(validProperty(key, dataType, value, mandatory))
            {
        		// The "roles" attribute is typed as an array of strings, but will not be saved as such by the objectImporter i.e.
        		// as an array. See if this is the case and handle appropriately - split the single role value on commas and set
        		// the attribute value to  array of string.
        		if(key.equals("roles"))
        		{
        			// The value is split without trimming. For example, "role_root,role_writer"
        			// gives {"role_root","role_writer"}, "a, b" gives {"a"," b"}, and an empty
        			// value gives {""}.
        			String[] arrayOfRoles = value.split(",");
        			attributes.put("roles", arrayOfRoles);
        		}
                else
        		{
                   // Hashtable rejects null values, so a null from createPrimitiveObject would
                   // throw a NullPointerException, which the general catch below turns into a
                   // UamsOperationException.
                   attributes.put(key, createPrimitiveObject(value, dataType));
        		}
            }
            //else not valid, ignore it
         }//for (int i = 0; i < attrList.getLength(); i++)

         // Stored last, so this replaces any attribute that was also keyed "properties".
         attributes.put("properties", populateProperties(element));
         
         return new UamsObjectHashtableSpec(attributes);
      }//try
      catch(UamsIllegalArgumentException ue)
      {//change it so that it will be caught by the calling code
         // This catch sits ahead of the general one, so callers receive the original exception
         // type instead of a wrapped one.
         throw ue;
      }
      catch (Exception e)
      {
         // Only the text of toString is kept; the cause and its stack trace are dropped.
         throw new UamsOperationException(e.toString());
      }

   }//importObject
   
  /** 
   * Converts the user into a uamsObject element holding its attribute list and property list.
    */
   public Node exportObject(UamsObject obj, Document dom, Object2XmlContext context)
   {
      Element uamsObject = dom.createElement("uamsObject");
      // The class name written is always that of UamsUser, whatever the runtime class of obj.
      setMainNodes(obj, dom, uamsObject, UamsUser.class.getName());
      setAttributes(obj, dom, uamsObject, context);
      setProperties(obj, dom, uamsObject, context);
      return uamsObject;
   } //exportObject

   /**
    * Converting the properties to xml elements
    */
   public void setOneProperty(String key, UamsPropertiesOwner obj, Node propertyList, Document dom, UamsObject entity)
   {
      // A key with no value here would make value.getClass() below throw a NullPointerException,
      // so callers must pass only keys that have a value.
      Object value = obj.getProperties().get(key);

      if(isPrimitive(value.getClass()))
      {
         // The datatype is the runtime class name, for example java.lang.Integer for an Integer
         // value.
         handlePrimitiveAttribute(dom, propertyList, key, valueToString(value), value.getClass().getName(), "property");
      }
      else //support handling password_history
      {
	       // password_history is the only non-primitive property that gets exported; any other one
	       // is reported on the console and skipped.
	       if(key.equals("password_history"))
	       {
	          String password_history = null;
	          try
	          {
	             // If serialization fails, the error is logged under the entity name and the
	             // element is still written, with a null value.
	             password_history = obj2str(value);
	          }
	          catch (Exception e)
	          {
	             DebugLog.log(entity.getName(), e.getMessage());
	          }

	          handlePrimitiveAttribute(dom, propertyList, "password_history", password_history, "String", "property");
	       }
	       else
	          System.out.println(entity.getName()+ ": Non primitive property "+key+" of "+value.getClass()+ " is not exported. Only primitive properties are handled.");
      } //Non Prim
   }//setOneProperty

  /**
   * Converting the attributes to xml elements
   */
    private void setAttributes(UamsObject obj, Document dom, Node uamsObject, Object2XmlContext context)
   {
      java.util.List exList = context.getExcludeAttribures();
      java.util.List inList = context.getIncludeAttributes();
      Element attributeList = dom.createElement("attributeList");

      // obj must be a UamsUser, or this cast throws ClassCastException.
      UamsUser user = (UamsUser)obj;
      if( isIncluded(inList, exList, "badLoginCount") )
      {
        int bad = user.getBadLoginCount();
        handlePrimitiveAttribute(dom, attributeList, "badLoginCount", bad + "", "Integer", "attribute");
      }
      if( isIncluded(inList, exList, "lastLoginDate") )
      {
        // The boolean picks which date is read: true feeds lastLoginDate and false feeds
        // lastBadLoginDate.
        long date = user.getLoginDate(true);
        handlePrimitiveAttribute(dom, attributeList, "lastLoginDate", date + "", "Long", "attribute");
      }
      if( isIncluded(inList, exList, "lastBadLoginDate") )
      {
        long date = user.getLoginDate(false);
        handlePrimitiveAttribute(dom, attributeList, "lastBadLoginDate", date + "", "Long", "attribute");
      }
      // The single include key "credentials" governs all of the credential output, but the key
      // that is written depends on the credential type. The instanceof checks run in order and the
      // first match wins; a credential of any other type writes no credential element but can
      // still export its expiration.
      if( isIncluded(inList, exList, "credentials") )
      {
        UamsCredential cred = user.getCredentials();
        if (cred !=null)
	{
          // The stored hash bytes are Base64-encoded in the same way digestFromPassword encodes
          // its result.
          if (cred instanceof mellano.uamsimpl.shared.credentials.DigestCredential)
              handlePrimitiveAttribute(dom, attributeList, "digestCredentials", NonRFCBase64.encode(((mellano.uamsimpl.shared.credentials.DigestCredential)cred).getHashedPassword()), mellano.uamsimpl.shared.credentials.DigestCredential.class.getName(), "attribute");
          else if(cred instanceof mellano.uams.UamsPasswordCredential)
          {
              try
              {
                 // A password credential is hashed at export time, so the XML carries a digest
                 // under the DigestCredential type rather than the password itself. If hashing
                 // fails, the error is only logged and no element is written.
                 handlePrimitiveAttribute(dom, attributeList, "digestCredentials", digestFromPassword((mellano.uams.UamsPasswordCredential)cred), mellano.uamsimpl.shared.credentials.DigestCredential.class.getName(), "attribute");
              }
              catch (Exception e)
              {
                 DebugLog.log(obj.getName(), e.getMessage());
              }
         }
         else if(cred instanceof mellano.uamsimpl.shared.credentials.UamsDigestCredential)
         {
           // The value joins the crypto resource and the digest with the delimiter, for example
           // resource "r1" and digest "xyz" give "r1;xyz".
           handlePrimitiveAttribute(dom, attributeList, "uamsDigestCredentials", ((mellano.uamsimpl.shared.credentials.UamsDigestCredential)cred).getCryptoResource()+UAMS_DIGEST_CRED_DELIMITER+((mellano.uamsimpl.shared.credentials.UamsDigestCredential)cred).getDigest(), mellano.uamsimpl.shared.credentials.UamsDigestCredential.class.getName(), "attribute");
         }
         else if(cred instanceof mellano.uamsimpl.shared.credentials.ClientTokenCredential)
             handlePrimitiveAttribute(dom, attributeList, "clientTokenCredential", ((mellano.uamsimpl.shared.credentials.ClientTokenCredential)cred).getDN(), mellano.uamsimpl.shared.credentials.ClientTokenCredential.class.getName(), "attribute");
          else if(cred instanceof mellano.uamsimpl.shared.credentials.UamsRejectCredential)
             handlePrimitiveAttribute(dom, attributeList, "UamsRejectCredential", ((mellano.uamsimpl.shared.credentials.UamsRejectCredential)cred).getDN(), mellano.uamsimpl.shared.credentials.UamsRejectCredential.class.getName(), "attribute");

         // This check sits inside the null test, so the expiration is exported only when
         // credentials are included, the credential is not null and it is UamsExpirable.
         if( isIncluded(inList, exList, "passwordExpirationDate")  )
         {
           if(cred instanceof UamsExpirable)
           {
              long date = ((UamsExpirable)cred).getExpiration();
              handlePrimitiveAttribute(dom, attributeList, "passwordExpirationDate", date + "", "Long", "attribute");
           }
         }
        }//if (cred !=null)
      }
      if( isIncluded(inList, exList, "effectiveDate") )
      {
        long date = user.getEffectiveDate();
        handlePrimitiveAttribute(dom, attributeList, "effectiveDate", date + "", "Long", "attribute");
      }
      if( isIncluded(inList, exList, "expiration") )
      {
        long date = user.getExpiration();
        handlePrimitiveAttribute(dom, attributeList, "expiration", date + "", "Long", "attribute");
      }
      if( isIncluded(inList, exList, "flags") )
      {
        long flags = user.flagsToLong();
        handlePrimitiveAttribute(dom, attributeList, "flags", flags + "", "Long", "attribute");
      }
      if( isIncluded(inList, exList, "roles") )
      {//handling the roles attribute, that is a vector!!! separate with commas.
          Enumeration roles = user.getRoles();
          StringBuffer sb = new StringBuffer();
          // Commas go only between roles, so the enumeration A, B gives "A,B" and an empty one
          // gives "". This matches the split on commas in importObject.
          while(roles.hasMoreElements())
          {
              if(sb.length() > 0)
                  sb.append(",");
              sb.append(roles.nextElement().toString());
          }

          handlePrimitiveAttribute(dom, attributeList, "roles", sb.toString(), "String[]", "attribute");
      }
      // The list is appended only after all of its children are built, even when every attribute
      // was excluded.
      uamsObject.appendChild(attributeList);
   } //setAttributes

   /**
    * converting an object to String for xml
    */
   private String obj2str(Object o) throws Exception
   {
      // The object is Java-serialized into a gzip stream over a byte buffer, and the compressed
      // bytes are Base64-encoded.
      ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
      GZIPOutputStream gzipOut = new GZIPOutputStream(byteOut);
      try
      {
         ObjectOutputStream out = new ObjectOutputStream(gzipOut);
         out.writeObject(o);
         // flush pushes the serializer's buffered bytes into the gzip stream, and finish then
         // writes the gzip trailer. Without these steps the bytes read at the end would be
         // incomplete.
         out.flush();
         gzipOut.finish();
      }
      finally
      {
         // Closing in finally releases the compressor even when writeObject throws. The byte
         // buffer can still be read after the close.
         gzipOut.close();
      }

      return NonRFCBase64.encode(byteOut.toByteArray());
   }//obj2str

   protected String digestFromPassword(UamsPasswordCredential passwordCredential) throws UamsOperationException
   {
      DigestCredential digCred = null;
      String password = passwordCredential.getPassword();
      // getExpiration returns a Long, so a null expiration would make longValue throw a
      // NullPointerException.
      Long expirationDate = passwordCredential.getExpiration();
      digCred = new DigestCredential(password, expirationDate.longValue());
      return NonRFCBase64.encode(digCred.getHashedPassword());
   }//digestFromPassword
}//class UamsUser2XmlHandler
