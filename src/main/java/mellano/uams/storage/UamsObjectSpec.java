package mellano.uams.storage;

import java.io.Serializable;

/**
 * Marker of the specifications given to the object constructors.
 */
public interface UamsObjectSpec extends Serializable {
}
