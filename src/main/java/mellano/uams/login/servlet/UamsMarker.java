package mellano.uams.login.servlet;

import mellano.uams.UamsService;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * This interface is used by various authentication servlets for UAMS
 * Marker operations, i.e. set and remove ticket from the request and/or response.
 *
 */
public interface UamsMarker extends UamsService {

	/**
	 * Property name under which the marker service is configured.
	 */
	public final static String PN_MARKER_SERVICE = "servlet.login.marker.service";
	
	/**
	 * Returns session ticket from client request.
	 */
	public String getTicket(ServletRequest request);

	/**
	 * Sets session ticket to client response.
	 */
	public void setTicket(ServletResponse response, String ticket);
	
	/**
	 * Removes session ticket from client response.
	 */
	public void removeTicket(ServletResponse response, String ticket);

}
