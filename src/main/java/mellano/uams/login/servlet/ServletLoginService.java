package mellano.uams.login.servlet;

import mellano.uams.UamsOperationException;
import mellano.uams.login.UamsLoginContext;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet-side login and logout, either without a ticket or with an existing one.
 */
public interface ServletLoginService {
	
	/**
	 * Names of values describing a rejected or failed login; both sides must use these constants
	 * to agree.
	 */
	final public static String REJECT_DESCR_MESSAGE="RejectErrorMessage";
	final public static String IS_FATAL_REJECT="IsFatal";
	final public static String FAILURE_DESCR_MESSAGE="FailureErrorMessage";
	
	/**
	 * This method is used to login to the portal in case that no ticket exists
	 */
	public UamsLoginContext login(ServletRequest request, ServletResponse response);
	
	/**
	 * This method is used to login in case that ticket exists
	 */
	public UamsLoginContext login(UamsLoginContext context, ServletRequest request, ServletResponse response);
	
	/**
	 * An operation failure is thrown, kept apart from a plain false result.
	 */
	public boolean isValidTicket(ServletRequest request, ServletResponse response) throws UamsOperationException;
	
	public boolean logout(ServletResponse response, String ticket);
	
	public boolean logout(ServletRequest request, ServletResponse response, String ticket);
	
	public String getTicket(ServletRequest request);
}
