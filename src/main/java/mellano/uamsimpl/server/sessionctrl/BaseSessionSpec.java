package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsUser;

/**
 * A new session of the given name for the given user.
 */
public class BaseSessionSpec implements UamsSessionSpec {
    static final long serialVersionUID = 1L;

    protected String sessionName;
    protected UamsUser owner;

    public BaseSessionSpec(String sessionName, UamsUser owner) {
        this.sessionName = sessionName;
        this.owner = owner;
    }

    public String getSessionName() {
        return sessionName;
    }

    public UamsUser getOwner() {
        return owner;
    }
}
