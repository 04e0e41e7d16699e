/*
 * Stand-in for the NTLM check of the J-Integra COM bridge (com.linar.jintegra), which no registry
 * serves: it checks the same account file as the jCOM stand-in (com.bea.jcom.NTLMAuthenticate).
 */
package com.linar.jintegra;

import java.io.IOException;

public class NTLMAuthenticate {

	public static void validate(String host, String domain, String user, String password) throws IOException {
		com.bea.jcom.NTLMAuthenticate.validate(host, domain, user, password);
	}
}
