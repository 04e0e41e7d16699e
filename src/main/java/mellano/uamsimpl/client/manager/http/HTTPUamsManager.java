/*
 * Carries out the user and role operations over HTTP by POSTing a serialized user or role object,
 * plus request headers, to a servlet URL. It then reads a status header from the reply and turns
 * it into the matching exception. The get and enum calls then deserialize one reply object from
 * the same connection, accepting only mellano and java classes. The session is the Principal
 * handed to openUamsSession, and connect sends its name as the UamsTicket header on every request.
 * The default constructor reads the URL and target from UamsSystem properties; the others take the
 * URL directly and optionally extra headers.
 */
package mellano.uamsimpl.client.manager.http;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsRoleImpl;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsUserImpl;
import mellano.uams.UamsVerificationException;

import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

public class HTTPUamsManager implements UamsManager
{

	/**
	 * These values are matched against the integer in the UamsStatus response header by
	 * checkReturnStatus.
	 */
	public static final int FAIL_STATUS		=0;
	public static final int SUCCESS_STATUS		=1;
	public static final int NOT_FOUND_STATUS	=2;
	public static final int DUPLICATION_STATUS	=3;
	public static final int NOT_VERIFIED_STATUS	=4;
	/**
	 * Also used when the UamsStatus header is missing or not an integer, so such a reply fails as
	 * an operation error.
	 */
	public static final int UAMS_FAIL_STATUS	=5;

	public static final String DEFAULT_MANAGER_URL = "http://localhost:7001/UamsWebApp/UamsObjectManagerServlet";
	public static final String PN_HTTP_MANAGER_URL = "httpmanager.servlet.url";
	public static final String PN_HTTP_MANAGER_TARGET = "httpmanager.servlet.target";

	/**
	 * Only the no-argument constructor consults properties; the string constructors keep this
	 * default when given null.
	 */
	protected String urlStr = DEFAULT_MANAGER_URL;
	/**
	 * connect may overwrite this from a "UamsURL" entry in props, and the new value stays for
	 * later calls.
	 */
	protected String targetStr = null;
	/**
	 * Each entry except "UamsURL" is sent as a request header; keys and values are cast to String.
	 */
	protected Hashtable props = null;

	public HTTPUamsManager ()
	{
		urlStr = UamsSystem.getProperty(PN_HTTP_MANAGER_URL, DEFAULT_MANAGER_URL);
		targetStr = UamsSystem.getProperty(PN_HTTP_MANAGER_TARGET, null);
	}

	public HTTPUamsManager (String str)
	{
		// targetStr stays null here because no properties are read.
		if (str != null) urlStr = str;
	}

	public HTTPUamsManager (String str, Hashtable properties)
	{
		if (str != null) urlStr = str;
		props = properties;
	}

	public Object openUamsSession (Principal p) throws UamsException
	{
		// The principal itself serves as the session; connect casts the session to Principal, so
		// other methods need this object.
		return p;
	}

	/**
	 * Nothing to release, since each request opens and uses its own connection.
	 */
	public void closeUamsSession (Object session) throws UamsException
	{
	}

	public void addRole(Object session, UamsRole role) throws UamsDuplicationException, UamsVerificationException, UamsException
	{
		connect("add", session, "role", role, null, 0);
	}

	public void removeRole(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		removeRole (session, name);
	}

	// removes the role
	public void removeRole(Object session, String roleName) throws UamsNotFoundException, UamsException
	{
		// The request body is a new role holding only the name.
		connect("del", session, "role", new UamsRoleImpl(roleName), null, 0);
	}

	public UamsRole getRole(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		return getRole(session,  name);
	}

	// returns a role object
	public UamsRole getRole(Object session, String roleName) throws UamsNotFoundException, UamsException
	{
		URLConnection cnn = connect ("get", session, "role", new UamsRoleImpl(roleName), null, 0);

		ObjectInputStream oiStream = null;
		try
		{
			// connect has already thrown unless UamsStatus was SUCCESS_STATUS, so the body is only
			// read for a successful reply.
			oiStream = new ObjectInputStream(cnn.getInputStream());
			// The pattern accepts classes in the mellano and java packages and their subpackages
			// and rejects every other class.
			oiStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
			UamsRole  role = (UamsRole)oiStream.readObject();
			oiStream.close();
			return role;
		}
		catch (Exception e)
		{
			// Any failure, including a reply object of the wrong type, closes the input and is
			// rethrown as UamsOperationException.
			try { cnn.getInputStream().close(); } catch (IOException ignored) { }
			String errorMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", e);
			throw new UamsOperationException( errorMsg );
		}
	}

