/*
 * Creates or removes a numbered range of users in the LDAP-backed user store, driven by
 * command-line parameters. main gets the manager, opens a session, runs the batch, then closes the
 * session, printing any exception. Each user name is a prefix plus a counter.
 */
package mellano.uamsimpl.server.storage.ldap.utils;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uamsimpl.server.storage.ldap.base.LDAPManagerImpl;
import mellano.uamsimpl.server.storage.ldap.credentials.PwdLDAPRefCredential;

public class BuildLDAPDirectory {
	public static void main(String[] args) {
		LDAPManagerImpl um = null;
		
		try {
			um = (LDAPManagerImpl) UamsSystem.getUamsManager();
			um.openUamsSession(null);
	
			buildLDAPDirectory(args,um);
	
			um.closeUamsSession(null);
		} catch (Exception ex) {
			System.out.println("Opps!");
			System.err.println(ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing when args is empty, and start defaults to 0, so users are handled only when a
	 * positive start below end is given.
	 */
	static void buildLDAPDirectory(String[] args,LDAPManagerImpl um){
		if (args.length > 0) {
			long start = Utils.getParameterLong(args, "start", 0);
			long end = Utils.getParameterLong(args, "end", 10000000);
			boolean delete = Utils.getParameterBoolean(args, "delete", false);
			String role = Utils.getParameterString(args, "role", "role");
			String prefix = Utils.getParameterString(args, "name", "test");
			boolean verbose = Utils.getParameterBoolean(args, "verb", false);

			UamsUser user = null;

			if (start > 0 && start < end) {
				// end is inclusive: with start=1, end=3 and the default prefix, the loop handles
				// test1, test2 and test3.
				for (long i = start; i < end + 1; i++) {
					String name = prefix + i;
					try {
						// Delete a user
						if (delete) {
							um.removeUser(null, name);
						} else { // Create a user...
							try {
								user = new UamsUserImpl(name);
								user.setCredentials(new PwdLDAPRefCredential(name));
								user.addRole(role);
								user.setProperties(new UamsProperties());
								user.setProperty("key", "value" + i);
								user.getProperties().put("uid", name);

								if (role.equalsIgnoreCase("admin")){
									user.setExpiration(16);
								}

								um.addUser(null, user);
								if (verbose) System.out.println(user);
								user = null;
							} catch (UamsDuplicationException ex) {
								System.out.println("Object with the name " + name + " already exists.");
							}
						}
					} catch (Exception ex) {
						System.err.println(ex);
						ex.printStackTrace();
					}
				}
			}
		}
	}
}
