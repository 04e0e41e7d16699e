package mellano.uams.login;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * Answer of a login step: the login context and the data to collect next, if any.
 */
public interface UamsLoginSPResponse extends Serializable, UamsSerializable {

	public UamsLoginContext getLoginCtx();

	public Object getInteractionData();
}
