/*
 * Default UamsManager that refuses every request: each overridden method throws
 * UamsNotImplementedException carrying one fixed message saying no manager was specified. It keeps
 * no state and never reads its arguments, so null sessions, names or principals reach the same
 * throw, and the order of calls makes no difference.
 */
package mellano.uams;

import java.security.Principal;

/**
 * Stub for UAMS Manager interface
 */
final class UamsManagerStub implements UamsManager {

	
	/**
	 * Shared by every method, so all failures report identical text; editing it changes the
	 * message of each operation at once.
	 */
	private static final String EXCEPTION_MSG = 
		"UAMS Manager is not specified. Default manager stub is used";
	
	/**
	 * Throws before any session exists, so this class never returns a session object that later
	 * calls could pass back.
	 */
	@Override
	public Object openUamsSession(Principal principal) 
		throws UamsNotImplementedException {		
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public void closeUamsSession(Object session) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public void addUser(Object session, UamsUser user) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);		
	}

	@Override
	public void removeUser(Object session, String name) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Behaves exactly like the name-based overload; choosing a Principal instead of a string
	 * changes nothing here.
	 */
	@Override
	public void removeUser(Object session, Principal principal) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public UamsUser getUser(Object session, String name) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public UamsUser getUser(Object session, Principal principal) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public void setUser(Object session, UamsUser user) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	/**
	 * Neither pattern nor maxSize is checked, so even a zero or negative size ends in the same
	 * exception rather than an empty enumeration.
	 */
	@Override
	public UamsEnumeration getUsers(Object session, String pattern, long maxSize) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public void addRole(Object session, UamsRole role) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public void removeRole(Object session, String name) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);
	}

	@Override
	public void removeRole(Object session, Principal principal) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);		
	}

	@Override
	public UamsRole getRole(Object session, Principal principal) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);		
	}

	@Override
	public UamsRole getRole(Object session, String name) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);		
	}

	@Override
	public void setRole(Object session, UamsRole role) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);		
	}

	/**
	 * As with getUsers, limit is ignored and no enumeration is ever built.
	 */
	@Override
	public UamsEnumeration getRoles(Object session, String pattern, long limit) 
		throws UamsNotImplementedException {
		throw new UamsNotImplementedException(EXCEPTION_MSG);		
	}

}
