package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsEnumeration;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * UamsEnumeration over an array.
 */
public class UamsArrayEnumeration implements UamsEnumeration, Serializable, UamsSerializable {

  Object[] m_array;
  int curr=0;

  /**
   * An empty enumeration; the UAMS object streams create it before they read its fields.
   */
  public UamsArrayEnumeration() {
    this(null);
  }

  public UamsArrayEnumeration(Object[] array) {
    m_array = (array == null) ? new Object[0] : array;
  }

  public boolean hasMore() {
    return curr < m_array.length;
  }

  /**
   * Past the end this returns null.
   */
  public Object next() {
    if(curr < m_array.length) return m_array[curr++];
    else return null;
  }
}
