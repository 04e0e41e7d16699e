/*
 * Wraps one result object as a response; the no-argument constructor leaves the inherited m_obj
 * field unset until something else assigns it.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsDataManagerResponse extends UamsAbstractAppResponse {
	static final long serialVersionUID = 2288452639227862437L;

	/**
	 * Constructor.
	 */
	public UamsDataManagerResponse() {
	}

	/**
	 * Constructor.
	 */
	public UamsDataManagerResponse(Object obj) {
		// The reference is stored as given, and null is accepted.
		m_obj = obj;
	}
	private static final String timeLable = "Mon Dec 08 16:09:33 IST 2003";
}
