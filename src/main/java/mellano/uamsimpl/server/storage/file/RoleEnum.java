package mellano.uamsimpl.server.storage.file;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsRoleImpl;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * This class implements the UamsEnumeration interface
 * to enumerate roles given by their names.
 *
 ******************************************************************************/

class RoleEnum implements UamsEnumeration, Serializable
{
    Enumeration m_enum;

    RoleEnum(Enumeration e)
    {
        m_enum = e;
    }

    public boolean hasMore()
    {
        return m_enum.hasMoreElements();
    }

    public Object next()
    {
        return new UamsRoleImpl((String)m_enum.nextElement());
    }
}
