/*
 * Logs one user in through the "UamsCredLogin" direct login service, using the user name, app id,
 * environment and an optional file taken from the command line. On success it prints the login
 * ticket and then logs that ticket out; on failure it prints the status and the error message.
 * Each System.exit call here uses status 0, so the exit code does not tell success from failure.
 */
package mellano.uamsimpl.tools.login;

import mellano.uams.UamsSystem;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamsimpl.client.login.direct.CredDirectLoginService;

import java.io.File;

public class CtcLoginTest {

	public static void main(String[] args) throws Exception{
		System.out.println("Start Test");
		if (args.length < 3) {
			System.out.println("Usage: username appId Env [ctcFile]");
			System.exit(0);
		}
		CredDirectLoginService loginService = 		
			(CredDirectLoginService) UamsSystem.getService(null, "UamsCredLogin");
		
		String user = args[0];
		String appId = args[1];
		String envn = args[2];
		// Stays null when no fourth argument is given, and is passed to login as null.
		File f = null;
		if (args.length > 3) {
			f = new File(args[3]);
		}
		
		UamsDirectLoginContext ctx = loginService.login(user, f, appId, envn);
		// status 1 means a successful login
		if (ctx.getStatus() == 1) {
			String ticket = ctx.getTicket();
			System.out.println(ticket);
			// The ticket is printed before logout, so the printed value is the one that was just
			// released.
			loginService.logout(ticket);
		}
		else {
			System.out.println("login failed: status " + ctx.getStatus());
			System.out.println(ctx.getErrorMessage());
			System.exit(0);
		}
		System.out.println("End Test");
		System.exit(0);
	}


}
