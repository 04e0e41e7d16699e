package mellano.uamsimpl.tools.crypto;

import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.cred.UamsClientTokenCredentialService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;

import java.util.Date;

/**
 * Unblocks the SysCtcUser user, resets its bad login count and extends its expiration by a year.
 * Also removes the existing ctc of SysCtcUser and creates a new one for it.
 *
 */
public class RefreshCtc {

	public static void main(String[] args) {
		try{
			UamsLoginContext loginCtx = ((InteractiveLoginService)UamsSystem.getService(null, "UamsLogin")).login();
			if(loginCtx.getStatus() != 1){
	    		System.out.println("login failed: status " + loginCtx.getStatus());
	    		System.exit(0);
	    	}
			String sysCtcUserName="SysCtcUser";
	    	String ticket = loginCtx.getTicket();
	    	UamsDataManager dm = (UamsDataManager)UamsSystem.getService(ticket, "UamsDataManager");
	    	// Users are fetched by name together with this numeric type id, and saved with it too.
	    	int uamsUserType = dm.getTypeId(UamsUser.class.getName());
	    	UamsUser uamsUser = (UamsUser)dm.getObject(ticket, sysCtcUserName, uamsUserType);
	    	if(uamsUser == null){
	    		System.out.println(sysCtcUserName + " user does not exist in DB");
	    		System.exit(0);
	    	}
	    	
	    	//needs to become false
	    	uamsUser.clearFlags(39L);
	    	//needs to become zero
	    	uamsUser.setBadLoginCount(0);
	    	// 365*24*3600 fits in an int, but multiplying by 1000l makes it long. 31,536,000,000
	    	// ms would overflow an int.
	    	uamsUser.setExpiration(new Date().getTime() + 365*24*3600*1000l);
	    	// The flag, count and expiration changes are saved together before the ctc is touched.
	    	dm.setObject(ticket, uamsUser, uamsUserType);
	    	
	    	UamsClientTokenCredentialService ctcService = (UamsClientTokenCredentialService)UamsSystem.getService(ticket, "UamsClientTokenCredentialService");
	    	// The old ctc is removed first, then a new one is created and installed through
	    	// changeCredentials.
	    	ctcService.removeClientTokenCredential(ticket, sysCtcUserName);
	    	ctcService.changeCredentials(ticket, sysCtcUserName, null, ctcService.createClientTokenCredential(ticket, sysCtcUserName, 0l));
	    		
	    	System.out.println("Refresh finished. ");
		}catch(Exception e){
			System.out.println("Exception: " + e);
			e.printStackTrace();
		}
    	// Reached after success and after a caught exception alike.
    	System.exit(0);
	}
}
