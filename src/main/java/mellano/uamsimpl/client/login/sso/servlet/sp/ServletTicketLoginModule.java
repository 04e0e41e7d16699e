/*
 * Provides ticket-based servlet login as a pluggable module. init looks up the login SP, marker
 * and profile services by configured names and reads attribute names and the optional reject and
 * logout pages. getService returns the service that createService builds during construction, by
 * default a TicketSLoginService. That service's login checks a ticket from a request parameter
 * against the login SP; on success it passes the ticket to the marker and stores ticket, profile
 * and application id in the HTTP session. isValidTicket, logout and getTicket instead read the
 * ticket back through the marker, so init must succeed before any service method runs.
 */
package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.UamsLoginSP;
import mellano.uams.login.UamsProfileService;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ServletTicketLoginModule extends UamsAbstractModule{

	protected static final String PN_LOGINSP_SERVICE = "loginsp.service";
	protected static final String PN_MARKER_SERVICE = "marker.service";
	
	protected static final String PN_ATT_TICKET = "att.ticket";
	protected static final String PN_ATT_PROFILE = "att.profile";
	protected static final String PN_ATT_APP_ID = "att.appid";

	protected static final String PN_PROFILE_SERVICE = "profile.service";

	protected static final String PN_LOGOUT_PAGE = "logout.page";
	protected static final String PN_REJECT_PAGE = "reject.page";

	/**
	 * Request parameter and session attribute names, null until init fills them from configuration
	 * or the UamsServletUtil defaults.
	 */
	protected String ATT_TICKET = null;
	protected String ATT_PROFILE = null;
	protected String ATT_APP_ID = null;
	
	/**
	 * Optional; when null, login and logout write a short HTML message instead of redirecting.
	 */
	protected String LOGOUT_PAGE = null;
	protected String REJECT_PAGE = null;
	
	protected UamsMarker marker = null;
	protected UamsLoginSP loginSP = null;
	protected UamsProfileService profileService = null;

	/**
	 * Runs during construction, so an overriding createService executes before the subclass's own
	 * field initializers.
	 */
	protected UamsService loginSService = createService();
	
	// context returned when the supplied ticket is rejected
	private static final UamsLoginContext failureCtx = new UamsLoginContext(){

		// Status 3 marks rejection; UamsExtLoginFilter stops the request on any status other than
		// 1. One static instance with no ticket or profile serves every rejection.
		public int getStatus() {
			return 3;
		}

		public int getAuthLevel() {
			return 0;
		}

		public long getUserStatus() {
			return 0;
		}

		public String getTicket() {
			return null;
		}

		public Hashtable getProfile() {
			return null;
		}
		
	};
	
	protected UamsService createService(){
		return new TicketSLoginService();
	}
	
	public UamsModuleDescriptor introduce() {
		return null;
	}

	/**
	 * A required service name that is missing or not found by lookup aborts init with an
	 * exception, leaving later fields null; lookups are cast unchecked, so a service of another
	 * type fails with ClassCastException.
	 */
	public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {
		
		String loginSPservice = properties.getString(PN_LOGINSP_SERVICE,null);
		if(loginSPservice == null) throw new UamsOperationException("not configured: "+PN_LOGINSP_SERVICE);
		loginSP = (UamsLoginSP)moduleCtx.lookup(loginSPservice);
		if(loginSP == null ) throw new UamsOperationException("LoginSP service not found: "+loginSPservice);
		
		String markerService = properties.getString(PN_MARKER_SERVICE,null);
		if(markerService == null ) throw new UamsConfigurationException("not configured: servlet.login.marker.service");			
		marker = (UamsMarker) moduleCtx.lookup(markerService);
		if(marker == null) throw new UamsOperationException("Marker service not found: "+markerService);
		
		ATT_TICKET = properties.getString(PN_ATT_TICKET,UamsServletUtil.TICKET);
		ATT_PROFILE = properties.getString(PN_ATT_PROFILE,UamsServletUtil.PROFILE);		
		ATT_APP_ID = properties.getString(PN_ATT_APP_ID,UamsServletUtil.APPLICATION_ID);		

        String profileServiceName = properties.getString(PN_PROFILE_SERVICE,null);
    	if(profileServiceName == null) throw new UamsConfigurationException("Profile service not configured : "+PN_PROFILE_SERVICE);
    	profileService = (UamsProfileService)moduleCtx.lookup(profileServiceName);
    	if(profileService == null) throw new UamsConfigurationException("Profile service "+profileServiceName+" was not found.");
				
		LOGOUT_PAGE = properties.getString(PN_LOGOUT_PAGE,null);
		REJECT_PAGE = properties.getString(PN_REJECT_PAGE,null);
		
	}

	/**
	 * Also clears the service, so getService returns null afterwards.
	 */
	public void terminate() throws UamsOperationException {
		loginSP = null;
		loginSService = null;
		marker = null;
		profileService = null;
	}

	public UamsService getService() {
		return loginSService;
	}
	
	
	protected class TicketSLoginService implements ServletLoginService,UamsService{
		
		public TicketSLoginService(){}
		
		/**
		 * Uses the ticket the marker recovers, not the login parameter; without one the login SP
		 * is never asked.
		 */
		public boolean isValidTicket(ServletRequest req, ServletResponse res) throws UamsOperationException {
			
			String ticket = marker.getTicket(req);
			if(ticket == null) return false;
			return loginSP.isValidTicket(ticket);
		}
			
		public UamsLoginContext login(ServletRequest request, ServletResponse response) {
			return login(null,request,response);
		}		
		
		/**
		 * A null, empty or SP-rejected ticket yields failureCtx; any other ticket yields a
		 * status-1 context even if the profile lookup fails.
		 */
		public UamsLoginContext login(UamsLoginContext context, ServletRequest request, ServletResponse response) {

			String ticket = request.getParameter(ATT_TICKET);			
			String appId = request.getParameter(ATT_APP_ID);			
			
			// check if the ticket is missing or not valid
			if(ticket == null || ticket.length() <=0 || !(loginSP.isValidTicket(ticket))){
				
				try{
	                // Both branches, and an IOException while responding, return the same failure
	                // context, so callers see status 3 however the response went out.
	                if(REJECT_PAGE == null){
	                	// generated response stating the failure
	                	response.setContentType("text/html");
	                	PrintWriter out = response.getWriter(); 
	                	out.println("Login Rejected. ");
	                	out.println("<BR>The supplied ticket is not valid.");
	                	out.flush();
	                	out.close();						
					}else{
						//redirect to the reject page
						((HttpServletResponse)response).sendRedirect(REJECT_PAGE);
					}
	                return failureCtx;
				
				}catch(IOException exp){
					DebugLog.log("N/A",this,"login",UamsException.getNestedMessage("failed to redirect the response to the servlet response ",exp));
					return failureCtx;
				}
				
			}else
				// set the cockie
				marker.setTicket(response,ticket);
			
			// get the session
			HttpSession session = ((HttpServletRequest)request).getSession();
			
			// The else covers only the marker call; this code runs only for valid tickets because
			// every rejection path returns. getSession() creates a session if none exists.
			session.setAttribute(ATT_TICKET,ticket);
			
			Hashtable profile = null;				
			
			// With an application id the profile is fetched for that application; a UamsException
			// is only logged, and the null profile is still stored and returned.
			try{
				if(appId != null){
					// get the profile
					profile = profileService.getProfile(ticket,appId);
				}else{
					// get the profile
					profile = profileService.getProfile(ticket);
				}
			}catch(UamsException uexp){
				DebugLog.log("N/A",this,"login",UamsException.getNestedMessage("failed to get profile",uexp));
			}	
			
			session.setAttribute(ATT_PROFILE,profile);
			session.setAttribute(ATT_APP_ID,appId);
						
			// generate the login complete context
			return new SuccessUamsLoginContext(ticket,profile);
		}
		
		/**
		 * Passes a null request on to marker.getTicket.
		 */
		public boolean logout(ServletResponse response,String requestedURL) {
			return logout(null,response, requestedURL);
		}
		
		
		/**
		 * The ticket is removed through the marker before the login SP ends it; the SP's result is
		 * returned even if writing the response fails.
		 */
		public boolean logout(ServletRequest request, ServletResponse response, String requestedURL) {
			
			String ticket = marker.getTicket(request);
			marker.removeTicket(response,ticket);
			
			boolean logout = loginSP.logout(ticket);
			
			try{
                if(LOGOUT_PAGE == null){
                	// generated response stating the logout
                	response.setContentType("text/html");
                	PrintWriter out = response.getWriter(); 
                	if(logout)
                		out.println("Logout Successful");
                	else
                		out.println("Logout Failed");
                	out.flush();
                	out.close();						
				}else{
					//redirect to the logout page
					((HttpServletResponse)response).sendRedirect(LOGOUT_PAGE);
				}
			}catch(IOException exp){
				DebugLog.log("N/A",this,"logout",UamsException.getNestedMessage("failed to redirect the response to the servlet response ",exp));
			}

			return logout;
		}
		
		
		public String getTicket(ServletRequest request) {
			return marker.getTicket(request);
		}
	}
	
	/**
	 * Context for an accepted ticket: status 1, level and user status 0, and the given ticket and
	 * possibly null profile.
	 */
	protected class SuccessUamsLoginContext implements UamsLoginContext{

		private String ticket = null;
		private Hashtable profile = null;
		
		public SuccessUamsLoginContext(String ticket,Hashtable profile){
			this.ticket = ticket;
			this.profile = profile;
		}
		
		public int getStatus() {
			return 1;
		}

		public int getAuthLevel() {
			return 0;
		}

		public long getUserStatus() {
			return 0;
		}

		public String getTicket() {
			return this.ticket;
		}

		public Hashtable getProfile() {
			return profile;
		}

	}
}
