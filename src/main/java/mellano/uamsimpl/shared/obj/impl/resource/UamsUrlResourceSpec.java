package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uamscore.io.UamsSerializable;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.io.Serializable;
import java.net.URL;

/**
 * Class for Resource keys based on URLs.
 * The attributes include some of the URL values.
 */
public class UamsUrlResourceSpec implements UamsResourceSpec, UamsSerializable, Serializable 
{
    /** A spec element key "Protocol" */
    public static final String KEY_PROTOCOL = "Protocol";
    
    /** A spec element key "HostAddress" */
    public static final String KEY_HOST_ADDRESS = "HostAddress";
    
    /** A spec element key "Port" */
    public static final String KEY_PORT = "Port";
    
    /** A spec element key "Path" */
    public static final String KEY_PATH = "Path";
	
    /** Constant for any protocol. */
    public static final String ANY_PROTOCOL = "<any-protocol>";
    
    /** Constant for any host address. */
    public static final String ANY_HOST = "<any-host>";
    
    /** Constant for any port. */
    public static final String ANY_PORT = "<any-port>";
	
    /**
     * For the Web resources, the delimiter is set to '/'.
     */
    static final char WEB_DELIMITER = '/';
    
    /** URL fragment sign. */
    static final char FRAGMENT_SIGN = '#';
    
    /** URL parameter sign. */
    static final char PARAM_SIGN = '?';

    protected String protocol;
    protected String hostAddress;
    protected String port;
    protected String path;

    /**
     * Creates a URL UamsUrlResourceSpec instance from an URL object. 
     * 
     * @param url The URL containing all the required values for the spec's attributes.
     */
    public UamsUrlResourceSpec(URL url) {
	this.protocol = url.getProtocol();
	this.hostAddress = url.getHost();
		
	int urlPort = url.getPort();
	if(urlPort == -1) 
	    this.port = ANY_PORT;
	else
	    this.port = String.valueOf(urlPort);
		
	// getPath leaves out the query and fragment. A URL with no path gives "" rather than null.
	this.path = url.getPath();
    }

    /**
     * Creates a spec from the values of a hashtable spec.
     */
    public UamsUrlResourceSpec(UamsObjectHashtableSpec spec) {
	this.protocol = (String)spec.get(KEY_PROTOCOL);
	if(protocol == null) {
	    this.protocol = ANY_PROTOCOL;
	}
		
	this.hostAddress = (String)spec.get(KEY_HOST_ADDRESS);
	if(hostAddress == null) {
	    this.hostAddress = ANY_HOST;
	}
		
	this.port = (String)spec.get(KEY_PORT);
	if(port == null) {
	    this.port = ANY_PORT;
	}
		
	// The port is kept as text but must be digits or the wildcard. Anything else is logged and
	// widened to ANY_PORT rather than failing construction.
	if(!port.equals(ANY_PORT)) {
	    try {
		Integer.parseInt(port);
	    } catch(NumberFormatException e) {
		DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_OBJECT_STORAGE, 
			     "Invalid port value "+port+" for URL resource.");
		    port = ANY_PORT;
	    }
	}
		
	// The path gets no wildcard default and may be null.
	this.path = (String)spec.get(KEY_PATH);
    }

    /**
     * Creates a URL UamsUrlResourceSpec instance with all relevant values for 
     * the attributes. 
     * 
     * @param protocol The protocol component of the URL.
     * @param hostAddress The hostAddress component of the URL.
     * @param port The port component of the URL.
     * @param path The path component of the URL.
     */
    public UamsUrlResourceSpec(String protocol, String hostAddress, int port, String path) 
    {
	if(protocol == null)
	    this.protocol = ANY_PROTOCOL;
	else
	    this.protocol = protocol;
		
	if(hostAddress == null)
	    this.hostAddress = ANY_HOST;
	else
	    this.hostAddress = hostAddress;
		
	// Zero and negative ports count as unspecified. No upper bound is checked, so 70000 is kept as
	// "70000".
	if(port <= 0)
	    this.port = ANY_PORT;
	else
	    this.port = Integer.toString(port);

	this.path = path;
    }

    /**
     * Returns the protocol component of the URL.
     * 
     * @return The protocol.
     */
    public String getProtocol() {
	// Lower-casing here makes comparisons ignore case while the stored value keeps its original
	// case. The wildcard constants are already lower case and pass through unchanged.
	return protocol.toLowerCase();
    }
	
    /**
     * Returns the hostAddress component of the spec.
     * 
     * @return The hostAddress.
     */
    public String getHostAddress() {
	return hostAddress.toLowerCase();
    }
	
    /**
     * Returns the port component of the spec.
     * 
     * @return The port.
     */
    public String getPort() {
	return port;
    }
	
    /**
     * Returns the path component of the spec.
     * 
     * @return The path.
     */
    public String getPath() {
	// A null path, allowed by the other constructors, is returned as null.
	return path == null ? null : path.toLowerCase();
    }
	
    /**
     * For URL resources only, the delimiter is set to {@link #WEB_DELIMITER}.
     * 
     * @return char Represents the URL's resource delimiter. In particular,
     * corresponds to {@link #WEB_DELIMITER}.
     */
    public char getDelim() {
	return WEB_DELIMITER;
    }
}
