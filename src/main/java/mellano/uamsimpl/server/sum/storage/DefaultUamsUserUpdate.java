package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import bea.jolt.JoltRemoteService;

/**
 * 
 * The default implementation for the interface UamsUserUpdate
 */
class DefaultUamsUserUpdate implements UamsUserUpdate {
	/**
	 * the function does nothing. it is the default implementation.
	 * 
	 * @param user (see the explanation of the method in the UamsUserUpdate interface
	 * @param envCode (see the explanation of the method in the UamsUserUpdate interface
	 * @param ar (see the explanation of the method in the UamsUserUpdate interface
	 */
	public void updateUser(UamsUser user, String envCode, String marketCode, JoltRemoteService ar) throws UamsVerificationException, UamsException {
	}
}
