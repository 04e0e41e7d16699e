package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;
import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uamsimpl.shared.module.UamsMContextLoader;
import mellano.uamsimpl.shared.module.UamsModuleContext;
import mellano.uamsimpl.shared.service.config.UamsLocalPropertiesManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The UamsConfigProperitesImpl class implements the UamsConfigProperties interface.
 * This is a utility class that decodes different data types from its string representation.<br>
 * The following example is provided with the data types handled by this class:
 * <pre>
 * uams.mydata.odd.number = 3
 * uams.mydata.even.number = 0
 * uams.mydata.fraction.number = 0.02
 * uams.mydata.manyodd.numbers = 1, 3, 5, 7, 333
 * uams.mydata.flagarray = on, off, yes, no, true, false, 0, non_zero
 * </pre>
 * Internally, it uses the {@link mellano.uams.UamsProperties}) object for holding and retrieving the data.<br>
 * Additionally, for sensitive data the {@link mellano.uams.crypto.UamsEncryptionService}) object is used which 
 * provides encryption for security information such as passwords that is entered as unencrypted string data in 
 * the property file. If some information is already encrypted, the explicitly stored encrypted text will be
 * decrypted. The {@link mellano.uams.UamsOperationException} exception will be thrown when the data format is
 * not correct for the data type.<br>
 * For example, adding 3d to the property file will throw an <i>UamsOperationException</i> exception.
 * <br>The delimiter of a key-value pair does not have to be ';' and '='.
 *
 * @see mellano.uams.module.UamsConfigProperties
 * @see mellano.uams.UamsProperties
 */

public class UamsConfigProperitesImpl implements UamsConfigProperties {
  /** The UAMS Crypto service name.*/
  private static final String UAMS_CONFIG_CRYPTO = "uams.config.crypto";
  
  /**
   * Defaults for getPropertyList. The two-argument getPropertyList passes ';' and '=' as literals
   * rather than these constants, so changing them here does not change that overload.
   */
  public static final char DEFAULT_PROPERTY_DELIMITER   = ';';
  public static final char DEFAULT_KEY_VALUE_DELIMITER  = '=';
  
  /**
   * The <code>properties</code> param holds the base properties data. 
   */
  private UamsProperties properties = null;
  
  /**
   * The instance of the Crypto Service of this module.
   */
  private UamsEncryptionService crypto = null;
  
  /**
   * The local properties manager for updating persistent values of this module.
   */
  private UamsLocalPropertiesManager config = null;
  
  /**
   * An instance of the loader of this module.
   */
  private UamsMContextLoader loader = null;
  
  /**
   * An instance of this module context.
   */
  private UamsModuleContext context = null;
  
  /**
   * The <code>sharedProperties</code> param holds the  shared properties data.
   */
  private UamsProperties sharedProperties = null;
  
  /**
   * Construct an instance of the UamsConfigProperties object with the given properties data.
   */
  public UamsConfigProperitesImpl(UamsProperties base) {
    // With no crypto service or local properties manager, getSensitiveString throws 1600040 for
    // any non-blank value. No shared store is set either.
    this(base, null, null, null, null);
  }
  
  /**
   * Construct an instance of the UamsConfigProperties object with the given properties data and
   * values. This constructor is used for sensitive data management, encryption of unencrypted
   * information inside the property file.
   * @param base the base properties object. 
   * @param crypto the encryption service object.
   * @param config the local properties manager.
   * @param loader the module loader object.
   * @param context the properties' module context object.
   */
  public UamsConfigProperitesImpl(UamsProperties base, UamsEncryptionService crypto, 
                                  UamsLocalPropertiesManager config, UamsMContextLoader loader,
                                  UamsModuleContext context) {
    // No shared store is set here, so getSharedProperties and setSharedProperties need the
    // six-argument constructor.
    this(base, null, crypto, config, loader, context);
  }
  
