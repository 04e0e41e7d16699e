package mellano.uamsimpl.shared.comm.generic;

/**
 * The answer when a request could not reach its service (no handler, no service, a transport
 * failure): it carries the error message only.
 */
public class UamsErrorResponse implements UamsGenericResponse {

    static final long serialVersionUID = -6018562946270335412L;

    protected String m_message = null;

    public UamsErrorResponse() {
    }

    public UamsErrorResponse(String message) {
        m_message = message;
    }

    public String getMessage() {
        return m_message;
    }

    public String toString() {
        return "UamsErrorResponse: " + m_message;
    }
}
