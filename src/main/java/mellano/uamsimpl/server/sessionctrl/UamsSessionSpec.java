package mellano.uamsimpl.server.sessionctrl;

import java.io.Serializable;

/**
 * What a session factory builds a session from; it crosses the wire in the factory proxy.
 */
public interface UamsSessionSpec extends Serializable {
}