  /**
   * Construct an instance of the UamsConfigProperties object with the given properties data and
   * values. This constructor is used for sensitive data management, encryption of unencrypted
   * information inside the property file.
   * @param base the base properties object. 
   * @param sharedBase the shared properties object.
   * @param crypto the encryption service object.
   * @param config the local properties manager.
   * @param loader the module loader object.
   * @param context the properties' module context object.
   */
  public UamsConfigProperitesImpl(UamsProperties base, UamsProperties sharedBase, UamsEncryptionService crypto, 
      UamsLocalPropertiesManager config, UamsMContextLoader loader, UamsModuleContext context) {
	  
	// Arguments are stored as given, without checks. base must be non-null because every getter
	// reads it.
	this.properties = base;
	this.sharedProperties = sharedBase;
    this.crypto = crypto;
    this.config = config;
    this.context = context;
    this.loader = loader;
  }
  
  /**
   * Return the value of a sensitive data property from the local properties file with the given
   * name. If the property name does not exist, returns the default value provided. If the sensitive
   * data is not already encrypted, this call will replace the string value in the configuration 
   * with it's encrypted version.
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if there is an encryption problem.
   */
  public String getSensitiveString(String name, String defaultValue) 
      throws UamsOperationException {
	  
    // The value is read untrimmed. A missing, empty or whitespace-only value returns the default
    // before the crypto service is consulted, so blank entries never need one.
    String value = (String) properties.get(name);
    if ((value == null) || (value.trim().equals(""))) {
      return defaultValue;
    }
      
    // Both the crypto service and the local properties manager are required, even to decrypt a
    // value that is already encrypted. The plaintext branch also dereferences loader.
    if ((crypto != null) && (config != null)) {
      try{
        // check if it is already  encrypted
        String realValue;
        // The encryption check sees the raw value, while encryption below works on the trimmed
        // text.
        if (!crypto.isEncrypted(null, UAMS_CONFIG_CRYPTO, value)) {
          realValue = value.trim();
          // encrypt it
          String encrypted = crypto.encryptMsg(null, UAMS_CONFIG_CRYPTO, realValue.getBytes());
          // set it
          String variable = loader.getVariable(context, name);
          if (variable == null) {
            return realValue;
          } else {
        	// Every local entry whose key equals the variable and whose trimmed value equals the
        	// plaintext is rewritten with the encrypted text. An entry whose value no longer
        	// matches is left alone.
        	Map entries = config.getEntries(null);
          	Set entrySet = entries.entrySet();              
            Iterator iterator = entrySet.iterator();
              
            while(iterator.hasNext()){
            	Entry entry = (Entry) iterator.next();
            	String tmpKey = (String) entry.getKey();
            	String tmpValue = (String) entry.getValue();
            	tmpValue = tmpValue.trim();
            	if (tmpKey.equals(variable) && realValue.equals(tmpValue)) {
            		config.set(null, tmpKey, encrypted);
            	}
              	
            }
          }
        } else {
          // decrypt it
          byte[] bytes = crypto.decryptMsg(null, UAMS_CONFIG_CRYPTO, value);
          // Decoding uses the platform default charset, the same one realValue.getBytes() uses
          // when encrypting. A different charset on either side would alter non-ASCII values.
          realValue = new String(bytes);
        }   

        // Both branches return plaintext. The encrypted form is only ever written to the local
        // properties manager.
        return realValue;
      } catch(UamsException ex){
        ex.printStackTrace();
        // Any UamsException from the crypto service, loader or properties manager is reported as
        // 1600041 with the cause attached. Its stack trace is also printed.
        throw new UamsOperationException(1600041, ex);
      } 
    }
    else{
      String s[] = new String[]
      {
    	 "UamsConfigProperitesImpl"
      };
      // The single message argument is the class name.
      throw new UamsOperationException(1600040, s);
    }
  } 

  /**
   * Return the value of a local property with the given name. If
   * the property name does not exist or its value is blank, returns the default value provided. 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   */ 
  public String getString(String name, String defaultValue) {
    // Stored values must be Strings. Any other type fails the cast with ClassCastException.
    Object o = properties.get(name);
    if (o == null)
      return defaultValue;
    String ret = (String) o;
    if (ret.trim().equals(""))
      return defaultValue;
    // The value is trimmed, so the numeric getters below accept input such as " 42 ".
    return ret.trim();
  } 
  
