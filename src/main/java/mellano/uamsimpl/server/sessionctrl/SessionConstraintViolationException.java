package mellano.uamsimpl.server.sessionctrl;

import mellano.uams.UamsException;

/**
 * Thrown by a session constraint that refuses a session; names the constraint and the data of
 * the refusal.
 */
public class SessionConstraintViolationException extends UamsException {
    static final long serialVersionUID = 1L;

    protected String firedConstraint;
    protected Object[] relevantData;

    public SessionConstraintViolationException(String firedConstraint, Object[] relevantData) {
        super("Session constraint violated: " + firedConstraint);
        this.firedConstraint = firedConstraint;
        this.relevantData = relevantData;
    }

    public String getFiredConstraint() {
        return firedConstraint;
    }

    public Object[] getRelevantData() {
        return relevantData;
    }
}
