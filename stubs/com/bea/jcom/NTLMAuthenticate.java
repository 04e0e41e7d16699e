/*
 * Stand-in for the NTLM check of the jCOM COM bridge (com.bea.jcom), which no registry serves.
 * No Windows domain controller is reached: the domain's accounts are read from the properties
 * file named by the JVM property ntlm.accounts.file, one "DOMAIN\\user=password" a line.
 */
package com.bea.jcom;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NTLMAuthenticate {

	/**
	 * Checks a user's password in a domain.
	 *
	 * @throws IOException when the domain's accounts cannot be read
	 * @throws SecurityException when the user is unknown or the password is wrong
	 */
	public static void validate(String host, String domain, String user, String password) throws IOException {
		String file = System.getProperty("ntlm.accounts.file");
		if (file == null)
			throw new IOException("No domain controller for host " + host + " (ntlm.accounts.file is not set)");
		Properties accounts = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			accounts.load(in);
		}
		String known = accounts.getProperty(domain + "\\" + user);
		if (known == null || !known.equals(password))
			throw new SecurityException("Logon failure: unknown user name or bad password for " + domain + "\\" + user);
	}
}
