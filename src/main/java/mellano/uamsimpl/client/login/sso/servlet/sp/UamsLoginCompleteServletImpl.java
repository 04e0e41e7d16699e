package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.ticket.UamsTicketAttribute;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.ticket.UamsTicketAttributeImpl;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.util.Hashtable;

import javax.mail.URLName;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * Completes the login: stores the application id, ticket, user name, target host and port
 * and the user profile in the session.
 *
 */

public class UamsLoginCompleteServletImpl extends UamsLoginCompleteServlet {

	public void callbackService(ServletRequest request, ServletResponse response) throws UamsException {
	
		// Obtain the Http Session
		HttpSession session = ((HttpServletRequest) request).getSession();

		//get the application id.
		String app_id = request.getParameter(ATT_APP_ID);
		if (app_id != null){
			//set the app_id in the session.
			session.setAttribute(ATT_APPLICATION_ID, app_id);
		}

		//get the tiket from url string, retrieve this ticket from the URL that UAMS posted
		String ticket = request.getParameter(UamsServletUtil.TICKET);
		if(ticket == null){
			throw new UamsOperationException("Failed to obtain UAMS ticket.");
		}

		//set the ticket in session.
		session.setAttribute(ATT_TICKET, ticket);

		//now we need to get the user name from the tiket in order to set the user
		//name in the session.
		String user_name = ticketHelper.getPrincipalName(ticket, ticket);
		//set the user name in the session.
		session.setAttribute(ATT_USERNAME, user_name);

		//finally we set the target url (host and port) in the session
		String targerUrl = request.getParameter(UamsServletUtil.TARGET_URL);
		if (targerUrl != null){
			URLName targetURLName = new URLName(targerUrl);
			session.setAttribute(ATT_LOCAL_HOST, targetURLName.getHost());
			String port = (new Integer(targetURLName.getPort())).toString();
			session.setAttribute(ATT_LOCAL_PORT, port);
		}

		Hashtable profile = null;
		try{
			if (app_id == null){
				profile = profileService.getProfile(ticket);
			}
			else{
				profile = profileService.getProfile(ticket, app_id);
			}
		}
		catch(UamsException e){
			String msg = UamsException.getNestedMessage("failed to get profile" , e);
			DebugLog.log("N/A" , this , "callbackService" , msg);
			throw new Error(msg);
		}
		session.setAttribute(ATT_PROFILE, profile);


		//create an extended form(if needed) of the existing ticket by adding
		//a new attribute called "appId"
		Object new_ticket = null;
		if (app_id != null){
			try{
				//create the ticket attribute for app_id using UamsTicketAttributeImpl
				UamsTicketAttribute appId_attribute = new UamsTicketAttributeImpl("appId");
				appId_attribute.add(app_id);

				//now we call scp specific ticket helper
				new_ticket = ticketAttrHelper.setAttributes(null, ticket, new UamsTicketAttribute[]{appId_attribute}, null);
			}
			catch(UamsException e){
				String msg = UamsException.getNestedMessage("failed to create the extended ticket" , e);
				DebugLog.log("N/A" , this , "callbackService" , msg);
				throw new UamsOperationException(msg);
			}

			//reset the session with the new ticket
			session.setAttribute(ATT_TICKET, new_ticket);
		}

	}
}
