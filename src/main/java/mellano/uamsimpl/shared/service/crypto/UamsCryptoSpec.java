/*
 * Marker type for encryption parameters, requiring both serialization interfaces it extends.
 */
package mellano.uamsimpl.shared.service.crypto;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

public interface UamsCryptoSpec extends UamsSerializable,Serializable
{
  // Intentionally empty.
}
