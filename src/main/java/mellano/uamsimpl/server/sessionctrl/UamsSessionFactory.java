package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

/**
 * Builds sessions from specs; the timeouts are in milliseconds.
 */
public interface UamsSessionFactory extends UamsService {

    public UamsSession createInstance(UamsSessionSpec spec) throws UamsOperationException;

    public long getExpirationTimout();

    public long getIdleTimeout();
}
