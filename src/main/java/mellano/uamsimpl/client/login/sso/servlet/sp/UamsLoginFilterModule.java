package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.servlet.ServletLoginService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.sso.servlet.UamsFilter;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class UamsLoginFilterModule extends UamsAbstractModule {

	/**Property name of the content type
	 */
	public static final String PN_CONTENT_TYPE = "content.type";

	/**Property name of the cache control
	 */
	public static final String PN_CACHE_CONTROL = "cache.control";

	/**Property name of the login service
	 */
	public static final String PN_SERVLET_LOGIN_SERVICE = "servlet.login.service";

	/**Property name of the complete step servlet
	 */
	public static final String PN_SERVLET_COMPLETE_STEP_SERVLET = "servlet.complete.step.servlet";

	/**The Cache Control
	 */
	public static final String CACHE_CONTROL = "Cache-Control";


	/**This is the UamsForms directory, under the war, where all the images are located
	 */
	public static final String UAMS_FORMS_DIR = "UamsForms";

	/**This is the UamsForms diectories images directory all the images are located in this dir
	 */
	public static final String UAMS_FORMS_IMAGES = "form_images";

	/**This is the uams logout url
	 */
	public static final String UAMS_LOGOUT = "Logout";

	/**Default content type text/html; charset=UTF-8
	 */
	public static final String DEFAULT_CONTENT_TYPE = "text/html; charset=UTF-8";

	/**Default cache control is "no-cache"
	 */
	public static final String DEFAULT_CACHE_CONTROL = "no-cache";

	/**Default complete servlet name
	 */
	public static final String DEFAULT_SERVLET_COMPLETE_STEP_SERVLET = "UamsLoginCompleteServlet";

        /**Property name for the refresh service
         */
        protected static final String PN_REFRESH_SERVICE = "refresh.sso.session.service";

	/**This is the service doing the actual login through Servlet API
	 */
	protected ServletLoginService loginService = null;

	/**The http servlet response content type
	 */
	protected String contentType = null;

	/**The http servlet Cache Control
	 */
	protected String cacheControl = null;

	/**This is the name of the post login completion servlet
	 */
	protected String loginCompleteservlet = null;

	/**This is the filter config
	 */
	protected FilterConfig config = null;

	/**This is the filter
	 */
	protected UamsService filter = null;

        /**This is the service that refresh a user session in a case where we need a querry to an external
         * datastore.
         */
        protected RefreshSessionDetailsService refreshService = null;

	/**Constructor for the Filter Module
	 */
	public UamsLoginFilterModule() {
	}

	/**
	 * Introduce the module to the UAMS System. This method is called once during the server startup.
	 *
	 * @return this module's meta data
	 */
	public UamsModuleDescriptor introduce() {
		//not implemented
		return null;
	}

	/**
	 * Called once by the server when this module is loaded.
	 *
	 * @param ctx the module's management context
	 * @param conf a set of optional properties
	 *
	 * @throws UamsOperationException in case of fatal configuration error.
	 **/
	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties conf) throws UamsOperationException {

		//obtain the properties
		contentType = conf.getString(PN_CONTENT_TYPE, DEFAULT_CONTENT_TYPE);
		cacheControl = conf.getString(PN_CACHE_CONTROL, DEFAULT_CACHE_CONTROL);
		loginCompleteservlet = conf.getString(PN_SERVLET_COMPLETE_STEP_SERVLET, DEFAULT_SERVLET_COMPLETE_STEP_SERVLET);

		//this is the login service
		//we get the login service from the lookup.
		String loginServiceName = conf.getString(PN_SERVLET_LOGIN_SERVICE, null);
		if (loginServiceName == null){
			throw new UamsConfigurationException("Service " + PN_SERVLET_LOGIN_SERVICE + " was not configured.");
		}
		loginService = (ServletLoginService) ctx.lookup(loginServiceName);
		if (loginService == null){
			throw new UamsConfigurationException("Service " + loginServiceName + " was not found.");
		}

                //this is the refresh session details service.
                String refreshServiceName = conf.getString(PN_REFRESH_SERVICE, null);
                if (refreshServiceName == null) {
                    throw new UamsConfigurationException("not configured: "+PN_REFRESH_SERVICE);
                }
                refreshService = (RefreshSessionDetailsService) ctx.lookup(refreshServiceName);

		filter = createService();
	}

	/**
	 * Called by the server when the server is terminating.
	 **/
	public void terminate() throws UamsOperationException {
		loginService = null;
		filter = null;
	}

	/**
	 * Get the service that this module provides.
	 *
	 * @return the service object that this module provides.
	 */
	public UamsService getService() {
		return filter;
	}

	/**Factory method to create the Filter
	 */
	protected UamsService createService(){
		 return new UamsLoginFilter();
	}

	/**This is the filter.
	 */
	protected class UamsLoginFilter implements UamsService , UamsFilter{

		/**Get the filter configuration
		 */
		public FilterConfig getFilterConfig(){
			return UamsLoginFilterModule.this.config;
		}

		/**Set the filter configuration
		 */
		public void setFilterConfig(FilterConfig config){
			UamsLoginFilterModule.this.config = config;
		}

		/**Init the filter
		 */
		public void init(FilterConfig filterConfig) throws ServletException{
			UamsLoginFilterModule.this.config = filterConfig;
		}

		/**Destroy the filter
		 */
		public void destroy(){
			UamsLoginFilterModule.this.config = null;
		}
		
		/**
		 * This method is called for every request to the target servlet. The request is first
		 * checked for a valid ticket. If it has one then we let the request proceed to the
		 * target servlet. Otherwise the login service is called to perform the actual login.
		 *
		 */
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

			//obtain the session.
			HttpSession session = ((HttpServletRequest) request).getSession();

			Logger logger = Logger.getLogger("uams.forms");

			//This is for debugging purpose only.
			String url = ((HttpServletRequest) request).getRequestURL().toString();
			logger.log(Level.FINEST, "New request to target:"+url);
			logger.log(Level.FINEST, "Remote address:"+request.getRemoteAddr()+":"+request.getRemotePort());
			logger.log(Level.FINEST, "Local address:"+request.getLocalAddr()+":"+request.getLocalPort());
			logger.log(Level.FINEST, "SessionID:"+session.getId());

			//set the Http Servlet Response content type
			response.setContentType(contentType);
			((HttpServletResponse) response).setHeader(CACHE_CONTROL, cacheControl);

			//if the post login complete servlet was called -> let it pass.
			//or if request for images.
			//the path within the application excludes host, path parameters and query.
			HttpServletRequest httpRequest = (HttpServletRequest) request;
			String path = httpRequest.getServletPath();
			if (httpRequest.getPathInfo() != null){
				path = path + httpRequest.getPathInfo();
			}
			if (path.indexOf(loginCompleteservlet) != -1 || path.indexOf(UAMS_FORMS_IMAGES) != -1){
				chain.doFilter(request, response);
				return;
			}
			
			if (url.indexOf(UAMS_LOGOUT) != -1){
				loginService.logout(request , response , "");

				return;
			}

//			This is where we want to check if the request contains a ticket(cookie), with the given ticket validate
//			that the ticket is valid.
			boolean doLogin = true;
			logger.log(Level.FINEST, "Looking up ticket in cookie");
			
			try {
			    doLogin = !loginService.isValidTicket(request, response);
			}
			catch(UamsOperationException e) {
			    String msg = UamsException.getNestedMessage("failed to validate the session" , e);
			    DebugLog.log("N/A" , this , "doFilter" , msg);
			}
			
			if (doLogin) {
				logger.log(Level.FINEST, "Ticket was not found, logging in");
				UamsLoginContext ctx = loginService.login(request, response);
				if (ctx != null && ctx.getStatus() == 1){
					logger.log(Level.FINEST, "LoginContextStatus: "+ctx.getStatus());
				}
				if(ctx == null || ctx.getStatus() != 1){
					return;
				}
			}else {
				logger.log(Level.FINEST, "Ticket was  found in cookie");
			}
            
                        if(refreshService != null) {
                            refreshService.refreshSessionDetails(request, response);
                        }
			String attrName = UamsSystemPropertiesReaderUtil.getString(null, "login.complete.att.ticket", UamsServletUtil.TICKET);

			String ticketValue = (String) (((HttpServletRequest) request).getSession().getAttribute(attrName));

			if (attrName != null){
				request.setAttribute(attrName, ticketValue);
				logger.log(Level.FINEST, "Setting session attribute " + attrName + "=" + ticketValue);
			}

			chain.doFilter(request, response);
		}
	}
}
