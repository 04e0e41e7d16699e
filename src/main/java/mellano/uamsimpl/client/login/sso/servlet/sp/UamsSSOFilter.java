package mellano.uamsimpl.client.login.sso.servlet.sp;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.client.login.sso.servlet.UamsFilter;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uamsimpl.shared.utils.property.UamsSystemPropertiesReaderUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Login Filter through SSO. This class intercepts all the request made to the target servlet.The correct usage is to
 * place this class in the web.xml under the protected system.
 * this fileter can be disabled by setting the given propery.
 *
 * @see UamsFilter
 *
 */

public final class UamsSSOFilter implements Filter {

	/**This property name is used to disable the Uams Filter.
	 * the filter would be disabled only if the property is set to true.
	 */
	public static final String PN_FILTER_DISABLE = "login.filter.disable";

	/**The default value for disabling the filter is false. if the property is not defined
	 * the filter would function as usual.
	 */
	public static final boolean DEFAULT_FILTER_DISABLE = false;

	/**if this property is set to true the filter would be disable
	 */
	protected boolean disable = false;

	/**Filter obeject to preform the log in.
	 */
	protected UamsFilter filter = null;

	/**This is the filter configuration
	 */
	protected FilterConfig config = null;

	/**Defult constructor;
	 */
	public UamsSSOFilter() throws ServletException {
		init(null);
	}

	/**Init the filter
	 */
	public void init(FilterConfig filterConfig) throws ServletException {

		setFilterConfig(filterConfig);
		//get the property
		disable = UamsSystemPropertiesReaderUtil.getBoolean(null, PN_FILTER_DISABLE, DEFAULT_FILTER_DISABLE);

		//if disabled -> return.
		if (disable) {
			return;
		}

		//lookup for the filter service
		try {
			filter = (UamsFilter) UamsSystem.getService(null, "UamsLoginServletFilter");
			filter.init(filterConfig);
		} //must succeeded
		catch (UamsException e) {
			String msg = UamsException.getNestedMessage("failed to get service: " + "UamsLoginServletFilter", e);
			DebugLog.log("N/A", this, "init", msg);
			throw new ServletException(msg);
		}
	}

	/**Destroy the filter
	 */
	public void destroy() {
		if (filter != null) {
			filter.destroy();
		}
		filter = null;
		config = null;
	}

	/**This is where the actual filtering is done.
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException {

		if (disable) {
			//do not perform the login.
			filterChain.doFilter(request, response);
			return;
		}
		filter.doFilter(request, response, filterChain);
	}

	/**Get the filter configuration
	 */
	public FilterConfig getFilterConfig() {
		return this.config;
	}

	/**Set the filter configuration
	 */
	public void setFilterConfig(FilterConfig config) {
		this.config = config;
	}
}