	public void setRole (Object session, UamsRole adm) throws UamsNotFoundException, UamsException
	{
		connect("set", session, "role", adm, null, 0);
	}

	// returns an enumeration of role objects
	public UamsEnumeration getRoles (Object session, String filter, long maxCount) throws UamsException
	{
		// The role named "enum" just fills the body; the cast can wrap, e.g. maxCount 2147483648
		// becomes -2147483648, and connect then omits UamsGetMax.
		URLConnection cnn = connect ("enum", session, "role", new UamsRoleImpl("enum"), filter, (int)maxCount);

		ObjectInputStream oiStream = null;
		try
		{
			oiStream = new ObjectInputStream(cnn.getInputStream());
			oiStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
			UamsEnumeration en = (UamsEnumeration)oiStream.readObject();
			oiStream.close();
			return en;
		}
		catch (Exception e)
		{
			try { cnn.getInputStream().close(); } catch (IOException ignored) { }
			String errorMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", e);
			// Unlike getUsers, this path also prints the message to standard output.
			System.out.println(errorMsg);
			throw new UamsOperationException( errorMsg );
		}
	}

	public void addUser(Object session, UamsUser user) throws UamsDuplicationException, UamsVerificationException, UamsException
	{
		connect("add", session, "user", user, null, 0);
	}

	// removes the user
	public void removeUser(Object session, String userName) throws UamsNotFoundException, UamsException
	{
		connect("del", session, "user", new UamsUserImpl(userName), null, 0);
	}

	public void removeUser(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		removeUser (session, name);
	}

	// returns a user object
	public UamsUser getUser(Object session, String userName) throws UamsNotFoundException, UamsException
	{
		URLConnection cnn = connect("get", session, "user", new UamsUserImpl(userName), null, 0);

		ObjectInputStream oiStream = null;
		try
		{
			oiStream = new ObjectInputStream(cnn.getInputStream());
			oiStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
			UamsUser user = (UamsUser)oiStream.readObject();
			oiStream.close();
			return user;
		}
		catch (Exception e)
		{
			try { cnn.getInputStream().close(); } catch (IOException ignored) { }
			String errorMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", e);
			throw new UamsOperationException( errorMsg );
		}
	}

	public UamsUser getUser(Object session, Principal principal) throws UamsNotFoundException, UamsException
	{
		String name=principal.getName();
		return getUser(session,  name);
	}

	public void setUser(Object session, UamsUser adm) throws UamsNotFoundException, UamsVerificationException, UamsException
	{
		connect("set", session, "user", adm, null, 0);
	}


	// returns an enumeration of UamsUser objects
	public UamsEnumeration getUsers(Object session, String filter, long maxCount) throws UamsException
	{
		// Same request shape as getRoles, with "user" as the object type.
		URLConnection cnn = connect ("enum", session, "user", new UamsUserImpl("enum"), filter, (int)maxCount);

		ObjectInputStream oiStream = null;
		try
		{
			oiStream = new ObjectInputStream(cnn.getInputStream());
			oiStream.setObjectInputFilter(ObjectInputFilter.Config.createFilter("mellano.**;java.**;!*"));
			UamsEnumeration en = (UamsEnumeration)oiStream.readObject();
			oiStream.close();
			return en;
		}
		catch (Exception e)
		{
			try { cnn.getInputStream().close(); } catch (IOException ignored) { }
			String errorMsg = UamsException.getNestedMessage("HTTPObjectManager error: ", e);
			throw new UamsOperationException( errorMsg );
		}
	}

