package mellano.uamsimpl.server.sessionctrl.attr;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsOperationException;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionAttribute;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * Generic interface that allows Authentication generated sessions to modify
 * session parameters during the authentication process. This interface allows
 * specific authentication plugins to add needed attribute to the session.
 */
public interface UamsSessionAttributeUpdate extends UamsInitializable {

    /**
     * Applies one attribute to the session during authentication. Implementations built on
     * AbstractSessionAttributeUpdate need a successful init first, since their service fields are
     * null before it.
     */
    public void updateUamsSession(UamsSession session,
            UamsSessionAttribute attr) throws UamsIllegalArgumentException,
            UamsOperationException;

}
