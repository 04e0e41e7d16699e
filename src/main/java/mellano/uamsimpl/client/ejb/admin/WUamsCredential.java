/*
 * Wraps a UamsCredential and forwards most calls to it. getExpiration reads the expiry from
 * password and digest credentials only, and returns NEVER_EXPIRED (0) for any other type. equals
 * unwraps another wrapper before comparing, so two wrappers around equal credentials are equal,
 * and hashCode is delegated to match.
 */
package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsCredential;
import mellano.uams.UamsPasswordCredential;
import mellano.uamsimpl.shared.credentials.DigestCredential;

class WUamsCredential implements UamsCredential{
        public static long NEVER_EXPIRED = 0; 

        protected UamsCredential m_cred = null;

        public WUamsCredential(UamsCredential cred) { m_cred = cred; };

        public long getExpiration(){

           if (m_cred instanceof UamsPasswordCredential)
              return ((UamsPasswordCredential)m_cred).getExpiration();
           else if (m_cred instanceof DigestCredential)
                    return ((DigestCredential)m_cred).getExpiration();

           return NEVER_EXPIRED;
        }


        public int check (UamsCredential check)
        { return m_cred.check(check); }

        public boolean isExpired ()
        { return m_cred.isExpired(); }

        public boolean isExpiring()
        { return m_cred.isExpiring(); }

        /**
         * Returns the clone of the wrapped credential, not a new wrapper.
         */
        public Object clone() throws CloneNotSupportedException
        { return m_cred.clone(); }

        public String getDN()
        { return m_cred.getDN(); }

        public boolean equals(Object obj)
        {
           // Unwraps the other wrapper so the comparison runs between the two underlying
           // credentials.
           if (obj instanceof WUamsCredential)
              obj = ((WUamsCredential)obj).m_cred;
           return m_cred.equals(obj);
        }

        public int hashCode()
        {return m_cred.hashCode(); }
}
