/*
 * Pools Jolt sessions on top of ResourcePool. init reads the address, user, password and optional
 * idle timeout, then calls the base init. createResource opens a session with those attributes,
 * validateResource asks the session whether it is alive, and expireResource ends it. A creation
 * failure is logged and rethrown as a RemoteException, while validation and expiry failures are
 * swallowed.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

import java.rmi.RemoteException;
import java.util.Properties;

public class JoltConnectionPool extends ResourcePool
{
	public static final String URL = "joltUrl";
	public static final String USER = "joltUser";
	public static final String PASSWORD = "joltPwd";
	public static final String IDLE = "idleTimeout";

    private String  joltUrl           = null;
    private String  joltUser = null;
    private String  joltPwd = null;
    /**
     * Stays 0 unless idleTimeout is set, and is passed unchanged as the session's IDLETIMEOUT
     * attribute.
     */
    private int idle = 0;

	public void init(Properties prop)
	{
		TRACE("init","");

		joltUrl = prop.getProperty(URL);
		if(joltUrl == null)
		{
			TRACE("init","Failed to get property joltUrl");
		}
		joltUser = prop.getProperty(USER);
		if(joltUser == null)
		{
			TRACE("init","Failed to get property joltUser");
		}
		joltPwd = prop.getProperty(PASSWORD);
		if(joltPwd == null)
		{
			TRACE("init","Failed to get property joltPwd");
		}
        String tmp = prop.getProperty(IDLE);
        // A non-numeric value makes parseInt throw out of init.
        if(tmp!=null) idle = Integer.parseInt(tmp);
        super.init(prop);
	}

    /**
     * Any exception, including a ClassCastException for an object that is not a JoltSession, marks
     * the resource invalid rather than propagating.
     */
    public boolean validateResource(Object resource)
    {
		TRACE("validateResource","");

		boolean stRes = false;
        try
        {
            stRes = ((JoltSession)resource).isAlive();
        }
        catch(Exception x)
        {
            TRACE("validatResorce","The resource invalidated.");
            stRes = false;
        }
        return stRes;


	}

    public Object createResource() throws RemoteException
    {
		Object res = null;
		JoltSession jltRes = null;

		// TRACE is a no-op here, so the credentials in this message go nowhere unless a subclass
		// overrides it.
		TRACE("createResource"," JOLT resource "+joltUser+"/"+joltPwd+"@"+joltUrl);
   		try
   		{
       		JoltSessionAttributes jsa = new JoltSessionAttributes();
       		jsa.setString("APPADDRESS", joltUrl);
       		jsa.setInt("IDLETIMEOUT", idle);
       		jltRes = new JoltSession(jsa, joltUser, null , joltPwd, null);
			TRACE("createResource"," created "+jltRes.toString());
       		res = jltRes;
   		}
   		catch(Exception x)
   		{
    		TRACE("createResource","Failed to create a Jolt session.");
    	    String txt = "Failed to create a Jolt session.";
    		// The nested cause is appended to the message, which is logged under "N/A" before
    		// being thrown to the caller.
    		txt = UamsException.getNestedMessage(txt,x);
    		DebugLog.log("N/A",txt);
    	    throw new RemoteException(txt);
   		}

    	return res;
    }

    /**
     * Failures are only traced, so the pool carries on as if the session had ended.
     */
    public void expireResource(Object resource)
    {
 		try
   		{
			JoltSession jltRes = (JoltSession)resource;
			jltRes.endSession();
		}
		catch(Exception x)
		{
			TRACE("expireResource","Failed to close a Jolt session. Ignoring...");
		}


    }

    protected void TRACE(String method,Object message)
    {
    }
    /**
     * Manual test: only the URL is set, so user and password are null. It creates a session,
     * reports whether it is alive, waits about two seconds and ends it.
     */
    public static void main(String args[]) throws RemoteException{
		JoltConnectionPool pool = new JoltConnectionPool();
		Properties prop = new Properties();
		prop.put(URL,args[0]);
		pool.init(prop);
		Object res = pool.createResource();
		if(((JoltSession)res).isAlive()){
			System.out.println("Alive");
		}else{
			System.out.println("Dead");
		}
		System.out.println("Res created");
		// wait requires holding the monitor of the object waited on; without this block it would
		// throw IllegalMonitorStateException.
		synchronized(Thread.currentThread()){
    		try{
        		Thread.currentThread().wait(2000);
    		}catch(InterruptedException x){
        		    }
		}
		System.out.println("Stop waiting.");
		pool.expireResource(res);
		System.out.println("OK");
	}

}
