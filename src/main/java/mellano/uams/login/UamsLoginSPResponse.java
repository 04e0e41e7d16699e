package mellano.uams.login;

/**
 * Answer of a login step: the login context and the data to collect next, if any.
 */
public interface UamsLoginSPResponse {

	public UamsLoginContext getLoginCtx();

	public Object getInteractionData();
}
