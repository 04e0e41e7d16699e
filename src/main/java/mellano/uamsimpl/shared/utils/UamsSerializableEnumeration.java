package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements a serializable enumeration of {@link UamsObject}.
 * This is concrete implementation of interface {@link UamsEnumeration}.
 * 
 * @see UamsEnumeration
 *
 */

public class UamsSerializableEnumeration implements UamsEnumeration, Serializable {

  /**
   * Holds clones of the source elements. size is the number added, and curr is the read position,
   * which never moves back.
   */
  Vector m_vec=null;
  int size=0, curr=0;

  public UamsSerializableEnumeration(Enumeration e)  throws UamsException{
    m_vec = new Vector();
    try {
      // Drains the source. Each element must be a UamsObject and is cloned, so later changes to
      // the originals do not show here. Any failure becomes UamsOperationException.
      while(e.hasMoreElements()) {
        UamsObject obj = (UamsObject) e.nextElement();
        m_vec.addElement(obj.clone());
        size++;
      }
    }
    catch(Exception ee) { 
       throw new UamsOperationException(UamsException.getNestedMessage(null, ee));
    }
  }
  
  public UamsSerializableEnumeration(UamsEnumeration e)  throws UamsException{
    m_vec = new Vector();
    try {
      // Same copying rules for a UamsEnumeration source.
      while(e.hasMore()) {
        UamsObject obj = (UamsObject) e.next();
        m_vec.addElement(obj.clone());
        size++;
      }
    }
    catch(Exception ee) { 
       throw new UamsOperationException(UamsException.getNestedMessage(null, ee));
    }
  }

  /**
   * Test if more objects remain in the enumeration collection. 
   * @return <code>true</code> if it contains at least one additional object, 
   *			otherwise <code>false</code>
   */
  public boolean hasMore() {
    return curr<size;
  }
  
  /**
   * Return the next object from the enumeration collection.
   * @return The next object in the collection. 
   */
  public Object next() {
    // Past the end this returns null instead of throwing.
    if(curr<size) return m_vec.elementAt(curr++);
    else return null;
  }

  /**
   * Return a String representation of this UamsSerializableEnumeration consisting of a comma separated list
   of its objects.
   */
    public String toString() {
      int i = 0;
      if (m_vec.size() == 0)
          return "";

      StringBuffer result = new StringBuffer();
      // Lists every element, however many next() has already consumed.
      for (i = 0; i < m_vec.size()-1; i++) {
          result.append(m_vec.elementAt(i)).append(", ");
      }
      // print the last one out without the comma
      result.append(m_vec.elementAt(m_vec.size()-1));
      return result.toString();
        
  }
}
