/*
 * Holds one result object as a response; only the one-argument constructor sets the inherited
 * m_obj field, and the no-argument constructor leaves it as the superclass left it.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsPasswordCredentialServiceResponse extends UamsAbstractAppResponse {
	static final long serialVersionUID = -5772659892040573288L;

	/**
	 * Constructor.
	 */
	public UamsPasswordCredentialServiceResponse() {
	}

	/**
	 * Constructor.
	 */
	public UamsPasswordCredentialServiceResponse(Object obj) {
		// Any object, including null, is stored as given.
		m_obj = obj;
	}
	private static final String timeLable = "Sun May 07 10:48:01 IDT 2006";
}
