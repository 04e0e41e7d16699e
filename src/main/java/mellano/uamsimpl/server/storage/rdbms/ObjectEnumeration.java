/*
 * Holds serialized objects as byte arrays in a Vector and deserializes them one at a time. next
 * takes and removes the first element, so the enumeration is consumed front to back and hasMore
 * reports whether any element remains. A null element yields null. A deserialization failure
 * becomes a UamsOperationException carrying only the original message.
 */
package mellano.uamsimpl.server.storage.rdbms;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Vector;

/**
 * Enumeration of objects.
 */

class ObjectEnumeration implements UamsEnumeration, Serializable {

    protected Vector m_vector;

    public ObjectEnumeration(Vector childsVector) {
        m_vector = childsVector;
    }

    public boolean hasMore() {
        return m_vector.size() > 0;
    }

    public Object next() throws UamsException {

        Object retNext = null;
        // firstElement throws on an empty vector, so callers must check hasMore first; the element
        // is removed before decoding, so one that fails to decode is still consumed.
        byte[] encoded = (byte[]) m_vector.firstElement();
        m_vector.removeElementAt(0);
        if (encoded != null) {

            try {
                ByteArrayInputStream bis = new ByteArrayInputStream(encoded);
                ObjectInputStream ois = new ObjectInputStream(bis);
                retNext = ois.readObject();
                ois.close();
            } catch (Exception e) {
                throw new UamsOperationException(e.getMessage());
            }

        }
        return retNext;
    }

    /**
     * Joins the remaining elements' own toString output with ", "; for byte arrays that output
     * does not show their contents.
     */
    public String toString() {
        if (m_vector.size() == 0) {
            return "";
        }
        StringBuffer buf = new StringBuffer();
        for (int i=0; i<(m_vector.size()-1); ++i) {
            buf.append(m_vector.elementAt(i)).append(", ");
        }
        buf.append(m_vector.elementAt(m_vector.size()-1));
        return buf.toString();
    }


}
