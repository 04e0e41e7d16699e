/*
 * Wraps a single returned object as a response, stored in the inherited m_obj field by the
 * one-argument constructor and left unset by the empty one.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsPasswordGenerationServiceResponse extends UamsAbstractAppResponse {
	static final long serialVersionUID = 2751421982287584816L;

	/**
	 * Constructor.
	 */
	public UamsPasswordGenerationServiceResponse() {
	}

	/**
	 * Constructor.
	 */
	public UamsPasswordGenerationServiceResponse(Object obj) {
		// The reference is assigned directly, and null is not rejected.
		m_obj = obj;
	}
	private static final String timeLable = "Thu Feb 09 11:44:07 IST 2006";
}
