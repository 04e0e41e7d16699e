package mellano.uamsimpl.shared.comm.generic;

import java.io.Serializable;

import mellano.uamscore.io.UamsSerializable;

/**
 * The answer of the server to a UamsGenericRequest.
 */
public interface UamsGenericResponse extends Serializable, UamsSerializable {
}
