package mellano.uamsx.external;

import mellano.uamsx.external.io.SecuritySerializable;

/**
 * Signals that the requested authentication service activity is not supported by the backend.
 * Of course, returning this exception is optional. The decision to detect the support mode
 * on runtime or to base it on the declarative policy is up to the implementor.
 */
public final class ActivityNotSupportedException extends Exception implements SecuritySerializable {
    /**
     * Checked exception, so callbacks must declare it. It carries only a message and no cause.
     */
    public ActivityNotSupportedException() {
    }

    public ActivityNotSupportedException(String msg) {
        super(msg);
    }
}
