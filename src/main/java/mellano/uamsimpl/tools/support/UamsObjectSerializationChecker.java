/*
 * Logs in through the interactive "UamsLogin" service and uses the ticket to get the
 * UamsDataManager. It then lists and fetches the stored objects of one type number, given as the
 * first argument, or of every type from 0 to getTypeCount() - 1. Each fetched object is reported
 * with its class name. A UamsException on one object is reported and the loop moves on, while a
 * failure to list names skips the whole type.
 */
package mellano.uamsimpl.tools.support;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsSystem;
import mellano.uams.login.UamsLoginContext;
import mellano.uams.login.interactive.InteractiveLoginService;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * UamsObjectSerializationChecker is a test application which attemts to
 * get objects of specified types from the UAMS data manager
 *
 */
public class UamsObjectSerializationChecker
{
	/**
	 * Login ticket shared by main and checkObject; it must be set before checkObject runs.
	 */
	private static Object m_secret=null;

	/**
	 * UamsObjectSerializationChecker constructor
	 */
	public UamsObjectSerializationChecker()
	{
	}

	/**
	 * UamsObjectSerializationChecker main procedure
	 */
	public static void main(String[] args) throws Exception
	{
		InteractiveLoginService loginS = (InteractiveLoginService)UamsSystem.getService(null,"UamsLogin");
		UamsLoginContext ctx = loginS.login();
		// status 1 means a successful login
		if( ctx.getStatus() == 1)
			m_secret = ctx.getTicket();
		else
		{
			System.out.println("login failed: status " + ctx.getStatus());
			System.exit(0);
		}
		UamsDataManager dm =(UamsDataManager)UamsSystem.getService(m_secret,"UamsDataManager");

		if (args!=null && args.length >0)
		{
			// The argument must parse as an int, or NumberFormatException leaves main. In this
			// branch no "<< End type" line is printed.
			checkObject(Integer.parseInt(args[0]),dm);
		}
		else
		{
			// For example, a count of 3 checks types 0, 1 and 2 in turn.
			int amountOfTypes = dm.getTypeCount();
			for (int typeNumber = 0; typeNumber < amountOfTypes; typeNumber++)
			{
				checkObject(typeNumber,dm);
				System.out.println("<< End type " +typeNumber);
			}
		}


	}

	private static void checkObject(int typenumber,UamsDataManager dm) throws Exception
	{
		System.out.println(">> Start type " +typenumber);
		UamsEnumeration it = null;

		try
		{
			// If listing fails, the error is printed and the method returns, so the loop in main
			// goes on to the next type.
			it = dm.getNames(m_secret,null,Long.MAX_VALUE - 10, typenumber);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
			e.printStackTrace();
			return ;
		}
		while (it.hasMore())
		{
			String name = null;
			// Each name must be a String; any other element would throw ClassCastException and
			// stop the run.
			name = (String)it.next();

			try
			{
				UamsObject obj = dm.getObject(m_secret,name,typenumber);
				System.out.println("Object " + name + " was successfully retrieved. Object is instance of "+obj.getClass().getName());
			}
			catch (UamsException e)
			{
				// Only UamsException is caught here, so other exceptions from getObject end the
				// whole run.
				System.out.println("Failed to get object " + name);
				e.printStackTrace();

				// Also writes the failure to the debug log, in addition to the console output
				// above.
				DebugLog.log("N/A", "UamsObjectSerializationChecker", "getObject","<<SerializationChecker>> :Failed to get object " + name);
			}

		}
	}
}