  /**
   * Return the integer value of a local property with the given name. If
   * the property name does not exist, returns the default value provided. 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property integer value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for integer type.
   */
  public int getInt(String name, int defaultValue) 
                       throws UamsOperationException { 
    // Going through getString makes an empty or whitespace-only value return the default rather
    // than fail parsing.
    String string = getString(name, null);
    if(string == null)
      return defaultValue;
    else{
        try{
          // An optional sign is accepted. "1.0", "3d" or an out-of-range value such as 2147483648
          // throws, and becomes 1600042 carrying the name, the trimmed value and the type name.
          return Integer.parseInt(string);
        } catch(NumberFormatException e){
          String s[] = new String[]
          {
            name, string, "integer"
          };
          throw new UamsOperationException(1600042, s);
        }
    }
  } 

  
  /**
   * Return the long value of a local property with the given name. If
   * the property name does not exist, returns the default value provided. 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property long value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for long type.
   */
  public long getLong(String name, long defaultValue) 
                       throws UamsOperationException { 
    String string = getString(name, null);
    if(string == null)
      return defaultValue;
    else{
        try{
          // Same rules as getInt over the long range. A trailing L, as in "5L", is rejected.
          return Long.parseLong(string);
        } catch(NumberFormatException e){
          String s[] = new String[]
          {
            name, string, "long"
          };
          throw new UamsOperationException(1600042, s);
        }
    }
  }
  
  /**
   * Return the float value of a local property with the given name. If
   * the property name does not exist, returns the default value provided. 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property float value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for float type.
   */
  public float getFloat(String name, float defaultValue) 
                         throws UamsOperationException {
    String string = getString(name, null);
    if(string == null)
      return defaultValue;
    else{
        try{
          // Unlike the integer parsers, Float.parseFloat accepts a trailing f or d suffix, "NaN",
          // "Infinity" and hexadecimal forms, so "3d" reads as 3.0 here.
          return Float.parseFloat(string);
        } catch(NumberFormatException e){
          String s[] = new String[]
          {
            name, string, "float"
          };
          throw new UamsOperationException(1600042, s);
        } 
    }
  } 


  /**
   * Return the boolean value of a local property with the given name. If
   * the property name does not exist, returns the default value provided. 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property boolean value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for boolean type.
   */  
  public boolean getBoolean(String name, boolean defaultValue) 
                         throws UamsOperationException {
    String string = getString(name, null);
    // The helper receives the trimmed text. Which words it accepts and what it throws are decided
    // there.
    return string != null ? UamsBooleanHelper.parseBoolean(name, string) : defaultValue;
  }


  /**
   * Return the getObject value of a local property with the given name.
   * If the property name does not exist, returns the default value provided.
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property Object value for this name, or the default value if the name does not exist.
   */ 
  public Object getObject(String name, Object defaultValue) {
    // Returns the stored object untrimmed and of any type. An empty string is returned as is, not
    // replaced by the default.
    Object ret = properties.get(name);
    return ret != null ? ret : defaultValue;
  }
  

