package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.sessionctrl.UamsSession;

/**
 * A rule checked on a new session before it is stored.
 */
public interface UamsSessionConstraint {

    public boolean isApplicableOn(UamsSession s, UamsPropertiesReader policy) throws UamsException;

    public void apply(UamsSession s, UamsPropertiesReader policy)
        throws SessionConstraintViolationException, UamsException;
}
