package mellano.uamsx.external;

import mellano.uamsx.external.io.SecuritySerializable;

/**
 * Signals an authentication service security violation. This exception is not supposed to be thrown when
 * the communication does not go through to security service logic, for example protocol failures for distributed
 * implementations.
 */
public final class SecurityViolationException extends Exception implements SecuritySerializable {
    /**
     * Checked exception carrying only a message, meant for violations found by the security logic
     * itself.
     */
    public SecurityViolationException() {
    }

    public SecurityViolationException(String msg) {
        super(msg);
    }
}
