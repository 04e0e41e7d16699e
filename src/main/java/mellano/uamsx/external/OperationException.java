package mellano.uamsx.external;

import mellano.uamsx.external.io.SecuritySerializable;

/**
 * Signals an error during an authentication service operation. This exception is not supposed to be thrown when
 * some expected condition is observed such as invalid user identity or incorrect credentials. Possible examples
 * of errors include unexpected exceptions raised by distributed protocol implementation.
 *
 * This exception is not supposed to be thrown to notify that requested authentication service activity is not
 * supported by the backend (see ActivityNotSupportedException)
 */
public final class OperationException extends Exception implements SecuritySerializable {
    /**
     * Only a message can be carried, so the details of an underlying protocol failure have to go
     * into the text.
     */
    public OperationException() {
    }

    public OperationException(String msg) {
        super(msg);
    }
}
