/*
 * Converts stored object fields to and from the text values held in a Hashtable, as the base for
 * concrete schema links. init must run before use: it finds the object factory, keeps an optional
 * session and picks Base64 or Base16 for binary values. Subclasses define how whole objects map to
 * table entries through the four abstract methods, and they can call readProperty and
 * writeProperty for single values. writeProperty puts a type prefix on each value, and
 * readProperty uses that prefix to rebuild the value.
 */
package mellano.uamsimpl.server.obj.storage.file;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectFactory;
import mellano.uamsimpl.shared.utils.Base16;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

//********************************************************************************
/**
    FileObjectSchemaLink is a class for schemas which converts objects into storable properties and back.
    <p>
*/
public abstract class FileObjectSchemaLink implements HashSchemaLink, UamsInitializable
{
   /**
    Property object factory service name.
   */
   public static final String PN_OBJECT_FACTORY_SERVICE    = "object.factory";


  /**
    Property session object
  */
   public static final String PN_SESSION_OBJECT            = "session";

  /**
    Property use Base64/16.
  */
   public static final String PN_USE_BASE64            = "use.base64";

  /**
    Default  for use Base64.
  */
   public static final boolean DEFAULT_USE_BASE64        = true;



  /**
    Prefix for string values.
  */
   public static final String STRING_PREFIX            = "S:";

  /**
    Prefix for object values.
  */
   public static final String OBJECT_PREFIX            = "O:";

  /**
    Prefix for integer values.
  */
   public static final String INTEGER_PREFIX            = "I:";

  /**
    Prefix for long values.
  */
   public static final String LONG_PREFIX = "L:";

  /**
    The cached type id of the stored objects.
  */
  protected int objectType = -1;

  /**
    A reference to object factory used in order to create objects in factory way.
  */
  protected UamsObjectFactory factory = null;

  /**
    Session to the objects factory.
  */
  protected Object session = null;

  /**
     If true work Base64 scheme
     else work with Base16 scheme.
  */
  protected boolean useBase64 = DEFAULT_USE_BASE64;



   //***************************************************************************
   //M: UamsInitializable
   //***************************************************************************
   public void init( UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
   {

  /* name of service to retrive object factory from */
    String className = props.getString( PN_OBJECT_FACTORY_SERVICE, null );
     // Fails here when no factory service name is configured, before any lookup is tried.
     if ( className == null)
      throw new UamsConfigurationException( "Object factory is not defined.");

    // The session may be null. It is only kept in a field for subclasses to use.
    session = props.getObject(PN_SESSION_OBJECT, null);

    factory = (UamsObjectFactory) context.lookup(className);
    // A lookup that returns null stops init with a configuration error, so factory is never null
    // after init succeeds.
    if (factory == null)
      throw new UamsConfigurationException( "Failed to obtain object object factory service.");

    // readProperty decodes with this same flag, and a stored value has no marker for its encoding.
    // Reading a file with a different setting from the one used to write it gives wrong bytes.
    useBase64 = props.getBoolean(PN_USE_BASE64, DEFAULT_USE_BASE64);
  }

  /**
   * The first id the factory returns is cached, and later calls return it whatever typeName they
   * pass. If the factory returns -1, it is asked again on each call.
   */
  protected int getType(String typeName) throws UamsException, UamsNotFoundException {
    if (objectType == -1) {
      objectType = factory.getTypeId(typeName);
    }
    return objectType;
  }

  /**
   * Each subclass decides which keys in hashTable hold one object's fields.
   */
  abstract public UamsObject getObject(Hashtable hashTable, String name) throws UamsNotFoundException, UamsException;

  abstract public void setObject(Hashtable hashTable, UamsObject object) throws UamsException;

  abstract public void removeObject(Hashtable hashTable, String name) throws UamsException, UamsNotFoundException;

  abstract public Enumeration getNames(Hashtable hashTable, String pattern) throws UamsException;

  /**
   * value must not be null, because startsWith would throw NullPointerException. For example,
   * "I:42" gives Integer 42 and "S:abc" gives "abc".
   */
  protected Object readProperty( String value ) throws UamsException, Exception
  {
    String converted = value;

    if ( converted.startsWith(STRING_PREFIX) ) {  //String value
      return (Object)converted.substring( STRING_PREFIX.length(), converted.length() );
    }

    if ( converted.startsWith(OBJECT_PREFIX) ) {  //Serialized object value
      converted = converted.substring( OBJECT_PREFIX.length(), converted.length() );

      byte []decoded = null;
      if (useBase64)
        decoded = NonRFCBase64.decode( converted );
      else
        decoded = Base16.decode( converted );

      ByteArrayInputStream     bais = new ByteArrayInputStream( decoded );
      ObjectInputStream        ois  = new ObjectInputStream( bais );
      // Fails with ClassNotFoundException when the stored class is not on the classpath.
      Object                   o    = ois.readObject();

      ois.close();

      return o;
    }

    if ( converted.startsWith(INTEGER_PREFIX) ) {  //Integer value
      converted = converted.substring( INTEGER_PREFIX.length(), converted.length() );
      // Bad digits throw NumberFormatException, which reaches the caller as an Exception.
      return new Integer( Integer.parseInt(converted) );
    }

    if ( converted.startsWith(LONG_PREFIX) ) {  //Long value
      converted = converted.substring( LONG_PREFIX.length(), converted.length() );
      return new Long( Long.parseLong(converted) );
    }

    // A value with none of the four prefixes is decoded and deserialized as if it had "O:".
    byte []decoded = null;
    if (useBase64)
      decoded = NonRFCBase64.decode( converted );
    else
      decoded = Base16.decode( converted );

    ByteArrayInputStream     bais = new ByteArrayInputStream( decoded );
    ObjectInputStream        ois  = new ObjectInputStream( bais );
    Object                   o    = ois.readObject();

    ois.close();
    return o;
  }

  /**
   * A null obj matches none of the instanceof tests, so it is serialized and reads back as null.
   * For example, Long 7 gives "L:7".
   */
  protected String writeProperty( Object obj ) throws UamsException, Exception
  {
    if ( obj instanceof String ) {
      String ret = null;
      ret = STRING_PREFIX +obj;
      return ret;
    }

    if ( obj instanceof Integer ) {
      String ret = null;
      int val = ((Integer)obj).intValue();
      ret = INTEGER_PREFIX +val;
      return ret;
    }

    if ( obj instanceof Long ) {
      String ret = null;
      long val = ((Long)obj).longValue();
      ret = LONG_PREFIX +val;
      return ret;
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    ObjectOutputStream oos = new ObjectOutputStream( baos );
    // Throws NotSerializableException for an object whose class does not implement Serializable.
    oos.writeObject(obj);
    // Closing first flushes the stream's buffered block data into baos, so toByteArray gets the
    // full serialized form.
    oos.close();
    byte []b = baos.toByteArray();

    String ret = null;
    if (useBase64)
      ret = NonRFCBase64.encode( b );
    else
      ret = Base16.encode( b );

    // The prefix is added after encoding, so readProperty strips it before decoding.
    ret = OBJECT_PREFIX +ret;

    return ret;
  }

}
