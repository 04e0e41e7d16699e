/*
 * Decodes the tagged byte protocol written by UamsObjectOutputStream back into Java objects. The
 * constructor checks the magic and version header. readObject then reads one object: a class-info
 * record resolved through UamsGenericNameMap, a kind code, and either field records set by
 * reflection or an externalizable body. readObjectData, readArray, readObjArray, readPrimArray and
 * readPrimitive call each other and readObject recursively for nested values, and all of them read
 * tags through readCode. The classes and m_fields arrays form a per-stream cache indexed by a slot
 * that is chosen for each object.
 */
package mellano.uamscore.io;

import mellano.uams.UamsException;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.NotSerializableException;
import java.io.StreamCorruptedException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reads protocol data from a java InputStream byte stream.
 * The protocol is a modification of the standard java stream protocol
 * and looks like
 * byteStream=[headerStream | objStream]
 * headerStream=[stream_magic,stream_version]
 *
 * objStream=[TC_OBJECT][objInfo][SC_UAMS_SERIALIZABLE | SC_UAMS_EXTERNALIZABLE | SC_UAMS_EXTERNALIZABLE_WRAP][TC_CLASSDATA | TC_NULL][fieldCount][
 *       TC_BYTE  byteName  byte
 *     | TC_SHORT shortName short
 *     | TC_INT   intName   int
 *     | TC_LONG  longName  long
 *     | TC_FLOAT floatName float
 *     | TC_DOUBLE doubleName double
 *     | TC_CHAR   charName char
 *     | TC_BOOLEAN boolName boolValue
 *     | TC_STRING strName str
 *     | TC_INNEROBJ innerName [primitiveObj | TC_ARRAY arrayStream | objStream]
 *     | TC_ARRAY arrayStream
 * ... repeated
 *  TC_EOBJ
 * ]
 *
 * @see java.io.ObjectInputStream
 */
public class UamsObjectInputStream extends DataInputStream implements UamsObjectInput, UamsObjectStreamConstans {
	 /**
	  * Class cache. readObject stores each resolved class in the first null slot that lastPlace
	  * finds, and m_fields holds that class's fields at the same index.
	  */
	 Class[]            classes=new Class[CN_CLASSES];//classCash
     Field[][]          m_fields=new Field[CN_CLASSES][];//fieldsCash
	 /**
	  * Size of both caches. Once all 20 slots are filled, lastPlace returns 0, so slot 0 is
	  * reused.
	  */
	 public static final int     CN_CLASSES=20;//number of classes cached
	 protected UamsGenericNameMap  m_nameMap;
	 protected Method allocator = null;
                /**
                 * Create a UamsObjectInputStream
		 *@param in from which to read the data bytes
                 *@throws IOException I/O error occured while creating the stream
		 */
	public UamsObjectInputStream (InputStream in) throws IOException{
         super(in);
	 classes=new Class[CN_CLASSES];
         try{
	   m_nameMap=new UamsGenericNameMap();
         }catch (Exception e){
           // A failure to build the name map is printed and rethrown as IOException, so callers
           // only deal with I/O errors.
           System.out.println("Failed: "+e);
           e.printStackTrace();
           throw new IOException(e.toString());
         }
         readStreamHeader();
	}

                /**
                 * Read a stream header during stream construction
                 *@throws IOException I/O error occured while creating the stream
		 */
	public void readStreamHeader() throws IOException {
	  short mag,ver;
	  // Both shorts are read before the comparison, matching the order in which writeStreamHeader
	  // writes magic and then version.
	  mag=readShort();
	  ver=readShort();
	  if (!(mag == STREAM_MAGIC && ver ==STREAM_VERSION))
		throw new EOFException("Expecting Stream Version codes");
	}

