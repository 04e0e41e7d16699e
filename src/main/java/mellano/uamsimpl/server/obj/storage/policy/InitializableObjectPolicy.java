package mellano.uamsimpl.server.obj.storage.policy;

import mellano.uams.UamsObjectPolicy;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * A storage policy that receives its policy module's context and configuration before first use.
 */
public interface InitializableObjectPolicy extends UamsObjectPolicy, UamsInitializable {
}
