/*
 * Serializable spec holding a role-name array; the no-arg constructor leaves roles null.
 */
package mellano.uamsimpl.shared.authz.policy;

import mellano.uams.storage.UamsObjectSpec;
import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public class UamsDefaultPolicySpec implements UamsObjectSpec, UamsSerializable, Serializable {



    static final long serialVersionUID = 2178731359679300946L;

    protected String[] roles;

    public UamsDefaultPolicySpec() {

    }

    public UamsDefaultPolicySpec(String[] roles) {
        // Keeps the caller's array reference, so later edits to that array show through getRoles.
        this.roles = roles;
    }

    public String[] getRoles() {
        return roles;
    }

}
