package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.sessionctrl.UamsSession;

/**
 * A stored session to rebuild, with the last touch time read from the storage.
 */
public class UpdateableIdleSessionSpec implements UamsSessionSpec {
    static final long serialVersionUID = 1L;

    protected UamsSession templateSession;
    protected long lastTouchTime;

    public UpdateableIdleSessionSpec(UamsSession templateSession, long lastTouchTime) {
        this.templateSession = templateSession;
        this.lastTouchTime = lastTouchTime;
    }

    public UamsSession getTemplateSession() {
        return templateSession;
    }

    public long getLastTouchTime() {
        return lastTouchTime;
    }
}
