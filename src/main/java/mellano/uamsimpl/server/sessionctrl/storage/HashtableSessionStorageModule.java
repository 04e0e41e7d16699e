/*
 * Keeps sessions in the in-memory table inherited from HashtableStorageModule and adds idle-time
 * resets, bulk removal and batch updates on top; createService builds the storage the inherited
 * module serves.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;
import mellano.uamsimpl.server.obj.storage.hashtable.HashtableStorageModule;

import java.util.List;

public class HashtableSessionStorageModule extends HashtableStorageModule
{
    protected UamsService createService()
    {
        return new HashtableSessionStorage();
    }

    protected class HashtableSessionStorage extends HashtableStorageService implements UamsSessionUpdatableStorageService
    {
        protected HashtableSessionStorage()
        {
        }

        /**
         * Fetches the stored object, casts it to UamsSession and resets its idle time on that
         * instance; an object that is not a session makes the cast throw ClassCastException.
         */
        public void resetIdleTime(Object m_secret, String sessionID ) throws UamsException
        {
            ((UamsSession) getObject(m_secret, sessionID)).resetIdleTime();
        }

        public void removeObjects( Object m_secret, String m_filter )  throws UamsException
        {
            // A null filter empties the whole table at once, without any name lookup.
            if( m_filter == null )
            {
                hash.clear();
                return;
            }

            // Long.MAX_VALUE is passed as the limit so every matching name comes back; each is
            // then removed one at a time.
            UamsEnumeration list = getNames( m_secret, m_filter, Long.MAX_VALUE );
            while ( list.hasMore() )
            {
                removeObject( m_secret, (String)list.next() );
            }
        }

        public void updateSessions( List<UamsSession> sessions ) throws UamsException
        {
            for ( UamsSession uamsSession : sessions )
            {
                // Each session's name is passed both as the secret and as the name; an empty list
                // does nothing.
                resetIdleTime( uamsSession.getName(), uamsSession.getName() );
            }
        }
    }
}
