package mellano.uamsimpl.client.login.sso.servlet;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The UamsFilter interface.<br>
 * 
 */
public interface UamsFilter extends Filter {

	/**
	 * Init method for the filter.<br>
	 * 
	 * @param filterConfig
	 *            filter configuration.<br>
	 */
	public void init(FilterConfig filterConfig) throws ServletException;

	/**
	 * Destroy method for the filter.<br>
	 * 
	 */
	public void destroy();

	/**
	 * The doFilter method of the filter.<br>
	 * 
	 * @param request
	 *            the request to be handled.<br>
	 * @param response
	 *            the response.<br>
	 * @param chain
	 *            the filter chain to pass the request.<br>
	 * @throws ServletException
	 *             if the methods caused by this filter cause it. <br>
	 * @throws IOException
	 *             Any IOException types that occurs.<br>
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
			ServletException;

	/**
	 * Gets the filter configuration.<br>
	 * @return <code>FilterConfig</code> filter configurations that were set to this filter.
	 */
	public FilterConfig getFilterConfig();

	/**
	 * Sets the filter configuration.<br>
	 * @param filterConfig set filter configurations to be used by this filter.
	 */
	public void setFilterConfig(FilterConfig filterConfig);

}
