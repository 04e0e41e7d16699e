/*
 * Holds named fields, each with any number of indexed occurrences, in memory and serves them
 * through the Jolt Message interface. The typed setters box primitives and all funnel into
 * setValue, which creates a field's Vector on first use and pads it with nulls up to the requested
 * index; the add variants pass the current occurrence count as the index so they append. The typed
 * getters funnel into getValue, which falls back to the caller's default for an absent field or
 * out-of-range index, then cast the result, unboxing the numeric types. The static messageCopy
 * methods replay the stored occurrences into another Message or hand the name-to-Vector entries to
 * a Hashtable.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.Message;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

//   Message implementation that keeps every field as a Vector of occurrences,
//   stored in a Hashtable under the field name.
public class JoltDataSet implements Message
{
  /**
   * Position in each Vector is the occurrence index; a name with no entry counts as zero
   * occurrences.
   */
  Hashtable dataSet = null;
  String id = null;
  boolean cacheable = true;
  
  public JoltDataSet(String id)
  {
    dataSet = new Hashtable();
    // trim() throws NullPointerException for a null id, so an id is required.
    this.id = id.trim();
  }

  public String getId()
  {
    return id;
  }
  
  public void setCacheable(boolean cacheable)
  {
    this.cacheable = cacheable;
  }
  
  public boolean isCacheable()
  {
    return cacheable;
  }

  /**
   * Falls back to defaultValue when the name has no Vector or elementAt rejects the index
   * (negative or at least the size). A null padding slot left by setValue is returned as null, not
   * as the default.
   */
  protected Object getValue(String name, int index, Object defaultValue)
  {
    Vector values = (Vector)dataSet.get(name);
        
    if (values==null) return defaultValue;

    try{
        return values.elementAt(index);
       } catch (ArrayIndexOutOfBoundsException aioobe)
         {
           return defaultValue;
         }
  }
    
  protected Object getValue(String name, Object defaultValue){
  return getValue(name,0,defaultValue);
  }
  /**
   * Synchronized so that the create, register, grow and store steps for a field are not
   * interleaved with another setValue. Example: index 3 on a field holding one occurrence grows
   * the Vector to size 4, slots 1 and 2 stay null and the value goes to slot 3. A negative index
   * throws ArrayIndexOutOfBoundsException from setElementAt, possibly after an empty Vector was
   * already registered.
   */
  protected synchronized void setValue(String name, int index, Object value)
  {
    Vector values = (Vector)dataSet.get(name);
    if (values==null)
    {
      values = new Vector(1,5);
      dataSet.put(name,values);
    }
    // grow the vector so that the requested index exists
    if (index>=values.size())
    values.setSize(index+1);
    values.setElementAt(value,index);
  }
  
  protected void setValue(String name, Object value){
    setValue(name,0,value);
  }

  public void clear()
  {
    dataSet.clear();
  }
  
  public void setByte(String name, byte value)
  {
    setValue(name, new Byte(value));
  }
  
  public void setShort(String name, short value)
  {
    setValue(name, new Short(value));
  }
  
  public void setInt(String name, int value)
  {
    setValue(name, new Integer(value));
  }
  
  public void setFloat(String name, float value)
  {
    setValue(name, new Float(value));
  }
  
  public void setDouble(String name, double value)
  {
    setValue(name, new Double(value));
  }
  
  public void setString(String name, String value)
  {
    setValue(name, value);
  }
  
  public void setBytes(String name, byte[] value, int count)
  {
    setValue(name, truncate(value, count));
  }

  /**
   * Returns the original array, uncopied, when it is null, count is negative or count is at least
   * its length; otherwise returns a new array of the first count bytes. Example: a 10-byte array
   * with count 4 gives a new 4-byte array, while count 10 gives back the same array. JoltWlResult
   * also calls this.
   */
  static byte[] truncate(byte[] value, int count)
  {
    if (value==null || count<0 || count>=value.length) return value;
    byte[] copy = new byte[count];
    System.arraycopy(value,0,copy,0,count);
    return copy;
  }
  
  /**
   * Appends by using the occurrence count as the index: a field with 2 occurrences gets the value
   * at index 2, and an absent field gets it at 0.
   */
  public void addByte(String name, byte value)
  {
    setValue(name, getOccurrenceCount(name), new Byte(value));
  }

  public void addShort(String name, short value)
  {
    setValue(name, getOccurrenceCount(name), new Short(value));
  }

  public void addInt(String name, int value)
  {
    setValue(name, getOccurrenceCount(name), new Integer(value));
  }

  public void addFloat(String name, float value)
  {
    setValue(name, getOccurrenceCount(name), new Float(value));
  }

  public void addDouble(String name, double value)
  {
    setValue(name, getOccurrenceCount(name), new Double(value));
  }

  public void addString(String name, String value)
  {
    setValue(name, getOccurrenceCount(name), value);
  }

  public void addBytes(String name, byte[] value, int count)
  {
    setValue(name, getOccurrenceCount(name), truncate(value, count));
  }

  public void setByteItem(String name, int index, byte value)
  {
    setValue(name, index, new Byte(value));
  }

  public void setShortItem(String name, int index, short value)
  {
    setValue(name, index, new Short(value));
  }

  public void setIntItem(String name, int index, int value)
  {
    setValue(name, index, new Integer(value));
  }

  public void setFloatItem(String name, int index, float value)
  {
    setValue(name, index, new Float(value));
  }

  public void setDoubleItem(String name, int index, double value)
  {
    setValue(name, index, new Double(value));
  }

  public void setStringItem(String name, int index, String value)
  {
    setValue(name, index, value);
  }

  public void setBytesItem(String name, int index, byte[] value, int count)
  {
    setValue(name, index, truncate(value, count));
  }

  public void delete(String name)
  {
    dataSet.remove(name);
  }

  /**
   * removeElementAt shifts later occurrences down, so [a,b,c] without index 1 becomes [a,c]; an
   * unknown name or an out-of-range index changes nothing.
   */
  public void deleteItem(String name, int index)
  {
    Vector values = (Vector)dataSet.get(name);
    if (values==null) return;
    try{
       values.removeElementAt(index);
       } catch (ArrayIndexOutOfBoundsException aioobe){}
  }

  /**
   * Padding nulls count as occurrences, so setting only index 3 of a new field gives 4.
   */
  public int getOccurrenceCount(String name)
  {
     Vector values = (Vector)dataSet.get(name);
     if (values==null) return 0;
     return values.size();
  }
  
  /**
   * The stored object must be a Byte or the cast throws ClassCastException; the other typed
   * getters below follow the same rule for their own wrapper class.
   */
  public byte getByteItemDef(String name, int index, byte defaultValue)
  {
    return ((java.lang.Byte)getValue(name,index,new java.lang.Byte(defaultValue))).byteValue();
  }

  public short getShortItemDef(String name, int index, short defaultValue)
  {
    return ((java.lang.Short)getValue(name,index,new java.lang.Short(defaultValue))).shortValue();
  }

  public int getIntItemDef(String name, int index, int defaultValue)
  {
    return ((java.lang.Integer)getValue(name,index,new java.lang.Integer(defaultValue))).intValue();
  }

  public float getFloatItemDef(String name, int index, float defaultValue)
  {
    return ((java.lang.Float)getValue(name,index,new java.lang.Float(defaultValue))).floatValue();
  }

  public double getDoubleItemDef(String name, int index, double defaultValue)
  {
    return ((java.lang.Double)getValue(name,index,new java.lang.Double(defaultValue))).doubleValue();
  }

  public String getStringItemDef(String name, int index, String defaultValue)
  {
    return (String)getValue(name,index,defaultValue);
  }

  public byte[] getBytesItemDef(String name, int index, byte[] defaultValue)
  {
    return (byte[])getValue(name,index,defaultValue);
  }

  public byte getByteDef(String Name, byte defaultValue)
  {
    return getByteItemDef(Name,0,defaultValue);
  }

  public short getShortDef(String Name, short defaultValue)
  {
    return getShortItemDef(Name,0,defaultValue);
  }

  public int getIntDef(String Name, int defaultValue)
  {
    return getIntItemDef(Name,0,defaultValue);
  }

  public float getFloatDef(String Name, float defaultValue)
  {
    return getFloatItemDef(Name,0,defaultValue);
  }

  public double getDoubleDef(String Name, double defaultValue)
  {
    return getDoubleItemDef(Name,0,defaultValue);
  }

  public String getStringDef(String Name, String defaultValue)
  {
    return getStringItemDef(Name,0,defaultValue);
  }

  public byte[] getBytesDef(String Name, byte[] defaultValue)
  {
    return getBytesItemDef(Name,0,defaultValue);
  }

  public Enumeration getNames()
  {
    return dataSet.keys();
  }

  /**
   * Returns the live table, not a copy, for the static copy helpers.
   */
  private Hashtable getHashTable()
  {
    return dataSet;
  }

  
  ////////////////////////////////////// Utils /////////////////////////////////////////
  
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    for(Iterator i = dataSet.entrySet().iterator();i.hasNext();)
      {
       Map.Entry entry = (Map.Entry)i.next();
       buf.append(entry.getKey()).append('=').append(entry.getValue()).append("\n");
      }
    return buf.toString();
  }
  
  /**
   * Writes each occurrence to the target under the same name and index, with objectCopy choosing
   * the typed item setter from the value's runtime class.
   */
  public static void messageCopy(JoltDataSet from, Message to)
  {
    for(Iterator i = from.getHashTable().entrySet().iterator();i.hasNext();)
    {
      Map.Entry entry = (Map.Entry)i.next();
      String key = (String)entry.getKey();
      Vector values = (Vector)entry.getValue();
      for(int j=0;j<values.size();j++)
        objectCopy(key,values.elementAt(j),j,to);
    }
  }
  
  /**
   * putAll copies only the entries, so the target holds the same Vector objects and later changes
   * made through either side show in both.
   */
  public static void messageCopy(JoltDataSet source, Hashtable target)
  {
    target.putAll(source.getHashTable());
  }
  
  /**
   * Null slots and values of any other class match no branch and are skipped; byte arrays pass
   * their full length as the count.
   */
  private static void objectCopy(String key, Object value, int index, Message to)
  {
    if (value instanceof java.lang.String) {
        to.setStringItem(key, index, (java.lang.String) value);
        return;
    }
    if (value instanceof java.lang.Byte) {
        to.setByteItem(key, index, ((java.lang.Byte) value).byteValue());
        return;
    }
    if (value instanceof java.lang.Integer) {
        to.setIntItem(key, index, ((java.lang.Integer) value).intValue());
        return;
    }
    if (value instanceof java.lang.Short) {
        to.setShortItem(key, index, ((java.lang.Short) value).shortValue());
        return;
    }
    if (value instanceof java.lang.Float) {
        to.setFloatItem(key, index, ((java.lang.Float) value).floatValue());
        return;
    }
    if (value instanceof java.lang.Double) {
        to.setDoubleItem(key, index, ((java.lang.Double) value).doubleValue());
        return;
    }
    if (value instanceof byte[]) {
        byte[] buffer = (byte[]) value;
        to.setBytesItem(key, index, buffer, buffer.length);
        return;
    }
  }
  
  
}
