/*
 * Encodes objects into the tagged byte protocol that UamsObjectInputStream decodes. The
 * constructor writes the magic and version header. writeObject then writes TC_OBJECT and a
 * class-info record, a kind code, TC_CLASSDATA, either per-field records from writeObjectData or
 * the object's own writeExternal output, and TC_EOBJ. An object that implements neither
 * UamsSerializable nor UamsExternalizable is replaced by a wrapper built through
 * UamsGenericNameMap. Nested values go through the field, array and primitive writers, which
 * recurse into writeObject, and nulls become placeholder records from writeNullObject so the
 * reader can see their class and return null.
 */
package mellano.uamscore.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.NotSerializableException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class UamsObjectOutputStream extends DataOutputStream implements UamsObjectOutput,UamsObjectStreamConstans {

 protected UamsGenericNameMap  m_nameMap;
/**
                 * Create a UamsObjectOutputStream
		 *@param output into which to write the data bytes
                 *@throws IOException I/O error occured while creating the stream
                 */
	public UamsObjectOutputStream (OutputStream output) throws IOException{
	   super(output);
           try{
             m_nameMap=new  UamsGenericNameMap();
           }catch (Exception e){
             // A failure to build the name map becomes an IOException whose message holds the full
             // stack trace.
             StringWriter sw=new StringWriter();
	     sw.write("Failed: ");
	     e.printStackTrace(new PrintWriter(sw));
             throw new IOException(sw.getBuffer().toString());
           }
	   writeStreamHeader();
	}
                /**
                 * Write a stream header during stream construction
                 *@throws IOException I/O error occured while creating the stream
		 */
	public void writeStreamHeader() throws IOException {
	  writeShort(STREAM_MAGIC);
	  writeShort(STREAM_VERSION);
	}

	/**
	 * Returns the object itself when it already implements one of the stream interfaces. Otherwise
	 * it returns a wrapper made by initWrapper for objClass; when no wrapper can be built, it
	 * throws NotSerializableException.
	 */
	public final Object getSerializableObject(Class objClass,Object object) throws NotSerializableException{
	  if (!(object instanceof UamsSerializable) && !(object instanceof UamsExternalizable)){
	     Object wrap=initWrapper(objClass,object);
	     if (wrap == null) throw new NotSerializableException(objClass.getName());
	     return wrap;
	  }
	  return object;
	}


                /**
                 * Write an object to output stream
		 *@param object
		 * may implements
		 * UamsSerializable,UamsExternalizableWrapper, UamsExternalizable
                 *@throws IOException I/O error occured during writing
		 */
	public final void writeObject(Object object) throws IOException{
	  UamsObjectInfo info;
          Object serObject;
          // The header names the wrapper's class when one was made, so the reader instantiates the
          // wrapper rather than the original class.
          serObject=getSerializableObject(object.getClass(),object);
	  info=writeObjectHeader(serObject.getClass(),true);
	  if (info.isSerializable()){
	    // The kind code comes before TC_CLASSDATA, which is the order readObject checks.
	    writeCode(SC_UAMS_SERIALIZABLE);
	    writeCode(TC_CLASSDATA);
	    writeObjectData(info,serObject);
	  }else{
	    if (info.isExternalizable()){
	       writeCode(SC_UAMS_EXTERNALIZABLE);
	    }else if (info.isExternalizableW()){
	       writeCode(SC_UAMS_EXTERNALIZABLE_WRAP);
	    }else{
	       writeCode(TC_OBJECT);
	    }
	    writeCode(TC_CLASSDATA);
	    UamsExternalizable obj=(UamsExternalizable) serObject;
	    // writeExternal output sits between TC_CLASSDATA and TC_EOBJ. The reader calls
	    // readExternal at the same point, so both sides must read and write the same sequence.
	    obj.writeExternal(this);
	  }
	  writeCode(TC_EOBJ);
	  // Nested writeObject calls flush as well, once per object written.
	  flush();
	}


	/**
	 * Builds the UamsObjectInfo with id 0L and writes TC_OBJECT plus the class-info record. When
	 * firstObject is true, classes of no stream kind are rejected. writeNullObject passes false,
	 * so a placeholder can name any class.
	 */
	protected UamsObjectInfo writeObjectHeader(Class objClass,boolean firstObject) throws IOException{
	   UamsObjectInfo info;
	   info=new UamsObjectInfo(objClass,0L,m_nameMap);
	   if (firstObject && ((!info.isSerializable()) && (!info.isExternalizable()) && (!info.isExternalizableW())))
		throw new NotSerializableException(info.getClassName());
           writeCode(TC_OBJECT);
           writeObjectInfo(info);
	   return info;
        }

        private void writeObjectData(UamsObjectInfo info,Object object) throws IOException{
           Field[] fields;
	   char code;
	   int size;
           int i;
	   fields=info.getFields();
	   // primFieldTypecodes holds one JVM descriptor character per field (B, S, C, I, J, F, D, Z,
	   // [ or L), in parallel with getFields(). Its length is the count the reader loops over, and
	   // it is 0 when the array is null.
	   size = (info.primFieldTypecodes == null) ?
	          0 : info.primFieldTypecodes.length;
	   writeInt(size);
	   for (i=0;i < size;i++){
              fields[i].setAccessible(true);
              try{
	      code=info.primFieldTypecodes[i];
	      switch (code){
	    	case 'B' : {
		   		writeCode(TC_BYTE);
		   		writeUTF(fields[i].getName());
                   		writeByte(fields[i].getByte(object));
		   		break;
		           }
		case 'S' : {
		   		writeCode(TC_SHORT);
                    		writeUTF(fields[i].getName());
		   		writeShort(fields[i].getShort(object));
		   		break;
		   	   }
		case 'C' : {
		   		writeCode(TC_CHAR);
                    		writeUTF(fields[i].getName());
		   		writeChar(fields[i].getChar(object));
		   		break;
		   	   }
		case 'I' : {
		   		writeCode(TC_INT);
                    		writeUTF(fields[i].getName());
		                writeInt(fields[i].getInt(object));
		   		break;
		   	   }
                case 'J' : {
                                writeCode(TC_LONG);
                                writeUTF(fields[i].getName());
                                writeLong(fields[i].getLong(object));
                                break;
                           }
                case 'F' : {
                                writeCode(TC_FLOAT);
                                writeUTF(fields[i].getName());
                                writeFloat(fields[i].getFloat(object));
                                break;
                           }
		case 'D' : {
                                writeCode(TC_DOUBLE);
                                writeUTF(fields[i].getName());
                                writeDouble(fields[i].getDouble(object));
                                break;
                           }
		case 'Z' : {
                                writeCode(TC_BOOLEAN);
                                writeUTF(fields[i].getName());
                                writeBoolean(fields[i].getBoolean(object));
                                break;
                           }
                // An array field is written as TC_ARRAY, the field name and the array body, which
                // readObjectData's TC_ARRAY case reads.
                case '[' : { //array by name
                                writeArray(fields[i].get(object),fields[i].getName());
                                break;
                           }
		// A reference field becomes TC_INNEROBJ and its name, followed by one of three forms: a
		// value accepted by isPrimitiveObj goes through writePrimitive; an array goes through
		// writeArray, which repeats TC_ARRAY and the name; anything else is TC_OBJECT followed by
		// a full writeObject record.
		case 'L' : {
				   Object arrayObj;
				   arrayObj=fields[i].get(object);
		   		   writeCode(TC_INNEROBJ);
                    		   writeUTF(fields[i].getName());
				   // For null, this TC_OBJECT comes before the placeholder from writeNullObject,
				   // which starts with its own TC_OBJECT. The reader takes the first as the inner
				   // tag and readObject reads the second.
				   if (arrayObj == null)
				     writeCode(TC_OBJECT);
                                   if (arrayObj != null){
                                      if (UamsObjectInfo.isPrimitiveObj(arrayObj)){
                                         writePrimitive(arrayObj);
                                      }else
				      if (UamsObjectInfo.isArrayObj(arrayObj)){
                                         writeArray(arrayObj,fields[i].getName());
                                      }else{
				         writeCode(TC_OBJECT);
                                         writeObject(arrayObj);
                                      }
				   }else{
                                      writeNullObject(fields[i].getType(),arrayObj);
				   }
                     	   	   break;
				}

			}
                fields[i].setAccessible(false);
              }catch (IllegalAccessException e){}
	    }
        }

        /**
         * Writes TC_ARRAYOBJ, the component name from the name map, the length, and one tagged
         * record per element. Boxed values go through writePrimitive, nested arrays become
         * TC_ARRAY plus an unnamed writeArray, and other objects become TC_OBJECT plus
         * writeObject. A null element becomes TC_PRIMITIVE_OBJ TC_NULL when isPrimitiveObj accepts
         * objClass, and otherwise TC_OBJECT followed by a placeholder of the component type.
         */
        public void writeObjArray(Object object,Class objClass)  throws IOException{
	  Object obj;
          int len,i;
          writeCode(TC_ARRAYOBJ);
	  writeUTF(m_nameMap.getName(objClass.getComponentType()));
	  len=Array.getLength(object);
	  writeInt(len);
	  for (i=0;i<len;i++){
             obj=Array.get(object,i);
             if  (obj != null){
               if (UamsObjectInfo.isPrimitiveObj(obj.getClass())){
                 writePrimitive(obj);
                 continue;
               }
	       if ((obj.getClass()).isArray()){
	           writeCode(TC_ARRAY);
	           writeArray(obj,null);
	       }else{
	           writeCode(TC_OBJECT);
	           writeObject(obj);
	       }
             }else
             {
	      if (UamsObjectInfo.isPrimitiveObj(objClass)){
                writeCode(TC_PRIMITIVE_OBJ);
                writeCode(TC_NULL);
              }else{
               writeCode(TC_OBJECT);
               writeNullObject(object.getClass().getComponentType(),obj);
             }
	  }
	  }
        }

        /**
         * A non-blank name writes TC_ARRAY and the name first. A null or blank name, as used for
         * array elements, writes nothing. A null array becomes TC_ARRAYOBJ, the name NullArray,
         * length -1 and TC_NULL, which readObjArray turns back into null.
         */
        public void writeArray(Object object,String arrayName)  throws IOException{
	  Class objClass;
	  if ((arrayName != null) && !(arrayName.trim()).equals("")) {
            writeCode(TC_ARRAY);
	    writeUTF(arrayName);
          }
	  if (object == null){
	     writeCode(TC_ARRAYOBJ);
	     writeUTF("NullArray");
	     writeInt(-1);
	     writeCode(TC_NULL);
	     return;
	  }
          objClass=object.getClass();
	  if (!isPrimitiveArray(objClass)){//object array
	    writeObjArray(object,objClass);
	  }else {//primitiveArray
            writePrimArray(object,objClass.getComponentType());
          }
        }

        /**
         * Writes TC_PRIMITIVE_OBJ, a type tag and the value. Example: Integer 5 becomes
         * TC_PRIMITIVE_OBJ, TC_INT, then the bytes 00 00 00 05.
         */
        public void writePrimitive(Object primObject) throws IOException{
          Class objClass=primObject.getClass();
	  writeCode(TC_PRIMITIVE_OBJ);
          if (primObject instanceof Byte ){
	    writeCode(TC_BYTE);
	    writeByte((Byte)primObject);
          }else if (primObject instanceof Character){
            writeCode(TC_CHAR);
	    Character ch = (Character)primObject;
	    writeChar(ch);
          }else if (primObject instanceof Short){
            writeCode(TC_SHORT);
	    Short sh = (Short)primObject;
	    writeShort(sh);
          }else if (primObject instanceof Integer){
            writeCode(TC_INT);
	    Integer in = (Integer)primObject;
	    writeInt(in);
          }else if (primObject instanceof Long){
            writeCode(TC_LONG);
	    Long lo = (Long)primObject;
	    writeLong(lo);
          }else if (primObject instanceof Float){
            writeCode(TC_FLOAT);
	    Float fl = (Float)primObject;
	    writeFloat(fl);
          }else if (primObject instanceof Double){
            writeCode(TC_DOUBLE);
	    Double db = (Double)primObject;
	    writeDouble(db);
          }else if (primObject instanceof Boolean){
            writeCode(TC_BOOLEAN);
	    Boolean bl = (Boolean)primObject;
	    writeBoolean(bl);
          }else if (primObject instanceof String){
            writeCode(TC_STRING);
	    writeUTF((String) primObject);
          }else{
            throw new InvalidClassException(objClass.getName());
          }
        }


        /**
         * Relies on JVM array class names. int[] is named [I, which has two characters and passes.
         * String[], named [Ljava.lang.String;, and int[][], named [[I, fail and go to
         * writeObjArray.
         */
        public boolean isPrimitiveArray(Class arrayClass){
	  String arrayName=arrayClass.getName();
          if ((arrayName.length() == 2) && (arrayName.charAt(0) == '[')){
              return true;
	   }
	  return false;
        }

	/**
	 * Writes TC_PRIMITIVE_ARRAY, the length, the element type code, then the raw values, the order
	 * in which readArray and readPrimArray read them. Example: byte[]{1,2} gives the tag, 00 00 00
	 * 02, TC_BYTE, 01, 02.
	 */
	public void writePrimArray(Object object,Class compClass) throws IOException{
             int length=Array.getLength(object);
             writeCode(TC_PRIMITIVE_ARRAY);
             writeInt(length);
             if (compClass == Byte.TYPE){
                writeCode(TC_BYTE);
                byte[] array=(byte[]) object;
                for (int i=0;i<length;i++){
                  writeByte(array[i]);
                }
             }else if (compClass == Character.TYPE){
                writeCode(TC_CHAR);
                char[] array=(char[]) object;
                for (int i=0;i<length;i++){
                  writeChar(array[i]);
                }
             }else if (compClass == Short.TYPE) {
                writeCode(TC_SHORT);
                short[] array=(short[]) object;
                for (int i=0;i<length;i++){
                  writeShort(array[i]);
                }
             }else if (compClass == Integer.TYPE){
                writeCode(TC_INT);
                int[] array=(int[]) object;
                for (int i=0;i<length;i++){
                  writeInt(array[i]);
                }
             }else if (compClass == Long.TYPE){
                writeCode(TC_LONG);
                long[] array=(long[]) object;
                for (int i=0;i<length;i++){
                  writeLong(array[i]);
                }
             }else if (compClass == Float.TYPE){
                writeCode(TC_FLOAT);
                float[] array=(float[]) object;
                for (int i=0;i<length;i++){
                  writeFloat(array[i]);
                }
             }else if (compClass == Double.TYPE){
                writeCode(TC_DOUBLE);
                double[] array=(double[]) object;
                for (int i=0;i<length;i++){
                  writeDouble(array[i]);
                }
             }else if (compClass == Boolean.TYPE){
                writeCode(TC_BOOLEAN);
                boolean[] array=(boolean[]) object;
                for (int i=0;i<length;i++){
                  writeBoolean(array[i]);
                }
             }else{
                throw new InvalidClassException(compClass.getName());
             }
        }

	/**
	 * Writes a complete object record with no data, so the reader learns the class and returns
	 * null: header, kind code, TC_NULL, field count 0 and TC_EOBJ. When the name map has a wrapper
	 * for the declared class, the header names that wrapper's class, built here around the null
	 * value.
	 */
	protected void writeNullObject(Class className,Object arrayObj) throws IOException{
                  UamsObjectInfo info;
                  if (m_nameMap.getWrapper(className) != null){
                     className=initWrapper(className,arrayObj).getClass();
                  }
                  info=writeObjectHeader(className,false);
                  if (info.isSerializable()){
		    writeCode(SC_UAMS_SERIALIZABLE);
		  }else if (info.isExternalizable()){
                    writeCode(SC_UAMS_EXTERNALIZABLE);
                  }else if (info.isExternalizableW()){
		     writeCode(SC_UAMS_EXTERNALIZABLE_WRAP);
                  }else{
                     writeCode(TC_OBJECT);
                  }
                  writeCode(TC_NULL);
                  writeInt(0);
                  writeCode(TC_EOBJ);
        }

        /**
         * The order must match readObjectInfo: tag, long id, then class name.
         */
        private void writeObjectInfo(UamsObjectInfo oinfo) throws IOException{
	   writeCode(TC_CLASSINFO);
	   writeLong(oinfo.getOID());
	   writeUTF(oinfo.getClassName());
	}


	/**
	 * Calls the name map's wrapper constructor with the object as its only argument. Any failure,
	 * including an exception thrown by the constructor, is printed and gives null.
	 */
	protected Object initWrapper(Class obj,Object object){
	  Object wrap=null;
	  try{
	     wrap=m_nameMap.getWCtor(obj).newInstance(new Object[] {object});
	  }catch (InvocationTargetException e){
             Throwable t=e.getTargetException();
             t.printStackTrace();
	     System.out.println("Failed: "+t.toString());
	  }catch (Exception e){
	     System.out.println("Failed: Init Wrapper for "+obj.getName()+"class."+e.toString());
             e.printStackTrace();
	  }
	  return wrap;
	}

	/**
	 * writeByte keeps only the low 8 bits, so each constant's byte value is written unchanged.
	 */
	public void writeCode(int code) throws IOException{
	   writeByte(code);
	}
}
