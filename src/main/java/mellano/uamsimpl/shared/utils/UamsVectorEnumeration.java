package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsEnumeration;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;
import java.util.Vector;

/**
 * UamsEnumeration over a vector.
 */
public class UamsVectorEnumeration implements UamsEnumeration, Serializable, UamsSerializable {

  Vector m_vec;
  int curr=0;

  /**
   * An empty enumeration; the UAMS object streams create it before they read its fields.
   */
  public UamsVectorEnumeration() {
    this(null);
  }

  public UamsVectorEnumeration(Vector vec) {
    m_vec = (vec == null) ? new Vector() : vec;
  }

  public boolean hasMore() {
    return curr < m_vec.size();
  }

  /**
   * Past the end this returns null.
   */
  public Object next() {
    if(curr < m_vec.size()) return m_vec.elementAt(curr++);
    else return null;
  }
}