	private URLConnection getConnection(String urlStr) throws UamsException
	{
		URL url = null;
		URLConnection rd = null;

		try
		{	url = new URL(urlStr); }
		catch (MalformedURLException e)
		{
			String msg=UamsException.getNestedMessage("HTTPUamsManager error: invalid url address.", e);
			throw new UamsOperationException(msg);
		}

		try
		{
			rd = url.openConnection();
		}
		catch (IOException e)
		{
			String msg=UamsException.getNestedMessage("HTTPUamsManager error: failed to open URL connection.", e);
			throw new UamsOperationException(msg);

		}

		// On an HTTP URL, enabling output makes the request a POST; disabling caches forces every
		// call to reach the servlet.
		rd.setDoOutput(true); // does POST
		rd.setDoInput(true);
		rd.setUseCaches(false);
		// This sets the default for URLConnections created afterwards as well, not only this one.
		rd.setDefaultUseCaches(false);

		return rd;
	}

	// prepares the request, sends the request headers and the serialized object, checks the returned status
	private URLConnection connect (String actionType, Object session, String objType, UamsObject uamsObject, String filter, int max)
		throws UamsException
	{
		// A fresh connection is made per call; nothing is pooled or reused.
		URLConnection cnnHTTP = getConnection(urlStr);
		// A session that is not a Principal fails here with ClassCastException rather than a
		// UamsException.
		String ticket = ((Principal)session).getName(); // default ticket implementation

		try
		{
			// Headers must be set before getOutputStream, which connects and makes later
			// setRequestProperty calls throw IllegalStateException.
			cnnHTTP.setRequestProperty("UamsTicket", ticket);
			cnnHTTP.setRequestProperty("UamsObjType", objType);
			cnnHTTP.setRequestProperty("UamsRequest", actionType);

			if (filter != null)
				cnnHTTP.setRequestProperty("UamsGetFilter", filter);
			// A max of zero or below sends no limit header.
			if (max > 0)
				cnnHTTP.setRequestProperty("UamsGetMax", Integer.toString(max));

			if (props != null)
			{
				for (Enumeration en = props.keys(); en.hasMoreElements();)
				{
					String key = (String) en.nextElement();

					// The "UamsURL" entry is not sent directly; it replaces targetStr, which is
					// then sent once below.
					if ( key.equals("UamsURL") )
						targetStr = (String) props.get(key);
					else
						cnnHTTP.setRequestProperty(key, (String) props.get(key));
				}
			}

			if (targetStr != null)
				cnnHTTP.setRequestProperty("UamsURL", targetStr);

			// Creating the object stream writes the serialization header at once, even if no
			// object follows.
			ObjectOutputStream oStream = new ObjectOutputStream(cnnHTTP.getOutputStream());

			if (uamsObject != null)
			{
				oStream.writeObject(uamsObject);
				oStream.flush();
				oStream.close();
			}

			// The connection is already open after getOutputStream; the response is fetched when
			// the headers are read below.
			cnnHTTP.connect();
		}
		catch (IOException e)
		{
			String emsg = UamsException.getNestedMessage("HTTPObjectManager error: ", e);
			throw new UamsOperationException(emsg);
		}

		// Reading a header waits for the servlet's reply, so any send error surfaces before the
		// status check.
		int statusCode = cnnHTTP.getHeaderFieldInt("UamsStatus", UAMS_FAIL_STATUS);
		String statusMsg = cnnHTTP.getHeaderField("UamsErrMessage");
		checkReturnStatus(statusCode, statusMsg);

		return cnnHTTP;
	}

	/**
	 * Only SUCCESS_STATUS returns; e.g. status 2 throws UamsNotFoundException carrying the
	 * server's UamsErrMessage, and any code outside 0 to 5 gives the unknown-status error.
	 */
	private void checkReturnStatus(int statusCode, String statusMsg) throws UamsException
	{
		switch (statusCode)
		{
			case FAIL_STATUS:
				throw new UamsOperationException( "HTTPUamsManager error: " + statusMsg );
			case SUCCESS_STATUS: return;
			case NOT_FOUND_STATUS:
				throw new UamsNotFoundException( statusMsg );
			case DUPLICATION_STATUS:
				throw new UamsDuplicationException( statusMsg );
			case NOT_VERIFIED_STATUS:
				throw new UamsVerificationException( statusMsg );
			case UAMS_FAIL_STATUS:
				throw new UamsOperationException( statusMsg );
			default: throw new UamsOperationException("HTTPUamsManager error: unknown return status." );
		}
	}

} // end HTTPUamsManager
