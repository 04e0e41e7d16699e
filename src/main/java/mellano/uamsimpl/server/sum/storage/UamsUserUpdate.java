package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;

import bea.jolt.JoltRemoteService;

/**
 * Fills the fields of a user read from SUM, from the answer of the user verification service;
 * named by sum.user.update.class.
 */
public interface UamsUserUpdate {

	public void updateUser(UamsUser user, String envCode, String marketCode, JoltRemoteService ar) throws UamsVerificationException, UamsException;
}