                /**
                 * Read an object from input stream
                 *@return An java object instantiated from byte stream
                 *@throws IOException I/O error occured during reading
		 */
	public final Object readObject() throws IOException{
		byte code;
		UamsObjectInfo info;
		Object object=null,result=null;
		Class objClass=null;
		int lastClass=-1;
		// Objects written by writeObject start with TC_OBJECT. Where a field or array element adds
		// its own TC_OBJECT prefix, the caller has already read that prefix, so this reads the
		// second one.
		if ((code=readCode()) != TC_OBJECT){
			throw new EOFException("Expecting TC_OBJECT code");
		}
		// The slot is chosen before the class is resolved, so a nested readObject, which runs
		// after this slot is filled, gets a different slot.
		lastClass=lastPlace(classes);
                objClass = readObjectInfo(lastClass);
		if (objClass == null)
			throw new IOException("The class of the stream object not exist");
		// The byte after the class info is the kind code that decides below how the body is read.
		info=new UamsObjectInfo(readCode(),objClass);
		code=readCode();
                // TC_NULL marks a placeholder from writeNullObject, followed by a field count of 0
                // and TC_EOBJ. readObjectData reads those and returns the null object.
                if (code == TC_NULL){
                        return readObjectData(object,lastClass);
                }
		if (code != TC_CLASSDATA){
			throw new EOFException("Expecting TC_CLASSDATA code");
		}
		// The kind code must be one of the three kinds, and the loaded class must itself implement
		// UamsSerializable or UamsExternalizable.
		if (!(info.isSerializable() || info.isExternalizable() || info.isExternalizableW()))
			throw new NotSerializableException(objClass.getName());
		if (objClass != null && !isStreamClass(objClass))
			throw new NotSerializableException(objClass.getName());
		try{
		  if (objClass == null)
		    throw new NullPointerException("The class not exist");
		  try{
		     // Needs an accessible no-argument constructor. Fields are filled in afterwards.
		     object=objClass.newInstance();
	          }catch (Exception e){
		     throw new IOException("Failed to instantiate the "+objClass.getName()+" object. Error: "+UamsException.getNestedMessage(e));
	          }
	        }catch (Exception e){
	          System.out.println("Failed: Init Wrapper for "+objClass.getName()+"class."+e);
	          e.printStackTrace();
	          throw (e instanceof IOException) ? (IOException) e : new IOException(e.toString());
	        }
		// readObjectData assigns values by position, so the field order from UamsObjectInfo must
		// match the order the writer used.
		if (info.isSerializable()){
		  m_fields[lastClass]=info.getFields();
		  result=readObjectData(object,lastClass);
		}else{
		  UamsExternalizable obj=(UamsExternalizable) object;
		  // For the wrapper kind, the value returned by readExternal is the result; for example,
		  // UamsWClass returns the Class it read. For the plain externalizable kind, the instance
		  // itself is returned.
		  result=obj.readExternal(this);
		  if (readCode() !=TC_EOBJ)
		    throw new EOFException("Expecting TC_EOBJ code");
		  if (info.isExternalizable()) {
		    result=obj;
		  }
		}
		return result;
	}


	/**
	 * Reads TC_CLASSINFO, the long id and the class name in the order writeObjectInfo writes them.
	 * The id is only read to advance the stream. The name is translated by the name map and the
	 * class is loaded without initialization. An unknown name gives null, which is also stored in
	 * the slot.
	 */
	protected Class readObjectInfo(int lastClass) throws IOException{
		Class objClass=null;
		String className="";
		long  classOID=0;
		if (readCode() != TC_CLASSINFO){
			throw new EOFException("Expecting TC_CLASSINFO code");
		}
		classOID=readLong();
		className=readUTF();
		try{
		   objClass=Class.forName(m_nameMap.getMapName(className),false,UamsObjectInputStream.class.getClassLoader());
		}catch (ClassNotFoundException e){
		   objClass=null;
		}
		classes[lastClass]=objClass;
		return objClass;
	}

	private static boolean isStreamClass(Class objClass){
		return UamsSerializable.class.isAssignableFrom(objClass)
			|| UamsExternalizable.class.isAssignableFrom(objClass);
	}

	/**
	 * Returns the index of the first null entry in classes, or 0 when none is null. Example: with
	 * slots 0 and 1 filled, it returns 2.
	 */
	private int lastPlace(Object[] array){
		int i=0;
		for (int j=0;j<array.length;j++){
			if (classes[j] == null){
			   i=j;
			   break;
			}
		}
                return i;
	}