  /**
   * Return the value of a local property with the given name.
   * If the value of the property is a comma-separated string, the method returns an array of strings. 
   * If the property name does not exist, returns the default value provided.<br>
   * For example:<br>
   * <pre>
   *  uams.mydata.nonprimes=1, 4, 6, 8, 9, 10, 12, 14, 15 
   *  ...............................................
   *  String strarray[] = 
   *          this.getStringArray("uams.mydata.nonprimes", null);
   *  for (int i = 0; i < strarray.length; i++) 
   *            System.out.println(strarray[i]);
   * </pre>
   * <i>This example returns nine strings trimmed from the array.</i>
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   */
  public String[] getStringArray(String name, String[] defaultValue) {
    // Unlike getString, an empty value is not replaced by the default: "" yields an empty array.
    Object base = properties.get(name);
    if (base == null)
      return defaultValue;
    String ret = (String) base;
    // StringTokenizer drops empty tokens between adjacent commas, but a whitespace-only token
    // survives and trims to "". So "1,,2" gives two elements and "1, ,2" gives three.
    StringTokenizer tokenizer = new StringTokenizer(ret, ",");
    Vector vector = new Vector();
    while (tokenizer.hasMoreTokens())
      vector.add(tokenizer.nextToken().trim());
    String[] strArray = new String[vector.size()];
    for (int i = 0; i < strArray.length; i++)
      strArray[i] = (String) vector.elementAt(i);
    return strArray;
  } 
  
  
  /**
   * Return the value of a local property with the given name.
   * If the value of the property is a comma-separated string, the method returns an array of integers. 
   * If the property name does not exist, returns the default value provided.<br>
   * For example:<br>
   * <pre>
   *  uams.mydata.primes=1, 2, 4, 5, 8, 3, 6, 7, 9, 10, 11
   *  ...............................................
   *  int intarray[] = this.getIntArray("uams.mydata.primes", null);
   *  for (int i = 0; i < intarray.length; i++) 
   *            System.out.println(intarray[i]);
   * </pre>
   * <i>This example returns eleven integers in the array.</i> 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for integer requests.
   */
  public int[] getIntArray(String name, int[] defaultValue) 
                              throws UamsOperationException { 
    // Same splitting as getStringArray: an empty value gives an empty array, not the default.
    Object base = properties.get(name);
    if (base == null)
      return defaultValue;
    String ret = (String) base;
    StringTokenizer tokenizer = new StringTokenizer(ret, ",");
    Vector vector = new Vector();
    while (tokenizer.hasMoreTokens())
      vector.add(tokenizer.nextToken().trim());
    int[] intArray = new int[vector.size()];
  
    // Parsing is all or nothing. One bad element, including a whitespace-only token, throws
    // 1600043 with only the name and type, not the offending text.
    try {
        for (int i = 0; i < intArray.length; i++)
          intArray[i] =
           Integer.parseInt((String) vector.elementAt(i)); 
    } catch(NumberFormatException e){
       String s[] = new String[]
       {
          name, "integer"
       };
       throw new UamsOperationException(1600043, s);
    }
     return intArray;
  } 
  
  
  /**
   * Return the value of a local property with the given name.
   * If the value of the property is a comma-separated string, the method returns an array of longs. 
   * If the property name does not exist, returns the default value provided.<br>
   * For example:<br>
   * <pre>
   *  uams.mydata.longprimes=1, 2, 3, 5, 7, 11, 13, 17, 19, 23, 29, 31, 37, 41
   *  ...............................................
   *  long longarray[] = this.getLongArray("uams.mydata.longprimes", null);
   *  for (int i = 0; i < longarray.length; i++) 
   *            System.out.println(longarray[i]);
   * </pre>
   * <i>This example returns fourteen integers in the array.</i> 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for long requests.
   */
  public long[] getLongArray(String name, long[] defaultValue)
                        throws UamsOperationException { 
    Object base = properties.get(name);
    if (base == null)
      return defaultValue;
    String ret = (String) base;
    StringTokenizer tokenizer = new StringTokenizer(ret, ",");
    Vector vector = new Vector();
    while (tokenizer.hasMoreTokens())
      vector.add(tokenizer.nextToken().trim());
    long[] longArray = new long[vector.size()];
    
    // Same all-or-nothing rule as getIntArray, over the long range.
    try {
      for (int i = 0; i < longArray.length; i++)
        longArray[i] = Long.parseLong((String) vector.elementAt(i));
    } catch(NumberFormatException e){
      String s[] = new String[]
      {
        name, "long"
      };
      throw new UamsOperationException(1600043, s);
    }
    return longArray;
  } 

  /**
   * Return the value of a local property with the given name.
   * If the value of the property is a comma-separated string, the method returns an array of floats. 
   * If the property name does not exist, returns the default value provided.<br>
   * For example:<br>
   * <pre>
   *  uams.mydata.floatfrac=2.5, 3.8, 1, 0.96, 3, 0.44, 4.14
   *  ...............................................
   *  float floatarray[] = this.getFloatArray("uams.mydata.floatfrac", null);
   *  for (int i = 0; i < floatarray.length; i++) 
   *            System.out.println(floatarray[i]);
   * </pre>
   * <i>This example returns seven fractions in the array.</i> 
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for float requests.
   */ 
  public float[] getFloatArray(String name, float[] defaultValue) 
                          throws UamsOperationException { 

    Object base = properties.get(name);
    if (base == null)
      return defaultValue;
    String ret = (String) base;
    StringTokenizer tokenizer = new StringTokenizer(ret, ",");
    Vector vector = new Vector();
    while (tokenizer.hasMoreTokens())
      vector.add(tokenizer.nextToken().trim());

    float[] floatArray = new float[vector.size()];
    
    // Elements follow Float.parseFloat, so suffixed values such as "2.5f" are accepted.
    try {
      for (int i = 0; i < floatArray.length; i++)
        floatArray[i] = Float.parseFloat((String) vector.elementAt(i));
    } catch(NumberFormatException e){
     String s[] = new String[]
     {
        name, "float"
     };
     throw new UamsOperationException(1600043, s);
    }
     return floatArray;
  }

