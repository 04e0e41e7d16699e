/*
 * Extends the login filter module with a filter that, once the request has a valid ticket,
 * refreshes session details through a separately configured service before passing the request on.
 * The loginService, contentType, cacheControl and loginCompleteservlet it uses come from the
 * parent classes. Requests for the login-complete servlet or form images skip all checks, and URLs
 * containing Logout are answered by a logout without reaching the chain.
 */
package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class UamsExtLoginFilterModule extends UamsLoginFilterModule{

	protected RefreshSessionDetailsService refreshService = null;
	
	protected static final String PN_REFRESH_SERVICE = "refresh.sso.session.service"; 

	protected UamsService createService(){
		return new UamsExtLoginFilter();
	}
	
	/**
	 * The refresh service is resolved before super.init, so a missing or unknown name fails before
	 * any parent setup runs.
	 */
	public void init(UamsModuleManagmentContext moduleCtx, UamsConfigProperties properties) throws UamsOperationException {

		String refreshServiceName = properties.getString(PN_REFRESH_SERVICE,null);
		if(refreshServiceName == null) throw new UamsConfigurationException("not configured: "+PN_REFRESH_SERVICE);
		refreshService = (RefreshSessionDetailsService) moduleCtx.lookup(refreshServiceName);
		if(refreshService == null) throw new UamsOperationException("failed to lookup service: "+refreshServiceName);

		super.init(moduleCtx,properties);	
	}
	
	
	protected class UamsExtLoginFilter extends UamsLoginFilterModule.UamsLoginFilter{

		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

			Logger l = Logger.getLogger("uams.forms");
			 
			String targetURL = ((HttpServletRequest)request).getRequestURL().toString();
			l.log(Level.FINEST,"Target : "+targetURL);
			
			response.setContentType(contentType);
			((HttpServletResponse)response).setHeader("Cache-Control",cacheControl);
			  
			String pathInfo = ((HttpServletRequest)request).getPathInfo();
			// For example servlet path "/app" and path info "/login" give "/app/login"; null path
			// info adds nothing.
			String targetPath = ((HttpServletRequest)request).getServletPath() + (pathInfo == null ? "" : pathInfo);
			if(targetPath.endsWith(loginCompleteservlet) || targetPath.indexOf("/form_images/") != -1){
				chain.doFilter( request, response);
				return;
			}
								
			// Case-sensitive match anywhere in the full URL; the chain is not called, so the
			// logout response is the whole answer.
			if(targetURL.indexOf("Logout") != -1){
				loginService.logout(request,response,"");
				return;
			}
						
			//  verify that the ticket exist
			boolean isValid = false;
			// A validation exception is logged and leaves isValid false, so the request goes on to
			// a login attempt.
			try {
				isValid = loginService.isValidTicket(request,response);
			} catch (UamsOperationException opExp) {
				DebugLog.log("N/A",this,"doFilter",UamsException.getNestedMessage("failed to validate the session",opExp));
			}
			l.log(Level.FINEST,"Is ticketValid : "+isValid);
										
			// if the ticket is not valid, log in
	        if(!isValid){
	        	l.log(Level.FINEST,"Logging in");
	            UamsLoginContext ctx = loginService.login(request,response);
	            l.log(Level.FINEST,"Logging Status:"+(ctx == null ? "null" : String.valueOf(ctx.getStatus())));
				// Only status 1 continues; null or any other status stops here, leaving whatever
				// response login wrote.
				if(ctx == null || ctx.getStatus() != 1){
					return;
				}
			}
			
			refreshService.refreshSessionDetails(request,response);
			chain.doFilter( request, response);
		}

	}
}
