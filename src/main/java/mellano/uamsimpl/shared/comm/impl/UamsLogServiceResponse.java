/*
 * Carries a single result object back as a response, kept in the inherited m_obj field when the
 * one-argument constructor is used.
 */
package mellano.uamsimpl.shared.comm.impl;

import mellano.uamsimpl.shared.comm.generic.UamsAbstractAppResponse;

public class UamsLogServiceResponse extends UamsAbstractAppResponse  {
	static final long serialVersionUID = 6766604364787583182L;
	
	/**
	 * Constructor.
	 */
	public UamsLogServiceResponse() {
	}

	/**
	 * Constructor
	 * @param obj
	 */
	public UamsLogServiceResponse(Object obj) {
		// The reference is kept as passed in, with null allowed.
		m_obj = obj;
	}
	private static final String timeLable = "Wed May 18 10:25:08 IDT 2005";
}
