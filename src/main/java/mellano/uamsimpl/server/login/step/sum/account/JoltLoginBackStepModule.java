/*
 * Runs a login step that reports a login back to a Tuxedo service through a Jolt access service.
 * init reads the service name, operator id, transaction mode, field prefix and a default use-id
 * flag, and looks up the JoltAccessService named by jolt.access, failing if that name is not
 * configured or not found. Each login takes the user name and user id from the step's shared state
 * and sends them with callService. The step's status becomes 1 on success, or 3 with the exception
 * when the call throws a UamsException.
 */
package mellano.uamsimpl.server.login.step.sum.account;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

public class JoltLoginBackStepModule extends AbstractStepModule {
		
	public static final String PN_JOLT_ACCESS			= "jolt.access";
	
	protected String prefix = "";
	protected Byte useId = null;
	
	protected byte transactionMode;
	protected int operatorId;
	protected String applicationId;
	
	protected String gnLoginBack = null;
	
	protected JoltAccessService joltAccess;
	
	
	public UamsModuleDescriptor introduce() {
		return null;
	}
		
	public void init(UamsModuleManagmentContext context,
				UamsConfigProperties props)	throws UamsOperationException {
		super.init(context, props);
		
		// Byte.parseByte takes a decimal string, so the default "79" becomes 79; a non-numeric or
		// out-of-range value such as "300" throws NumberFormatException from init.
		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
	
		operatorId = props.getInt("operatorid", 8267);
		applicationId = props.getString("appid","UAMS");
		prefix = props.getString("fieldprefix", "");
		// Stored as the byte 'Y' or 'N' so that getUseUserId can compare it the same way as the
		// per-request and shared-state flags.
		if (props.getBoolean("useid", false)) useId = new Byte((byte) 'Y');
		else useId = new Byte((byte) 'N');
		
		gnLoginBack = props.getString("loginback.servicename","seLoginBack00");
		if (gnLoginBack == null) {
			throw new UamsOperationException ("ChgPassName Tuxedo Service Name not defined");
		}		
		
        String accessServiceName = props.getString(PN_JOLT_ACCESS, null);
        if (accessServiceName == null) {
            throw new UamsConfigurationException("Service "+PN_JOLT_ACCESS+" was not configured.");
        }
        joltAccess = (JoltAccessService) context.lookup(accessServiceName);
        if (joltAccess == null) {
            throw new UamsConfigurationException("JoltAccessService "+accessServiceName+" was not found.");
        }		

	}


	protected UamsService createService() {
		return new JoltLoginBackStep();
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		joltAccess = null;
	}
	
	protected class JoltLoginBackStep extends AbstractStep {
	
		protected JoltLoginBackStep() {}

		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData ind) {
			Hashtable inContext = getSharedState(context);
			String clientHost = ind.getClientHost();
			String userName = (String) inContext.get("login.username");
			// Both values must already be in shared state; login.userid must be a decimal string.
			int userIdD = Integer.parseInt ((String) inContext.get("login.userid"));
		
			try {
				
				loginBack(clientHost, userName, userIdD, inContext, ind);
	
			} catch (UamsException e) {
				DebugLog.log(userName, e);
				return new SPResponse(setStatus(context, 3), e);
			}

			return new SPResponse(setStatus(context, 1), null);

		}
		

		/**
		 * Every field name gets the configured prefix, so prefix "SEC_" sends SEC_OPERATOR_ID. A
		 * UamsException passes through unchanged; a NumberFormatException becomes operation error
		 * 100002 and any other exception becomes 100016, both logged with the service name before
		 * being thrown.
		 */
		protected void loginBack(String clientHost, String userName, int userId, Hashtable inContext, UamsLoginInputData req) throws UamsException {
		
			JoltDataSet inout = null;
		
			try {
				inout = new JoltDataSet(gnLoginBack);
				inout.setCacheable(false);
				
				inout.addInt( prefix + "OPERATOR_ID", operatorId );
				inout.addByte( prefix + "TRANSACTION_MODE", transactionMode);
				inout.addInt( prefix + "UI_USER_ID", userId);
				// UI_USER_ID is always sent; the short name is added only when the use-id flag
				// resolves to false.
				if (!getUseUserId(inContext, req)) 
					inout.addString( prefix + "USER_SHORT_NAME", userName );
			
				joltAccess.callService(gnLoginBack, inout);
				
			} catch (UamsException e) {
				throw e;
			} catch (NumberFormatException e) {
				UamsException err = new UamsOperationException(100002, new String[] { gnLoginBack }, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, err);
				throw err;
			} catch (Exception e) {
				UamsException err = new UamsOperationException(100016, new String[] { gnLoginBack }, e);
				DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, err);
				throw err;
			}
		
		}


       	/**
       	 * Checks the request indata first, then shared state, then the configured default, and the
       	 * first one present wins. A value under sec.use.user.id must be a Byte, and only 'Y' means
       	 * true; indata holding 'N' returns false even when useid is configured true, so the short
       	 * name is sent.
       	 */
       	private boolean getUseUserId (Hashtable inContext,UamsLoginInputData req) {
       		Object tmpobj = null;
       		
       		Hashtable ptab = req.getIndata();
		if (ptab != null) {
       		tmpobj = ptab.get("sec.use.user.id");
       		if (tmpobj != null) {
				if (((Byte) tmpobj).byteValue() == (byte) 'Y') return true;
				else return false;
			}
		}
		
	       	tmpobj = inContext.get("sec.use.user.id");

		if (tmpobj != null) { 
			if (((Byte) tmpobj).byteValue() == (byte) 'Y') return true;
			else return false;
		} else {
			if (useId.byteValue() == (byte) 'Y') return true;
			else return false;
		}
       	}
    
	} // JoltLoginBackStep
		
}
