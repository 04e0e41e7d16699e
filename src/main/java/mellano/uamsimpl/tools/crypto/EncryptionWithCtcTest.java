/*
 * Command-line check that logs in with a client token credential file, encrypts one message for a
 * named resource through the encryption service and prints the resulting string, which is the form
 * decryptMsg takes as input. Its arguments are the message, resource, user alias, application id
 * and environment, with an optional credential file path as the sixth.
 */
package mellano.uamsimpl.tools.crypto;

import mellano.uams.UamsSystem;
import mellano.uams.crypto.UamsEncryptionService;
import mellano.uams.login.direct.UamsDirectLoginContext;
import mellano.uamsimpl.client.login.direct.CredDirectLoginService;

import java.io.File;

public class EncryptionWithCtcTest {

	public static void main(String[] args)throws Exception {
		System.out.println("Start Test");
		if(args.length < 5){
			System.out.println("Usage: message resource username appId Env [ctcFile]");
			System.exit(0);
		}
		
		CredDirectLoginService credDirectLoginService
			= (CredDirectLoginService)UamsSystem.getService(null, "UamsCredLogin"); 
		String message = args[0];
		String resource = args[1];
		String userAlias = args[2];
		String applicationId = args[3]; 
		String environment = args[4];
		File ctcFile = null;
		// Without a sixth argument the login call receives a null file.
		if(args.length > 5){
			ctcFile = new File(args[5]);
		}
		
		
		
		UamsDirectLoginContext loginCtx = credDirectLoginService.login(userAlias, ctcFile, applicationId, environment);
		// Any status other than 1 prints the status and error message, then exits with code 0.
		if(loginCtx.getStatus() != 1){
			System.out.println("login failed: status " + loginCtx.getStatus());
			System.out.println(loginCtx.getErrorMessage());
			System.exit(0);
		}
		String ticket = loginCtx.getTicket();
		System.out.println(ticket);
		
		UamsEncryptionService encryptionService = (UamsEncryptionService)UamsSystem.getService(null, "UamsEncryptionService");
		// getBytes encodes with the platform default charset, so decrypting elsewhere must decode
		// with the same charset.
		String encryptedMessage = encryptionService.encryptMsg(ticket, resource, message.getBytes());
		System.out.println("Encrypted = " + encryptedMessage);
		credDirectLoginService.logout(ticket);
		System.out.println("End Test");
		System.exit(0);
	}
}
