/*
 * At init, builds a table of services from "beanName:key" entries and records the callback class
 * names. At activate, it creates each callback by name in configured order and calls onStartup
 * with that table and the module's properties. introduce and getService return null, so the module
 * offers no service itself. terminate clears the table and properties but keeps the callback
 * names.
 */
package mellano.uamsimpl.shared.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class UamsStartupModule extends UamsAbstractModule
{
	public static final String PN_STARTUP_CALLBACKS = "startup.callbacks";
	public static final String PN_UAMS_SERVICES = "uams.services";
	public static final String DELIMITER = ":";
	private UamsProperties uamsServicesTable = null;
	private String[] callbackClasses = null;
	private UamsConfigProperties props = null;

	public UamsModuleDescriptor introduce()
	{
		return null;
	}

	public UamsService getService()
	{
		return null;
	}

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException
	{
		uamsServicesTable = new UamsProperties();
		int numOfServices = 0;
		String[] servs = props.getStringArray(PN_UAMS_SERVICES,null);
		this.props = props;
		// The counter only advances after a successful lookup, and every failure throws. The loop
		// therefore either stores every entry or stops with an exception. For example,
		// "logSvc:log" looks up bean "logSvc" and stores it under key "log".
		while (servs != null && numOfServices < servs.length)
		{
			try
			{
				StringTokenizer tokens = new StringTokenizer(servs[numOfServices],DELIMITER);
				String beanName = tokens.nextToken().trim();
				String key = tokens.nextToken().trim();
				UamsService serv = context.lookup(beanName);
				if (serv != null)
				{
					uamsServicesTable.put(key, serv);
					numOfServices++;
					continue;
				} else
				{
					throw new UamsConfigurationException("UamsService " + key + " was not found in configuration");
				}
			} catch (NoSuchElementException e)
			{
				// Reached when an entry has no second token after the colon.
				throw new UamsConfigurationException(PN_STARTUP_CALLBACKS + " was not configured properly " + e.getMessage());
			}
		}

		// When no callbacks are configured, activate does nothing beyond the base activation.
		callbackClasses = props.getStringArray(PN_STARTUP_CALLBACKS,null);
	}

	public void terminate() throws UamsOperationException
	{
		uamsServicesTable = null;
		this.props = null;
	}

	public void activate() throws UamsOperationException
	{
		super.activate();
		int i = 0;
		if (callbackClasses == null)
		{
			return;
		}
		// The first failing callback stops the loop, so later callbacks do not run.
		while (i < callbackClasses.length)
		{
			try
			{
				handleCallback(callbackClasses[i], uamsServicesTable, props);
			} catch (UamsOperationException ale)
			{
				throw ale;
			} finally
			{
				i++;
			}
		}
	}

	private void handleCallback(String callbackClass, UamsProperties uamsServices, UamsConfigProperties compProps) throws UamsOperationException
	{
		try
		{
			// The loaded class must implement UamsStartupCallback; otherwise the cast fails and is
			// wrapped below.
			Class callbackClazz = Class.forName(callbackClass);
			((UamsStartupCallback)callbackClazz.newInstance()).onStartup(uamsServices, compProps);
			return;
		} catch (UamsSecurityException ace)
		{
			// Security exceptions become operation exceptions, and operation exceptions pass
			// through unchanged. Anything else, such as an unknown class or a failed
			// instantiation, is wrapped with its nested message.
			throw new UamsOperationException("Startup Callback " + callbackClass + " performed an Illegal action: " + ace.getMessage());
		} catch (UamsOperationException ale)
		{
			throw ale;
		} catch (Exception e)
		{
			throw new UamsOperationException("Failed because Starup Callback " + callbackClass + " with exception: " + UamsException.getNestedMessage(e));
		}

	}
}
