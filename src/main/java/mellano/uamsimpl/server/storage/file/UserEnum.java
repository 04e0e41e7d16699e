/*
 * Adapts a plain Enumeration to UamsEnumeration, passing each element through unchanged apart from
 * a cast to UamsUser.
 */
package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsUser;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class implements the UamsEnumeration interface
 * to enumerate users.
 *
 ******************************************************************************/

class UserEnum implements UamsEnumeration, Serializable
{
    Enumeration m_enum;

    UserEnum(Enumeration e)
    {
        m_enum = e;
    }

    public boolean hasMore()
    {
        return m_enum.hasMoreElements();
    }

    public Object next()
    {
        // A non-null element that is not a UamsUser throws ClassCastException here.
        return (UamsUser)m_enum.nextElement();
    }
}
