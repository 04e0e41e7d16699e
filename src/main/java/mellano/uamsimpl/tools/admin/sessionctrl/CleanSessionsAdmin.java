/*
 * Interactive console tool that logs in, then repeatedly reads a user id from standard input and,
 * after a Y confirmation, closes every session matching that id through the session control
 * service. The ticket from the first login is passed to each service call and is logged out in the
 * finally block once input ends.
 */
package mellano.uamsimpl.tools.admin.sessionctrl;

import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.sessionctrl.UamsSessionControlService;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class CleanSessionsAdmin {

	public static void main(String[] args)throws Exception{
		
		InteractiveLoginService loginService = (InteractiveLoginService)UamsSystem.getService(null, "UamsLogin");
		UamsLoginContext loginCtx = loginService.login();
		// Any status other than 1 ends the program with exit code 0 before the session service is
		// requested.
		if(loginCtx.getStatus() != 1){
			System.out.println(" not logged in : " + loginCtx.getStatus());
			System.exit(0);
		}
		String ticket = loginCtx.getTicket();
		UamsSessionControlService sessionSer = (UamsSessionControlService)UamsSystem.getService(ticket, 
				"UamsSessionControlService");
		String userName = "";
		BufferedReader reader = null;
		
		try{
			reader = new BufferedReader(new InputStreamReader(System.in));
			while(true){
				System.out.print(" enter userId or quit for finishing>") ;
				userName = reader.readLine();
				// A null line means standard input has ended, so the loop stops just as it does
				// for quit.
				if(userName == null){
					break;
				}
				if(userName.length() == 0){
					continue;
				}
				if(userName.equalsIgnoreCase("quit")){
					break;
				}
				System.out.print("all sessions of the user " + userName + " will be removed.\nPlease confirm Y/N>");
				String confirm = reader.readLine();
				if(confirm!=null && confirm.equalsIgnoreCase("Y")){
					// The entered id is wrapped into a filter, so entering jdoe passes
					// (UAMS_UID=jdoe).
					sessionSer.closeSessions(ticket, "(UAMS_UID="+userName+")");
					System.out.println("executed");
				}
			} 
		}catch(Exception e){
			System.out.println(e.getMessage());
			e.printStackTrace();
		}finally{
			reader.close();
			loginService.logout(ticket);
		}
	}
	
}
