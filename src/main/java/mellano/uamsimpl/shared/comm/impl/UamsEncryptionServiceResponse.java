/*
 * Wraps one returned object as a response; the object-taking constructor fills the inherited m_obj
 * field, while the empty one leaves it unset.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsEncryptionServiceResponse extends UamsAbstractAppResponse {
	static final long serialVersionUID = 886582511589248810L;

	/**
	 * Constructor.
	 */
	public UamsEncryptionServiceResponse() {
	}

	/**
	 * Constructor.
	 */
	public UamsEncryptionServiceResponse(Object obj) {
		// No check is made here, so a null result is stored as null.
		m_obj = obj;
	}
	private static final String timeLable = "Thu Apr 21 19:20:03 IDT 2005";
}
