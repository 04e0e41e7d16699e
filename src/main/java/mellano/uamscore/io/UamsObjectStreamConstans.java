/*
 * Defines the header values, tag bytes and kind codes shared by the object stream reader and
 * writer, plus two tables that pair classes with names.
 */
package mellano.uamscore.io;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Constants for object streams.
 */

public interface UamsObjectStreamConstans{
  /**
   * Magic number that is written to the stream header.
   */

  static final short STREAM_MAGIC = (short)0xACED;

  /**
   * Version number that is written to the stream header.
   */

  static final short STREAM_VERSION = 1;

  /**
   * readCode accepts TC_BASE through TC_VECTOR as a range, so any new TC_ code outside 0x60..0x7F
   * would be rejected on read.
   */
  final static byte TC_BASE=0x60;
  final static byte TC_BYTE=0x61;
  final static byte TC_CHAR=0x62;
  final static byte TC_DOUBLE=0x63;
  final static byte TC_FLOAT=0x64;
  final static byte TC_INT=0x65;
  final static byte TC_LONG=0x6A;
  final static byte TC_SHORT=0x6B;
  final static byte TC_BOOLEAN=0x6C;
  final static byte TC_PRIMITIVE_ARRAY=0x6D;
  final static byte TC_ARRAYOBJ=0x6E;
  final static byte TC_INNEROBJ=0x6F;
  final static byte TC_CLASSINFO=0x70;
  final static byte TC_CLASSDATA=0x71;
  final static byte TC_OBJECT=0x72;
  final static byte TC_STRING=0x73;
  final static byte TC_ARRAY=0x74;
  final static byte TC_EXCEPTION=0x75;
  final static byte TC_LONGSTRING=0x7a;
  final static byte TC_NULL=0x7B;
  final static byte TC_EOBJ=0x7C;
  final static byte TC_PRIMITIVE_OBJ=0x7D;
  final static byte TC_HASH=0x7E;
  final static byte TC_VECTOR=0x7F;

  /**
   * Kind codes lie below TC_BASE. readCode lets the three SC_UAMS_ codes through explicitly, but
   * not SC_WRITE_METHOD.
   */
  final static byte SC_WRITE_METHOD=0x01;
  final static byte SC_UAMS_SERIALIZABLE = 0x02;
  final static byte SC_UAMS_EXTERNALIZABLE_WRAP = 0x03;
  final static byte SC_UAMS_EXTERNALIZABLE=0x04;

  class Entry{
    Class cl;
    String name;

    Entry(Class c,String s){
      cl=c;
      name=s;
    }
  }

  static final int HASH_SIZE=2;

  /**
   * Pairs Hashtable, Class and Vector with the qualified names of classes in this package.
   */
  static final Entry[] WRAPPERS_NAME={
   new Entry(Hashtable.class,"mellano.uamscore.io.UamsWHash"),
   new Entry(Class.class,"mellano.uamscore.io.UamsWClass"),
   new Entry(Vector.class,"mellano.uamscore.io.UamsWVector")
  };

  /**
   * Pairs the boxed primitive types, String and Object with short lower-case names.
   */
  static final Entry[] CLASSES_MAP={
                  new Entry(Byte.class,"byte"),
                  new Entry(Short.class,"short"),
                  new Entry(Character.class,"character"),
                  new Entry(Integer.class,"integer"),
                  new Entry(Long.class,"long"),
                  new Entry(Double.class,"double"),
                  new Entry(Float.class,"float"),
                  new Entry(String.class,"string"),
                  new Entry(Boolean.class,"boolean"),
                  new Entry(Object.class,"object")
   };
}
