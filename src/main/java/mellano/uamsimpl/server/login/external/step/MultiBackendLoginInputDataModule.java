/*
 * Copies the caller's login input entries into the uams session under "AccumulatedLoginData" and
 * stores the session again through the configured session control service. init fails when the
 * service option is missing or its lookup fails. Rollback is inherited from the base step.
 */
package mellano.uamsimpl.server.login.external.step;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uams.sessionctrl.UamsSessionCtrlService;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;
import java.util.Iterator;

/**
 * This step-module copies the login input data into the uams session, so that it is available
 * to the multi-backend callbacks.
 */
public class MultiBackendLoginInputDataModule extends AbstractStepModule
{
	// ***************************************************
	// OPTIONS
	// ***************************************************

	/**
	 * property name for session control service option. Determines what session control service to use
	 */
	public static final String PN_SESSCTRL_SERVICE = "session.ctrl.service";


	// ***************************************************
	// APPLICATION data
	// ***************************************************
	protected UamsSessionCtrlService m_sessionService = null;

	// ***************************************************
	// UamsServiceModule implementation
	// ***************************************************

	public void init(UamsModuleManagmentContext ctx, UamsConfigProperties pp) throws UamsOperationException
	{
		// Invoke super class implementation first.
		super.init(ctx, pp);

		String sname = pp.getString(PN_SESSCTRL_SERVICE, null);
		// A missing option is a configuration error, while a failed lookup of a configured name is
		// an operation error.
		if (sname == null)
		{
			throw new UamsConfigurationException("Not configured: " + PN_SESSCTRL_SERVICE);
		}
		m_sessionService = (UamsSessionCtrlService) ctx.lookup(sname);
		if (m_sessionService == null)
		{
			throw new UamsOperationException("Service " + sname + " not found");
		}
	}

	protected UamsService createService() throws UamsOperationException
	{
		return new LoginInputDataStepImpl();
	}

	/**
	 * Step implementation which used default rollback implementation
	 */
	public class LoginInputDataStepImpl extends AbstractStepModule.AbstractStep
	{

		public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData data)
		{
			// Without input data the step returns the context unchanged and the session is not
			// touched.
			Hashtable indata = data.getIndata();
			if (indata == null)
			{
				return new SPResponse(ctx, null);
			}
			String loginTicket = ctx.getTicket();
			try
			{
				// The session is read and written with a null credential.
				UamsSession uamsSession = m_sessionService.getSession(null, loginTicket);
				Hashtable nativeData = new Hashtable();

				// Copies each entry into a new table, so the session holds its own map rather than
				// the caller's table.
				for (Iterator keyIter = indata.keySet().iterator(); keyIter.hasNext();)
				{
					String key = (String) keyIter.next();
					nativeData.put(key, indata.get(key));
				}
				// Replaces any earlier value under this key in the session.
				uamsSession.setProperty("AccumulatedLoginData", nativeData);
				m_sessionService.setSession(null, uamsSession);
			}
			catch (UamsException e)
			{
				String[] lb_err_par = new String[] { "Login failure" };
				e = new UamsOperationException(100002, lb_err_par, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
				// Session errors are wrapped as error 100002 and end the step with status 3.
				return new SPResponse(setStatus(ctx, 3), e);
			}
			return new SPResponse(ctx, null);
		}
	}
}