 /**
   * Return the value of a local property with the given name.
   * If the value of the property is a comma-separated string, the method returns an array of booleans. 
   * If the property name does not exist, returns the default value provided.<br>
   * For example:<br>
   * <pre>
   *  uams.mydata.config.flags=on, yes, true, t, 1, 0, non-zero, blah, nothing
   *  ...............................................
   *  boolean boolarray[] = this.getBooleanArray("uams.mydata.config.flags", null);
   *  for (int i = 0; i < boolarray.length; i++) 
   *            System.out.println(boolarray[i]);
   * </pre>
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return The property value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for boolean requests.
   */
  public boolean[] getBooleanArray(String name, boolean[] defaultValue) 
                                          throws UamsOperationException {   
    Object base = properties.get(name);
    if (base == null)
      return defaultValue;
    String ret = (String) base;
    StringTokenizer tokenizer = new StringTokenizer(ret, ",");
    Vector vector = new Vector();
    while (tokenizer.hasMoreTokens())
      vector.add(tokenizer.nextToken().trim());
    boolean[] booleanArray = new boolean[vector.size()];
  
    
    // The first element the helper rejects aborts the whole array. The property name, not the
    // element index, is passed for reporting.
    for (int i = 0; i < booleanArray.length; i++)
    	booleanArray[i] = UamsBooleanHelper.parseBoolean(name, (String) vector.elementAt(i));
      
     return booleanArray;
  }  
  
  /**
   * Object array values are not supported; this method always throws.
   * @param name the name of the local property whose value is requested.
   * @param defaultValue the default value to be returned if the name does not exist.
   * @return never returns normally.
   * @throws UamsNotImplementedException always.
   */ 
  public Object[] getObjectArray(String name, Object[] defaultValue) 
                                 throws UamsNotImplementedException {
    // Always throws, whatever the arguments.
    throw new UamsNotImplementedException();
  }  
  
  
 

  /**
   * Returns a Set  view of the key-value pairs in this Properties object. 
   * @return a set view of the key-value pairs.
   */
  public Set entrySet() {
    return properties.entrySet();
  }
  
