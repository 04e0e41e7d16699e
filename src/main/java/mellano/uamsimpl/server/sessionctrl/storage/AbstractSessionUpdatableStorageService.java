/*
 * Wraps a session storage service and adds batch idle-time updates. If the wrapped service
 * supports updateSessions itself, the whole list is passed to it in one call; otherwise each
 * session's idle time is reset one at a time through resetIdleTime.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionStorageService;
import mellano.uams.sessionctrl.UamsSessionUpdatableStorageService;

import java.util.Iterator;
import java.util.List;

public abstract class AbstractSessionUpdatableStorageService implements UamsSessionUpdatableStorageService {
    private UamsSessionStorageService m_delegate;
    private boolean m_updatable;

    public AbstractSessionUpdatableStorageService(UamsSessionStorageService delegate){
        m_delegate=delegate;
        // This is checked once, in the constructor, so the delegate's support for batches is fixed
        // for the wrapper's life.
        m_updatable =(m_delegate instanceof UamsSessionUpdatableStorageService);
    }

    public void updateSessions(List<UamsSession> sessions) throws UamsException {
        if(m_updatable){
            ((UamsSessionUpdatableStorageService)m_delegate).updateSessions(sessions);
        }else{
            Iterator i=sessions.iterator();
            for(;i.hasNext();){
                UamsSession s=(UamsSession)i.next();
                // The session name is passed as both the key and the name argument.
                m_delegate.resetIdleTime(s.getName(),s.getName());
            }
        }
    }
}
