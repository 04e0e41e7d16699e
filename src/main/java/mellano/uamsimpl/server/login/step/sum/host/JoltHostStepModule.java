/*
 * Runs a login step that asks a Tuxedo service, through a Jolt access service, whether the user
 * may log in from the client host. init reads the prefix, operator id, transaction mode and
 * service name, and looks up the JoltAccessService named by jolt.access. login takes the operator
 * id from the logged-in UamsUser's sum.operator.id property and passes it, with the user name and
 * client host, to checkHost. A true result sets status 1, false sets status 4 with AuthReason(0L),
 * and any UamsException sets status 3.
 */
package mellano.uamsimpl.server.login.step.sum.host;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.jolt.JoltAccessService;
import mellano.uamsimpl.shared.jolt.JoltDataSet;
import mellano.uamsimpl.shared.jolt.JoltResult;
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

public class JoltHostStepModule extends AbstractStepModule {
		
	public static final String PN_JOLT_ACCESS			= "jolt.access";

	protected String gnChkUsrHost = null;
    
	protected JoltAccessService joltAccess;
    
	protected String prefix = "";
	
	/**
	 * Static, so all instances share it and each init resets it; init sets 'Y', which makes
	 * checkHost send USER_ID rather than USER_SHORT_NAME.
	 */
	protected static Byte useId = null;
	
	protected int operatorId;
	protected byte transactionMode;

	public void init(UamsModuleManagmentContext context,
				UamsConfigProperties props)	throws UamsOperationException {
		super.init(context, props);
		
		prefix = props.getString("fieldprefix", "");
		
		useId = new Byte((byte) 'Y');
		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
		operatorId = props.getInt("operatorid", 8267);
		
		gnChkUsrHost = props.getString("chkusrhost.servicename","seChkUsrHost00");
		if (gnChkUsrHost == null) {
			throw new UamsOperationException ("ChkUsrHost Tuxedo Service Name not defined");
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
		return new JoltHostStep();
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
        joltAccess = null;
	}
	
	protected class JoltHostStep extends AbstractStep {
	
		protected JoltHostStep() {}

		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData ind) {

			String clientHost = ind.getClientHost();
			String userName = (String) getSharedState(context).get("login.username");
			int userId = 0;
			boolean hostOK = false;
			try {
				try {
					// Needs a UamsUser under login.user whose sum.operator.id property is a
					// decimal string.
					userId = Integer.parseInt((String) ((UamsUser) getSharedState(context)
							.get("login.user")).getProperties().get(
							"sum.operator.id"));
				} catch (NumberFormatException e) {
					// Turning the parse error into a UamsException lets the outer catch report it
					// as status 3 instead of letting it escape login.
					throw new UamsException(UamsException.getNestedMessage("Invalid operator id: "+e.getMessage(), e));
				}
				hostOK = checkHost(clientHost, userName, userId);
			} catch (UamsException e) {
				DebugLog.log(userName,e);
				return new SPResponse(setStatus(context, 3), e);
			}
			if (hostOK)
				return new SPResponse(setStatus(context, 1), null);
			else
				return new SPResponse(setStatus(context, 4),
					new AuthReason(0L));
		}
		
	} // JoltHostStep
		
	/**
	 * Sends the operator id, transaction mode, user id or short name and client host, each name
	 * prefixed, and reads HOSTVALIDIND from the result. A UamsException passes through; anything
	 * else is logged and thrown as operation error 100016 with the service name.
	 */
	protected boolean checkHost(String clientHost, String userName, int userId) throws UamsException {
		
		JoltResult out = null;
		JoltDataSet inout = null;
		
		try {
			inout = new JoltDataSet( userName+clientHost );
			
			inout.addInt( prefix + "OPERATOR_ID", operatorId );
			inout.addByte( prefix + "TRANSACTION_MODE", transactionMode);
				if (useId.byteValue() == (byte) 'Y')
					inout.addInt( prefix + "USER_ID", userId ); 
				else 
					inout.addString( prefix + "USER_SHORT_NAME", userName ); 
			inout.addString( prefix + "USER_LOCATION", clientHost );		
			
			out = joltAccess.callService(gnChkUsrHost, inout);

		} catch (UamsException e) {
			throw e;
		} catch (Exception e) {
			UamsException err = new UamsOperationException(100016,
					new String[] { gnChkUsrHost }, e);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, err);
			throw err;
		}
		
		// Only an explicit 'N' rejects; 'Y', any other byte, or a missing field (read as ' ')
		// returns true.
		return (out.getByteDef( prefix + "HOSTVALIDIND", (byte) ' ') != 'N');
		
	}

}