	/**
	 * Reads a field count, then one tagged record per field, and assigns record i to
	 * m_fields[lastClass][i] by position. For primitive records, the value is always read so the
	 * stream stays aligned, but it is set only when the recorded name equals the field's name.
	 * Array and inner-object records are set without that check. Unless the count is 0,
	 * m_fields[lastClass] must already be filled. The method ends by requiring TC_EOBJ.
	 */
	protected Object readObjectData(Object object,int lastClass) throws IOException{
	   byte code,byter;
	   char charer;
           short shorter;
           int size,inter,i,index;
	   float floater;
	   long longer;
	   double doubleer;
	   boolean booleaner;
           String strer;
	   Field[] fields;
           // The slot is kept in a local because nested readObject calls fill other slots of the
           // same caches.
           index=lastClass;

           fields=m_fields[index];
	   size=readInt();
	   Object arrayObj;
	   for (i=0;i<size;i++){
                // Access is opened for each field so private fields can be set, and it is closed
                // again after the record.
                fields[i].setAccessible(true);
               try{
		switch (code=readCode()){
		case TC_BYTE   : strer=readUTF();//name
			         byter=readByte();//value
				 if (strer.equals(fields[i].getName()))
			            fields[i].setByte(object,byter);
				 break;
		case TC_CHAR   : strer=readUTF();//name
		                 charer=readChar();
				 if (strer.equals(fields[i].getName()))
				 fields[i].setChar(object,charer);
				 break;
		case TC_SHORT   : strer=readUTF();//name
		                  shorter=readShort();//value
                                  if (strer.equals(fields[i].getName()))
                                  fields[i].setShort(object,shorter);
				  break;
		case TC_INT   :   strer=readUTF();//name
		                  inter=readInt();
				  if (strer.equals(fields[i].getName()))
                                  fields[i].setInt(object,inter);
				  break;
		case TC_LONG   :  strer=readUTF();//name
		                  longer=readLong();
				  if (strer.equals(fields[i].getName()))
                                  fields[i].setLong(object,longer);
				  break;
		case TC_FLOAT   : strer=readUTF();//name
		                  floater=readFloat();
				  if (strer.equals(fields[i].getName()))
                                  fields[i].setFloat(object,floater);
				  break;
		case TC_DOUBLE   :strer=readUTF();//name
		                  doubleer=readDouble();
				  if (strer.equals(fields[i].getName()))
                                  fields[i].setDouble(object,doubleer);
				  break;
		case TC_BOOLEAN   :strer=readUTF();//name
		                   booleaner=readBoolean();
				   if (strer.equals(fields[i].getName()))
                                   fields[i].setBoolean(object,booleaner);
				   break;
		case TC_STRING   : strer=readUTF();//name
		                   String value=readUTF();//value
                                   if (strer.equals(fields[i].getName()))
				   fields[i].set(object,value);
				   break;
                case TC_ARRAY :  strer=readUTF(); //fieldName
                                  arrayObj=readArray();
				  fields[i].set(object,arrayObj);
				  break;
		case TC_INNEROBJ    : strer=readUTF();//name
                                      // The next tag picks the inner value: a boxed primitive, an
                                      // array, or anything else, which is handed to readObject as
                                      // a nested object, null placeholders included.
                                      code=readCode();
                                      if (code == TC_PRIMITIVE_OBJ) {
                                         fields[i].set(object,readPrimitive());
                                      }else
                                      if (code == TC_ARRAY){
                                         // writeArray, when called with a field name, writes
                                         // TC_ARRAY and the name again, which is why a second name
                                         // is read here.
                                         strer=readUTF(); //fieldName
                                         arrayObj=readArray();
				         fields[i].set(object,arrayObj);
				      }else{
	    				     fields[i].set(object,readObject());
                                      }
               				      break;
		case TC_NULL        : fields[i].set(object,null);
				      break;
		}
                fields[i].setAccessible(false);
	       }catch (IllegalAccessException e){}
            }
            m_fields[index]=fields;
	    if (readCode() != TC_EOBJ)
		throw new EOFException("Expecting TC_EOBJ code");
            return object;
	}

        /**
         * A negative length marks a null array and must be followed by TC_NULL, matching the -1
         * that writeArray writes; the method then returns null. If the component class is unknown,
         * a positive length fails, while a length of 0 returns null.
         */
        public Object readObjArray(int len,String className) throws IOException{
          byte code;
	  Object arrayObj = null;
          Class compClass;
	  try{
             if (len >= 0){
               compClass=m_nameMap.getMapClass(className);
	       arrayObj=Array.newInstance(compClass,len);
             }else{//a length of -1 marks a null array
               if ((code =readCode()) != TC_NULL){
                  throw new EOFException("Expecting TC_NULL code");
               }
             }
          }catch (ClassNotFoundException e){
             if (len > 0)
                throw new IOException("The array component class not exist: "+className);
          }
	  for (int i=0;i<len;i++){
              // Each element has its own tag, as written by writeObjArray: TC_PRIMITIVE_OBJ for
              // boxed values, which readPrimitive returns as null for TC_NULL; TC_ARRAY for nested
              // arrays; anything else for objects.
              code=readCode();
	      if (code == TC_PRIMITIVE_OBJ){
		 Array.set(arrayObj,i,readPrimitive());
              }else
              if (code == TC_ARRAY){
	         Array.set(arrayObj,i,readArray());
	      }else{
	         Array.set(arrayObj,i,readObject());
              }
	  }
	  return arrayObj;
        }

	/**
	 * TC_ARRAYOBJ introduces an object array with its component name and length. Any other tag is
	 * taken as the primitive-array tag, after which the length comes before the element type code.
	 */
	public Object readArray() throws IOException {
	  byte code;
	  int lenArray;
	  String className;
          code=readCode();
	  if (code == TC_ARRAYOBJ){
	     className=readUTF();
	     lenArray=readInt();
	     return readObjArray(lenArray,className);
	  }else{// there are only primitives array
	     lenArray=readInt();
	     return readPrimArray(lenArray);
	  }
        }

