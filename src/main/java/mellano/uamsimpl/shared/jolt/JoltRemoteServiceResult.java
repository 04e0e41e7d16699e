/*
 * Adapts a wrapped JoltRemoteService to the JoltResult interface by forwarding each call, with the
 * same arguments, to the same-named method on it. No state is kept besides that reference, so
 * every read and write goes straight to the service object, in the order the calls reach this
 * wrapper.
 */
package mellano.uamsimpl.shared.jolt;

import bea.jolt.JoltRemoteService;

public class JoltRemoteServiceResult implements JoltResult
{
 /**
  * Set once by the constructor; a null reference makes every later call throw
  * NullPointerException.
  */
 private JoltRemoteService message = null;

 public JoltRemoteServiceResult(JoltRemoteService message)
 {
  this.message = message;
 }
 
 public void  clear()
 {
  message.clear();
 }
 /**
  * The add methods forward to the service's own add calls rather than computing an append index
  * here, as JoltWlResult does.
  */
 public void	addByte(String name, byte value)
 {
  message.addByte(name,value);
 }
 public void	addShort(String name, short value)
 {
  message.addShort(name,value);
 }
 public void	addInt(String name, int value)
 {
  message.addInt(name,value);
 }
 public void	addFloat(String name, float value)
 {
  message.addFloat(name, value);
 }
 public void	addDouble(String name, double value)
 {
  message.addDouble(name, value);
 }
 public void	addString(String name, String value)
 {
  message.addString(name ,value);
 }
 public void	addBytes(String name, byte[] value, int count)
 {
  message.addBytes(name ,value ,count);
 }
 /**
  * The set methods forward without an index; setBytes and setBytesItem pass count through
  * untouched, leaving any truncation to the service object.
  */
 public void	setByte(String name, byte value)
 {
  message.setByte(name ,value);
 }
 public void	setShort(String name, short value)
 {
  message.setShort(name ,value);
 }
 public void	setInt(String name, int value)
 {
  message.setInt(name ,value);
 }
 public void	setFloat(String name, float value)
 {
  message.setFloat(name ,value);
 }
 public void	setDouble(String name, double value)
 {
  message.setDouble(name ,value);
 }
 public void	setString(String name, String value)
 {
  message.setString(name ,value);
 }
 public void	setBytes(String name, byte[] value, int count)
 {
  message.setBytes(name ,value ,count);
 }
  
 public void	setByteItem(String name, int index, byte value)
 {
  message.setByteItem(name ,index ,value);
 }
 public void	setShortItem(String name, int index, short value)
 {
  message.setShortItem(name ,index ,value);
 }
 public void	setIntItem(String name, int index, int value)
 {
  message.setIntItem(name ,index ,value);
 }
 public void	setFloatItem(String name, int index, float value)
 {
  message.setFloatItem(name ,index ,value);
 }
 public void	setDoubleItem(String name, int index, double value)
 {
  message.setDoubleItem(name ,index ,value);
 }
 public void	setStringItem(String name, int index, String value)
 {
  message.setStringItem(name ,index ,value);
 }
 public void	setBytesItem(String name, int index, byte[] value, int count)
 {
  message.setBytesItem(name ,index ,value ,count);
 }
  
 /**
  * Only this method and deleteItem are synchronized, and they lock this wrapper rather than the
  * service object, so they exclude each other but not the unsynchronized setters and getters.
  */
 public synchronized	int getOccurrenceCount(String name)
 {
  return message.getOccurrenceCount(name);
 }


 
 /**
  * The caller's default is passed through unchanged; whether it is returned is decided by the
  * service object.
  */
 public byte	getByteDef(String name, byte dvalue)
 {
  return message.getByteDef(name, dvalue);
 }
 public short	getShortDef(String name, short dvalue)
 {
  return message.getShortDef(name, dvalue);
 }
 public int	getIntDef(String name, int dvalue)
 {
  return message.getIntDef(name, dvalue);
 }
 public float	getFloatDef(String name, float dvalue)
 {
  return message.getFloatDef(name, dvalue);
 }
 public double	getDoubleDef(String name, double dvalue)
 {
  return message.getDoubleDef(name, dvalue);
 }
 public String	getStringDef(String name, String dvalue)
 {
  return message.getStringDef(name, dvalue);
 }
 public byte[] getBytesDef(String name, byte[] dvalue)
 {
  return message.getBytesDef(name, dvalue);
 }
 /**
  * The occurrence index is forwarded as given, with no range check in this class.
  */
 public byte	getByteItemDef(String name, int index, byte dvalue)
 {
  return message.getByteItemDef(name, index, dvalue);
 }
 public short	getShortItemDef(String name, int index, short dvalue)
 {
  return message.getShortItemDef(name, index, dvalue);
 }
 public int	getIntItemDef(String name, int index, int dvalue)
 {
  return message.getIntItemDef(name, index, dvalue);
 }
 public float	getFloatItemDef(String name, int index, float dvalue)
 {
  return message.getFloatItemDef(name, index, dvalue);
 }
 public double	getDoubleItemDef(String name, int index, double dvalue)
 {
  return message.getDoubleItemDef(name, index, dvalue);
 }
 public String	getStringItemDef(String name, int index, String dvalue)
 {
  return message.getStringItemDef(name, index, dvalue);
 }
 public byte[] getBytesItemDef(String name, int index, byte[] dvalue)
 {
  return message.getBytesItemDef(name, index, dvalue);
 }

 public void	delete(String name)
 {
  message.delete(name);
 }
 public synchronized void deleteItem(String name, int index)
 {
  message.deleteItem(name,index);
 }

  
 /**
  * The text comes entirely from the service object's toString.
  */
 public String	toString()
 {
  return message.toString();
 }
}
