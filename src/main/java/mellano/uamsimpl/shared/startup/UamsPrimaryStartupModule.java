/*
 * Needs a debug logger service before anything else starts. init looks the logger up and fails if
 * it is unconfigured or missing, and only then runs the base init. activate installs the logger
 * into DebugLog and flushes messages queued earlier through logInitMessages. It then runs the base
 * activation, so startup callbacks can already use the debug log.
 */
package mellano.uamsimpl.shared.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.log.UamsLogService;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Vector;

public class UamsPrimaryStartupModule extends UamsStartupModule
{
	public static final String PN_DEBUG_LOGGER = "debug.logger";

	private UamsLogService debug_logger = null;
	/**
	 * A static queue shared by all callers. It is null once flushed, and logInitMessages creates
	 * it again on demand.
	 */
	public static Vector UamsInitiationMessages = null;


	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
	{
		String debugLoggerName = props.getString(PN_DEBUG_LOGGER, null);
		if (debugLoggerName == null)
		{
			throw new UamsConfigurationException("Service " + PN_DEBUG_LOGGER + " was not configured.");
		}

		debug_logger = (UamsLogService)context.lookup(debugLoggerName);
		if (debug_logger == null)
		{
			throw new UamsConfigurationException("Service " + debugLoggerName + " was not found.");
		}

		// must be called AFTER all private attributes (debug_logger included) was initiated correctly.
		super.init(context, props);
	}

	public void terminate() throws UamsOperationException
	{
		debug_logger = null;
		super.terminate();
	}

	public void activate() throws UamsOperationException
	{
		DebugLog.setDebugLogService(debug_logger);
		DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_STARTUP, "Debug Log initiated");
		if (UamsInitiationMessages != null)
		{
			for (int i = 0; i < UamsInitiationMessages.size(); i++)
			{
				DebugLog.log(UamsLog.S_UAMS_INFO, UamsLog.F_UAMS_STARTUP, (String)UamsInitiationMessages.elementAt(i));
			}
			// Messages queued after this point go into a new Vector and are printed only if
			// activate runs again.
			UamsInitiationMessages = null;
		}
		super.activate();
	}

	public static void logInitMessages(String s)
	{
		if (UamsInitiationMessages == null)
		{
			UamsInitiationMessages = new Vector();
		}
		UamsInitiationMessages.add(s);
	}
}
