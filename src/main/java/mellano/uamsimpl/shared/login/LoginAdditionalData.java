/*
 * Contract for extra login data carried by Java serialization and UAMS streams.
 */
package mellano.uamsimpl.shared.login;

import mellano.uamscore.io.UamsExternalizable;

import java.io.Serializable;

public interface LoginAdditionalData extends Serializable, UamsExternalizable { 

	public String toString();
}
