/*
 * Completes an SSO login on the service-provider side. init resolves the profile, ticket-attribute
 * and ticket helper services by fixed names and the marker by a name from system properties, then
 * reads attribute names from system properties. service runs the subclass's callbackService,
 * stores the ticket parameter through the marker, and redirects to the target URL parameter
 * carrying along every non-SSO parameter, answering 400 when the target is not on this server.
 * Subclasses supply only callbackService, and service depends on init having set the marker.
 */
package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uams.login.UamsProfileService;
import mellano.uams.login.servlet.UamsMarker;
import mellano.uams.ticket.UamsTicketAttrHelper;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public abstract class UamsLoginCompleteServlet implements Servlet{

	protected String ATT_APP_ID = null;	
	protected String ATT_TICKET = null;
	protected String ATT_PROFILE = null;
	protected String ATT_USERNAME = null;
	protected String ATT_APPLICATION_ID = null;
	
	/**
	 * Both names begin with the uams_sso_ prefix that service drops when forwarding parameters.
	 */
	protected String ATT_LOCAL_HOST = "uams_sso_".concat("local_host");
	protected String ATT_LOCAL_PORT = "uams_sso_".concat("local_port");
	
	public static final String PN_MARKER_SERVICE = "login.complete.marker.service";
	public static final String PN_ATT_TICKET = "login.complete.att.ticket";
	public static final String PN_ATT_PROFILE = "login.complete.att.profile";
	public static final String PN_ATT_USERNAME = "login.complete.att.username";
	public static final String PN_ATT_APPLICATION_ID = "login.complete.att.applicationid";
	public static final String PN_ATT_APP_ID = "login.complete.att.appid";
	
	protected ServletConfig servletConfig = null;
	
	protected UamsProfileService profileService = null;
	protected UamsTicketAttrHelper ticketAttrHelper = null;
	protected UamsTicketHelper ticketHelper = null;
	
	protected UamsMarker marker = null;
	
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig servletConfig) throws ServletException {
		// Every lookup failure is logged and rethrown as ServletException, which keeps the
		// container from putting the servlet into service.
		this.servletConfig = servletConfig;
		
		try{
	    	profileService = (UamsProfileService) UamsSystem.getService(null,"UamsProfileService");
	    }catch(UamsException uExp){
	    	String msg = UamsException.getNestedMessage("failed to get service: UamsProfileService",uExp);
	    	DebugLog.log("N/A",this,"init",msg);
	    	throw new ServletException(msg);
	    }
		
		try{
			ticketAttrHelper = (UamsTicketAttrHelper) UamsSystem.getService(null,"UamsTicketAttrHelper");
		}catch(UamsException uExp){
			String msg = UamsException.getNestedMessage("failed to get service: UamsTicketAttrHelper",uExp);
			DebugLog.log("N/A",this,"init",msg);
			throw new ServletException(msg);
		}
		
		try{
			ticketHelper = (UamsTicketHelper) UamsSystem.getService(null,"UamsTicketHelper");
		}catch(UamsException uExp){
			String msg = UamsException.getNestedMessage("failed to get service: UamsTicketHelper",uExp);
			DebugLog.log("N/A",this,"init",msg);
			throw new ServletException(msg);
		}
		
		  		
		// No default name exists, so a missing property fails init.
		String markerServiceName = UamsSystemPropertiesReaderUtil.getString(null,PN_MARKER_SERVICE,null);
    	if(markerServiceName == null) throw new ServletException("not configured: "+PN_MARKER_SERVICE);
		try{
			marker = (UamsMarker) UamsSystem.getService(null,markerServiceName);
		}catch(UamsException uExp){
			String msg = UamsException.getNestedMessage("failed to get service: "+markerServiceName,uExp);
			DebugLog.log("N/A",this,"init",msg);
			throw new ServletException(msg);
		} 		  		
		
		ATT_TICKET = UamsSystemPropertiesReaderUtil.getString(null,PN_ATT_TICKET,UamsServletUtil.TICKET);
		ATT_PROFILE = UamsSystemPropertiesReaderUtil.getString(null,PN_ATT_PROFILE,UamsServletUtil.PROFILE);
		ATT_USERNAME = UamsSystemPropertiesReaderUtil.getString(null,PN_ATT_USERNAME,UamsServletUtil.USERNAME);
		ATT_APPLICATION_ID = UamsSystemPropertiesReaderUtil.getString(null,PN_ATT_APPLICATION_ID,UamsServletUtil.APPLICATION_ID);
		// Reads a different key from ATT_APPLICATION_ID but shares its
		// UamsServletUtil.APPLICATION_ID default.
		ATT_APP_ID = UamsSystemPropertiesReaderUtil.getString(null,PN_ATT_APP_ID,UamsServletUtil.APPLICATION_ID);
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#getServletInfo()
	 */
	public String getServletInfo() {
		return this.getClass().getName();
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#getServletConfig()
	 */
	public ServletConfig getServletConfig() {
		return servletConfig;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#destroy()
	 */
	public void destroy() {
		profileService = null;
		ticketAttrHelper = null;
		servletConfig = null;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void service(ServletRequest request, ServletResponse response) throws ServletException, IOException {
				
		// getSession() creates a session if needed, so the logged id and anything callbackService
		// stores refer to one session.
		HttpSession session = ((HttpServletRequest)request).getSession();		
		
		Logger l = Logger.getLogger("uams.forms");
		l.log(Level.FINEST,"Compliting Login");
		l.log(Level.FINEST,"Remote address:"+request.getRemoteAddr()+":"+request.getRemotePort());
		l.log(Level.FINEST,"Local address:"+request.getLocalAddr()+":"+request.getLocalPort());
		l.log(Level.FINEST,"SessionID:"+session.getId());

		// Takes effect only before the first parameter read, hence before callbackService and the
		// parameter loop.
		request.setCharacterEncoding("UTF-8");
						
		try{
			// A UamsException here aborts the request before the ticket is stored or any redirect
			// is sent.
			callbackService(request,response);
		}catch(UamsException exp){
			DebugLog.log("N/A",this,"service",UamsException.getNestedMessage("failed tp perform the callbackService ",exp));
			throw new ServletException(UamsException.getNestedMessage(exp));
		}
				
		setTicket(request,response);
		
		// keep all the parameters that are not sso specific in the redirected url
		String remainingParams = "?";

		// Only the first value of each parameter is copied, name and value URL-encoded in UTF-8.
		// With uams_sso_ticket, lang=en and page=2 the suffix becomes "?&lang=en&page=2".
		Enumeration names = request.getParameterNames();
		while(names.hasMoreElements()){
			String name = (String) names.nextElement();
			if(!name.startsWith("uams_sso_")){
				remainingParams = remainingParams.concat("&").concat(URLEncoder.encode(name,"UTF-8")).concat("=").concat(URLEncoder.encode(request.getParameter(name),"UTF-8"));
			}
		}
		
		// redirect to the requested URL with the remaining parameters
		String targetURL = request.getParameter(UamsServletUtil.TARGET_URL);
		// The ticket has already been written through the marker when a target is refused.
		if(!isLocalTarget(targetURL,request)){
			l.log(Level.FINEST,"Login Complete target rejected: "+targetURL);
			((HttpServletResponse)response).sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		// Target "/app/home" with the suffix above redirects to "/app/home?&lang=en&page=2".
		String nextServlet = targetURL.concat(remainingParams);
		l.log(Level.FINEST,"Login Complete Redirecting to target: "+nextServlet);		
		((HttpServletResponse)response).sendRedirect(nextServlet);
	}

	/**
	 * Accepts a relative target with no authority, or an http or https URI whose host equals the
	 * request's server name ignoring case; the port is not compared. "/app/home" passes;
	 * "//other.host/x", other schemes, null and unparsable strings fail.
	 */
	private boolean isLocalTarget(String target, ServletRequest request){
		if(target == null) return false;
		try{
			URI uri = new URI(target);
			String scheme = uri.getScheme();
			if(scheme == null){
				return uri.getRawAuthority() == null;
			}
			if(!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
			String host = uri.getHost();
			return host != null && host.equalsIgnoreCase(request.getServerName());
		}catch(URISyntaxException exp){
			return false;
		}
	}

	/**
	 * Reads the fixed UamsServletUtil.TICKET parameter, not the configurable ATT_TICKET, and
	 * passes it to the marker even when null.
	 */
	protected void setTicket(ServletRequest request, ServletResponse response){
		Logger l = Logger.getLogger("uams.forms");
		String ticket = request.getParameter(UamsServletUtil.TICKET);
		l.log(Level.FINEST,"Setting ticket to coockie");
		marker.setTicket(response,ticket);
	}
	
	/**
	 * Subclass hook run first in service, after UTF-8 request decoding is set.
	 */
	protected abstract void callbackService(ServletRequest request, ServletResponse response) throws UamsException;
}
