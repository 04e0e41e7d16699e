/*
 * Answers role questions through the role hierarchy inside a session; a role can itself play
 * roles, because UamsRole extends UamsRolePlayer.
 */
package mellano.uams.role;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsRolePlayer;
import mellano.uams.UamsService;

/**
 * Roles of a role player, through the role hierarchy.
 */
public interface UamsRoleHierarchyService extends UamsService {

	/**
	 * Each question comes in two forms: one takes a player's name, the other a UamsRolePlayer
	 * object already at hand.
	 */
	public UamsEnumeration getRoles(Object session, String name) throws UamsException;

	public UamsEnumeration getRoles(Object session, UamsRolePlayer player) throws UamsException;

	public boolean isInRole(Object session, String name, String roleName) throws UamsException;

	public boolean isInRole(Object session, UamsRolePlayer player, String roleName) throws UamsException;
}
