/*
 * Declares one check of a session against the configured constraints, where a refusal arrives as
 * SessionConstraintViolationException.
 */
package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.UamsService;
import mellano.uams.sessionctrl.UamsSession;

/**
 * Runs the configured session constraints on a session.
 */
public interface SessionConstraintsService extends UamsService {

    public void runOn(UamsSession session, UamsPropertiesReader queryParameters)
        throws SessionConstraintViolationException, UamsException;
}