  /**
   * Tests if uams property exists with the specified name.
   * @param name property name to be checked.
   * @return <code>true</code>, if uams property
   * 		   exists with this name, otherwise <code>false</code>.
   */
   public boolean containsKey(String name) {
     return properties.containsKey(name);
   } 
   
    
/**
  * Creates and returns a property list from a local property name.
  * The property name value represents a series of key-value pairs delimited by the specified
  * propertyDelimiter aand keyValueDelimiter. For example:<br>
  * <pre>
  * 		uams=ModuleOne=ModualOne.jar;ModuleTwo=ModualTwo.jar;ModuleThree=ModualThree.jar;
  * </pre>
  * 
  * @param name The name of the property list in this module's file.
  * @param defaultValue The default value to return if the property list does not exist.
  * @param propertyDelimiter The character used to delimit each key-value pair in the property list.
  * @param keyValueDelimiter The character used to delimit each key/value pair in the property string.
  * @throws UamsOperationException if invalid format for key/value.
  */
  public Properties getPropertyList(String name, Properties defaultValue, 
                                           char propertyDelimiter, 
                                                char keyValueDelimiter) 
                             throws UamsOperationException {
                             	 	
     String value = (String) properties.get(name);
     if(value == null){
       return defaultValue;
     }
     
     // The stored value must be a String. Trimming removes surrounding whitespace, and an
     // all-whitespace value returns the default below.
     value = value.trim();
     int valueLen = value.length();
     
     // Breakup the value along the delimeters
     if(valueLen == 0) {
    	 return defaultValue;
     }
       
     Properties propList = new Properties();
       
     // Example with ';' and '=': "A=x;B=y;" (length 8) finds '=' at 1 and ';' at 3, adds A=x and
     // restarts at 4. It then finds '=' at 5 and ';' at 7, the last index, adds B=y and stops.
     int startIdx = 0;
     int propIdx  = 0;
     int keyIdx   = 0;
     String key, val;
     // Add the property to the list and reset the index in the original value string
     while(true) {  
        
        // Find the delimiters in the original value	
        keyIdx = value.indexOf(keyValueDelimiter, startIdx);
        // Every segment needs a key-value delimiter. A segment without one, such as the empty one
        // in "A=x;;B=y", throws 1600044 with the name and the whole value.
        if (keyIdx < 0){
          String s[] = new String[]{ name, value};
          throw new UamsOperationException(1600044, s);
        } 	
        // The search starts at the key-value delimiter, so a property delimiter inside the key
        // stays part of it ("a;b=c" gives key "a;b"). Later key-value delimiters belong to the
        // value ("k=a=b" gives value "a=b").
        propIdx = value.indexOf(propertyDelimiter, keyIdx);
        // Without a trailing delimiter, the rest of the string is the last value.
        if (propIdx < 0){ // We processed the last entry. Add it and return
           key = value.substring(startIdx, keyIdx).trim();
           val = value.substring(keyIdx + 1).trim();
           propList.setProperty(key, val);
           break;
        } 
        else {
           // A trailing property delimiter ends the list. Without this check the loop would
           // restart past the end, find no key-value delimiter and throw 1600044.
           if(propIdx == (valueLen-1)){ // We processed the last entry. Add it and return.
              key = value.substring(startIdx, keyIdx).trim();
              val = value.substring(keyIdx + 1, propIdx).trim();
              propList.setProperty(key, val); 
              break;
           } 		
           // Keys and values are trimmed. An empty key is accepted, and a repeated key keeps its
           // last value.
           key = value.substring(startIdx, keyIdx).trim();
           val = value.substring(keyIdx + 1,propIdx).trim();
           propList.setProperty(key, val);
           startIdx = propIdx + 1;
        }
     } // while(true)
     return propList;
   } 

  /**
   * Return the long value of a local property with the given name. If
   * the property name does not exist, returns the default value provided. 
   * 
   * @param name The name of the local property whose value is requested.
   * @param defaultValue The default value to be returned if the name does not exist.
   * @param radix The radix (base) used to convert the String to a long.
   * @return The property long value for this name, or the default value if the name does not exist.
   * @throws UamsOperationException if invalid format for long type.
   */
  public long getLong(String name, long defaultValue, int radix) 
                       throws UamsOperationException {
    String string = getString(name, null);	   
    try{
      // Parsing sits inside the try, so a radix outside 2 to 36 is also reported as 1600045, with
      // the radix as text. For example, "ff" with radix 16 gives 255.
      return string == null ? defaultValue : Long.parseLong(string, radix);
    }catch(NumberFormatException e){
      String s[] = new String[]{ name, string, new Integer(radix).toString()};
      throw new UamsOperationException(1600045, s);
    }   
  }
  
  
  /**
  * Creates and returns a property list from a local property name.
  * The property name value represents a series of key-value pairs delimited by the specified
  * propertyDelimiter and keyValueDelimiter. For example:<br>
  * <pre>
  * 		uams=ModuleOne=ModualOne.jar;ModuleTwo=ModualTwo.jar;ModuleThree=ModualThree.jar;
  * </pre>
  * @param name the name of the property list in this module's file.
  * @param defaultValue the default value to return if the property list does not exist.
  * @throws UamsOperationException if invalid format for key/value.
  */
   public Properties getPropertyList(String name, Properties defaultValue)
                                       throws UamsOperationException  {
          // Uses the literal defaults ';' and '='.
          return getPropertyList(name, defaultValue, ';', '=');
   }  
     
   /**
    * Return the getSharedProperties object from the shared Properties store with the given name.
    * @param name the name of the property object whose value is requested.
    * @return The property value for the given name.
    */ 

   public Object getSharedProperties(String name) {
   	
       // Needs the six-argument constructor with a non-null shared store. The other constructors
       // leave it null.
       return sharedProperties.get(name);
   }
   
   /**
    * Stores a value with the given name in the shared properties store.
    * 
    * @param name the name of the property object.
    * @param value the value of the property object.
    */
   public void setSharedProperties(String name, Object value) {
	   sharedProperties.put(name, value);
	   
   }
   
}