        /**
         * Reads the type tag that follows TC_PRIMITIVE_OBJ and returns the boxed value. TC_NULL
         * gives null, and any other tag throws EOFException.
         */
        public Object readPrimitive() throws IOException{
           byte code;
           code=readCode();
           switch(code){
              case TC_BYTE : return new Byte(readByte());
              case TC_CHAR : return new Character(readChar());
              case TC_SHORT : return new Short(readShort());
              case TC_INT : return new Integer(readInt());
              case TC_LONG : return new Long(readLong());
              case TC_FLOAT : return new Float(readFloat());
              case TC_DOUBLE : return new Double(readDouble());
              case TC_BOOLEAN : return new Boolean(readBoolean());
              case TC_STRING : {
                 return new String(readUTF());
              }
              case TC_NULL : {
                 return null;
              }
           }
           throw new EOFException("Expecting Primitive Object Tag code");
        }

	/**
	 * Reads the element type code, then arrayLen raw values. A negative arrayLen makes the
	 * allocation throw NegativeArraySizeException. A type code that is not one of the eight
	 * primitives returns null without reading further.
	 */
	public Object readPrimArray(int arrayLen) throws IOException{
	  int i;
	  byte[]    primArradByte;
	  short[]   primArradShort;
          char[]    primArradChar;
	  float[] primArradFloat;
	  int[]   primArradInt;
	  long[]  primArradLong;
	  double[]  primArradDouble;
	  boolean[]  primArradBool;
	  switch (readCode()){
	  case TC_BYTE   : primArradByte=new byte[arrayLen];
			   for (i=0;i<arrayLen;i++){
			     primArradByte[i]=readByte();
			   }
			   return primArradByte;
	  case TC_SHORT   :
	                   primArradShort=new short[arrayLen];
                           for (i=0;i<arrayLen;i++){
                             primArradShort[i]=readShort();
                           }
                           return primArradShort;
	  case TC_CHAR   :
	                   primArradChar=new char[arrayLen];
                           for (i=0;i<arrayLen;i++){
                             primArradChar[i]=readChar();
                           }
                           return primArradChar;
	  case TC_INT   :
	                   primArradInt=new int[arrayLen];
                           for (i=0;i<arrayLen;i++){
                             primArradInt[i]=readInt();
                           }
                           return primArradInt;
	  case TC_LONG   :
	                   primArradLong=new long[arrayLen];
                           for (i=0;i<arrayLen;i++){
                             primArradLong[i]=readLong();
                           }
                           return primArradLong;
	  case TC_FLOAT   :
	                    primArradFloat=new float[arrayLen];
                            for (i=0;i<arrayLen;i++){
                              primArradFloat[i]=readFloat();
                            }
                            return primArradFloat;
	  case TC_DOUBLE   :
	                    primArradDouble=new double[arrayLen];
                            for (i=0;i<arrayLen;i++){
                              primArradDouble[i]=readDouble();
                            }
                            return primArradDouble;
	  case TC_BOOLEAN   :
	                    primArradBool=new boolean[arrayLen];
                            for (i=0;i<arrayLen;i++){
                              primArradBool[i]=readBoolean();
                            }
                            return primArradBool;

	  default:Object empty=null;
		return empty;
	  }
	}

	/**
	 * Reads one unsigned byte directly from the wrapped stream, and -1 at end of input becomes
	 * EOFException. TC_NULL and the three SC_UAMS_ kind codes are returned at once. Every other
	 * byte must lie in TC_BASE..TC_VECTOR, 0x60 to 0x7F. Example: 0x72 passes as TC_OBJECT and
	 * 0x03 is returned as a kind code. A byte of 0x01, or any byte of 0x80 or above, which is
	 * negative as a byte, throws StreamCorruptedException.
	 */
	public byte readCode() throws IOException,StreamCorruptedException{
	  byte code=0;
	  if (code == 0){
	     int init=0;
	     init=in.read();
	     if (init < 0) throw new EOFException("Expecting code");
	     code=(byte) init;
	     if (code == TC_NULL || code == SC_UAMS_SERIALIZABLE ||
			code == SC_UAMS_EXTERNALIZABLE_WRAP || code == SC_UAMS_EXTERNALIZABLE)
				return code;
	     if ((code < TC_BASE) || (code > TC_VECTOR)){//Entry code
		throw new StreamCorruptedException("Type code out of range, is "+code);
	     }
	  }
          return code;
	}


}
