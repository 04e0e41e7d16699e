/*
 * Pairs a UamsUser with a changed flag that starts false. getObject hands back the user as a
 * UamsObject, and the flag is set or read by callers.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsObject;
import mellano.uams.UamsUser;

class WUserObject implements WUamsObject
{
        public UamsUser m_user;
        public boolean  isChanged;

        WUserObject(UamsUser user)
        {
            m_user = user;
            isChanged = false;
        }

        public UamsObject getObject()
        { return (UamsObject)m_user; }

        public boolean getChanged()
        { return isChanged;  }

        public void setChanged(boolean flag)
        { isChanged = flag; }

}
