package mellano.uamsimpl.client.comm.impl;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamscore.io.UamsObjectInputStream;
import mellano.uamscore.io.UamsObjectOutputStream;
import mellano.uamsimpl.client.comm.generic.ObjectConnection;

import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import weblogic.net.http.HttpsURLConnection;

/**
 * This an UamsModule that uses a URLObjectConnection to connect to the UAMS
 * server over HTTP(S).
 * With SSL against a WebLogic server the WebLogic HTTPS connection class is used.
 */
public class URLObjectConnModule
	extends UamsAbstractModule
{
	public static final String HTTP_METHOD = "PUT";
	/**
	 * name of properties container holding the url. type: String
	 */
	protected static final String PN_URL = "url";
    /**
     * used for representing the type of the server we are trying to connect too.
     * this following is used when trying to resolve SSL, the differences between WebLogic client
     * and the other application servers
     */
    protected static final String PN_SERVER_TYPE = "server.type";

	public static final String PN_UAMS_SERIALIZATION = "uams.serialization";
	public static final boolean DEFAULT_UAMS_SERIALIZATION = false;
	
    public static final String DEFAULT_SERVER_TYPE = "UNDEFINED";		
    public static final int WEBLOGIC =  0;
    public static final int JavaTYPE =  10;
	
	protected String urlString = null;
	protected boolean uamsSerialize = false;
    
    protected boolean m_sslConn = false;
    protected boolean m_WebLogicType = false;
    
	protected final int DEFUALT_HTTP_CONNECTION_TIMEOUT = 0;// inifinte timeout
	protected final String PN_HTTP_CONNECTION_TIMEOUT = "http.connection.timeout";	
    protected int httpConnectionTimeOut = DEFUALT_HTTP_CONNECTION_TIMEOUT;
	
	protected final int DEFUALT_HTTP_READ_TIMEOUT = 0;// inifinte timeout
	protected final String PN_HTTP_READ_TIMEOUT = "http.read.timeout";	
    protected int httpReadTimeOut = DEFUALT_HTTP_READ_TIMEOUT;
	
	/**
	 *  initialization of this module, looks up the URL to connect to from the properties
	 */
	public void init(UamsModuleManagmentContext control, UamsConfigProperties config)
		throws UamsOperationException
	{
		urlString = config.getString(PN_URL, null);
		if (urlString == null)
			throw new UamsConfigurationException("URL of UAMS server not defined");

        // if we've an https in the connection string then this must be using SSL
        m_sslConn = (urlString.indexOf("https") >= 0);

		uamsSerialize = config.getBoolean(PN_UAMS_SERIALIZATION, DEFAULT_UAMS_SERIALIZATION);
        
        // cache the server type we are trying to connect to , used for SSL
        String serverType= config.getString(PN_SERVER_TYPE,DEFAULT_SERVER_TYPE);
        
        // case in-sensitive comparison.
        if ((serverType.equalsIgnoreCase("WL") || (serverType.equalsIgnoreCase("WebLogic"))))
            m_WebLogicType = true;
            
		httpConnectionTimeOut = config.getInt(PN_HTTP_CONNECTION_TIMEOUT, DEFUALT_HTTP_CONNECTION_TIMEOUT);
		if(httpConnectionTimeOut<0)
		    throw new UamsConfigurationException("HTTP CONNECTION TIMEOUT must be greater then 0");	
	    	
		httpReadTimeOut = config.getInt(PN_HTTP_READ_TIMEOUT, DEFUALT_HTTP_READ_TIMEOUT);
		if(httpReadTimeOut<0)
		    throw new UamsConfigurationException("HTTP READ TIMEOUT must be greater then 0");	
	    	
			
		
		super.init(control, config);}

	/**
	 * overriding createService method of UamsAbstractModule
	 * creates the UamsService
	 */
	protected UamsService createService()
		throws UamsOperationException
	{														
			return new URLObjectConnection();
	}

	private class URLObjectConnection
		implements ObjectConnection, UamsService
	{
		protected long connectionStatus = 1L;
		public URLObjectConnection() { }
		
		public Object getConnection()throws Exception
		{
			URL url = new URL(urlString);
			/**
			 * for SSL against WebLogic the weblogic.net.http connection is used,
			 * its streams are not closed after reading
			 */
			if (m_sslConn && m_WebLogicType)
			{
				HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);
				conn.setRequestMethod(HTTP_METHOD);
				conn.setConnectTimeout(httpConnectionTimeOut);
				conn.setReadTimeout(httpReadTimeOut);
				return conn;
			}else{
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setDefaultUseCaches(false);
			conn.setRequestMethod(HTTP_METHOD);
			conn.setConnectTimeout(httpConnectionTimeOut);
			conn.setReadTimeout(httpReadTimeOut);			
			return conn;
			}
		}
		
		public String getConnectionName()
		{
			return urlString;
		}
		
		public long getConnectionStatus() { return connectionStatus; }
		public void setConnectionStatus(long status) { connectionStatus = status; }
		
		public Object receiveObject(Object conn)
			throws Exception
		{
			URLConnection urlconn = (URLConnection) conn;
			Object ob = null;
			if (uamsSerialize)
			{
				UamsObjectInputStream ois = null; // @TODO: does ObjectInputStream has to be open all the time ? 
				try
				{
					ois = new UamsObjectInputStream(urlconn.getInputStream());
					ob = ois.readObject();
				}finally
				{
					if ((ois != null) && // we need to close ONLY IF we are not using SSL/WebLogic ELSE we get Socket Already Closed Exceptiom
						((m_sslConn && m_WebLogicType) != true)) // Only Close if its not Weblogic Type 
						ois.close();
				}
			} else
			{
				ObjectInputStream ois = null;// @TODO: does ObjectInputStream has to be open all the time ? 
				try{ 
					ois = new ObjectInputStream(urlconn.getInputStream());
					ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
					ob = ois.readObject();
				}finally
				{
					if ((ois != null) && // we need to close ONLY IF we are not using SSL/WebLogic ELSE we get Socket Already Closed Exceptiom
						((m_sslConn && m_WebLogicType) != true)) // Only Close if its not Weblogic Type 
						ois.close();
				}
			}
			
			return ob;
		}
						
		public void sendObject(Object conn, Object ob)
			throws Exception
		{
			URLConnection urlconn = (URLConnection) conn;
			OutputStream os = urlconn.getOutputStream();
			if (uamsSerialize)
			{
				UamsObjectOutputStream oos = null;
				try
				{
					oos = new UamsObjectOutputStream(os);
					oos.writeObject(ob);
					oos.flush();
				}finally
				{
					if (oos != null)
					  oos.close();
				}
			} else
			{
				ObjectOutputStream oos = null;
				try{
					oos = new ObjectOutputStream(os);				
					oos.writeObject(ob);
					oos.flush();
				}finally
				{
					if (oos != null) 
						oos.close();
				}
			}
			urlconn.connect();
		}
		
		public void freeConnection(Object conn)
		{
			((HttpURLConnection) conn).disconnect();
		}
	}
}
