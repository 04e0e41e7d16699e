package mellano.uamsimpl.server.sessionctrl;

import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * A session constraint that is initiated with its module's context and properties.
 */
public interface UamsInitializableSessionConstraint extends UamsSessionConstraint, UamsInitializable {
}
