package mellano.uamsx.acm.client.login.sso.servlet.sp;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.client.login.sso.servlet.UamsServletUtil;
import mellano.uamsimpl.client.login.sso.servlet.sp.RefreshSessionDetailsService;
import mellano.uamsimpl.client.login.sso.servlet.sp.UamsLoginFilterModule;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AcmLoginFilterModule
	extends UamsLoginFilterModule
{
	protected String ATT_TICKET = null;
	protected RefreshSessionDetailsService refreshService = null;
	protected static final String PN_REFRESH_SERVICE =
		"refresh.sso.session.service";
	protected static final String ATT_LOGIN_CTX = "uams_login_ctx";
	
	/********************************************************************
	 *                  PROTECTED : UamsLoginFilterModule
	 ********************************************************************/
	
	/**
	 * @see mellano.uamsimpl.client.login.sso.servlet.sp.UamsLoginFilterModule#createService()
	 */
	protected UamsService createService()
	{
		return new AcmLoginFilter();
	}
	
	/**
	 * Looks up the configured refresh service and initializes the module.
	 */
	public void init(UamsModuleManagmentContext mmc, UamsConfigProperties serviceConfig)
	throws UamsOperationException
	{
		String serviceName = serviceConfig.getString(PN_REFRESH_SERVICE, null);
		
		if(serviceName == null)
		{
			throw new UamsConfigurationException("not configured: " + PN_REFRESH_SERVICE);
		}
		
		refreshService = 
			(RefreshSessionDetailsService) mmc.lookup(serviceName);
		
		super.init(mmc, serviceConfig);
	}
	
	/********************************************************************
	 *                  PROTECTED : AcmLoginFilter class
	 ********************************************************************/
	
	protected class AcmLoginFilter
		extends UamsLoginFilterModule.UamsLoginFilter
	{
		/**
		 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
		 */
		public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException
		{
			String req = ((HttpServletRequest)request).getRequestURL().toString();
			String pathInfo = ((HttpServletRequest)request).getPathInfo();
			String path = ((HttpServletRequest)request).getServletPath() +
				(pathInfo != null ? pathInfo : "");
			response.setContentType(contentType);
			((HttpServletResponse)response).setHeader("Cache-Control", cacheControl);
			
			// check if the request is either the login complete
			// or some image of a login form
			// if it is, the it is OK to continue with the
			// request without verifying validity. 
			if( path.indexOf(loginCompleteservlet) != -1 ||
				path.indexOf("form_images") != -1)
			{
				chain.doFilter(request, response);
				return;
			}	
			else if (req.indexOf("Logout") != -1)
			{
				loginService.logout(request, response, "");
				
				// Remove the ticket attribute from the session
				if(request != null)
				{
					ATT_TICKET = UamsSystemPropertiesReaderUtil.getString(null,"login.complete.att.ticket",UamsServletUtil.TICKET);
					((HttpServletRequest)request).getSession().removeAttribute(ATT_TICKET);
				}
				
				return;
			}
			else
			{
				boolean isValid = false;
				
				try
				{
					isValid = loginService.isValidTicket(request, response);	
				}
				catch(UamsOperationException uoe)
				{
					DebugLog.log("N/A", this, "doFilter", 
						UamsException.getNestedMessage(
							"failed to validate the session",
							uoe));
					isValid = false;
				}
				
				if( !isValid)
				{
					// A login that goes on (status 2, e.g. the choice of the logical
					// environment) keeps its context in the HTTP session until it ends.
					HttpSession session = ((HttpServletRequest)request).getSession();
					UamsLoginContext prev = (UamsLoginContext) session.getAttribute(ATT_LOGIN_CTX);
					UamsLoginContext ctx = prev == null ? loginService.login(request, response)
						: loginService.login(prev, request, response);
					if (ctx != null && ctx.getStatus() == 2)
					{
						session.setAttribute(ATT_LOGIN_CTX, ctx);
						ctx = loginService.login(ctx, request, response);
					}
					if (ctx == null || ctx.getStatus() != 2 && ctx.getStatus() != 3)
					{
						session.removeAttribute(ATT_LOGIN_CTX);
					}
					
					// status 1 means a successful login
					if(ctx == null || ctx.getStatus() != 1)
					{
						return;
					}
				}
				
				if(refreshService != null)
				{
					 refreshService.refreshSessionDetails(request, response);
				}
				 
				 ATT_TICKET = UamsSystemPropertiesReaderUtil.getString(null,"login.complete.att.ticket",UamsServletUtil.TICKET);
				
				String ticketValue = (String) ((HttpServletRequest)request).getSession().getAttribute(ATT_TICKET);
				// Set the attribute so we can use it in the JSP
				if ( ATT_TICKET != null) {
					request.setAttribute(ATT_TICKET, ticketValue);
				}

				// Transfer the control to the jsp.
				chain.doFilter(request, response);
			}
		}
	}
}
