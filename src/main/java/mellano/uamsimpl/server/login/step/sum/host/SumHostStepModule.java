/*
 * Performs a client host check like the Jolt access variant, but talks to Tuxedo directly through
 * a bea.jolt JoltRemoteService on a session borrowed from a JoltConnectionPool. init reads the
 * prefix, operator id, transaction mode and service name, and looks up the pool named by
 * jolt.pool.service. login gets the operator id from the UamsUser's sum.operator.id property and
 * maps checkHost's result to status 1, to status 4 with AuthReason(0L), or to status 3 on a
 * UamsException. checkHost borrows a session, fills in and calls the service, checks the reply's
 * error counter, and releases the session in a finally block.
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
import mellano.uamsimpl.shared.login.AuthReason;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;
import mellano.uamsimpl.shared.utils.JoltConnectionPool;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltRemoteService;
import bea.jolt.JoltSession;

public class SumHostStepModule extends AbstractStepModule {

	protected String gnChkUsrHost = null;
	
	protected JoltConnectionPool jPoolSec;
	
	protected String prefix = "";
	
	/**
	 * Static and shared by all instances; init sets 'Y', so checkHost sends USER_ID.
	 */
	protected static Byte useId = null;
	
	protected int operatorId;
	protected byte transactionMode;

	public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
		super.init(context, props);
		
		prefix = props.getString("fieldprefix", "");

		useId = new Byte((byte) 'Y');
		transactionMode = Byte.parseByte(props.getString("transactionMode", "79"));
		operatorId = props.getInt("operatorid", 8267);
		
		gnChkUsrHost = props.getString("chkusrhost.servicename","seChkUsrHost00");
		if (gnChkUsrHost == null) {
			throw new UamsOperationException ("ChkUsrHost Tuxedo Service Name not defined");
		}
		
		jPoolSec = (JoltConnectionPool) context.lookup(props.getString("jolt.pool.service", null));
		if (jPoolSec == null) {
			throw new UamsConfigurationException ("Failed to intialialize JOLT pool object");
		}
	}


	protected UamsService createService() {
		return new SumHostStep();
	}

	public void terminate() throws UamsOperationException {
		super.terminate();
		jPoolSec = null;
	}
	
	protected class SumHostStep extends AbstractStep {
	
		protected SumHostStep() {}

		public UamsLoginSPResponse login(StepLoginContext context, UamsLoginInputData ind) {
			String clientHost = ind.getClientHost();
			String userName = (String) getSharedState(context).get("login.username");
			int userId = 0;
			boolean hostOK = false;
			try {
				try {
					userId = Integer.parseInt((String) ((UamsUser) getSharedState(context).get("login.user")).getProperties().get("sum.operator.id"));
				} catch (NumberFormatException e) {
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
	} // SumHostStep
	
	protected boolean checkHost(String clientHost, String userName, int userId) throws UamsException {

		JoltSession joltS = null;
		// Stays true unless the service call completes, so releaseResource is told the session
		// failed when building or calling the service throws.
		boolean error = true;
	
		try{
			// A failure here throws before the try-finally, so nothing is released, because no
			// session was obtained.
			joltS = (JoltSession)jPoolSec.getIndividualResource();
		}catch(Exception e){
			String message = "Failed to get Jolt session: "+e.getMessage();
			throw new UamsException(UamsException.getNestedMessage(message,e));
		}
		
		JoltRemoteService chkUsrHostRS = null;
		
		try {
		    try{
			chkUsrHostRS = new JoltRemoteService(gnChkUsrHost , joltS);
		    }catch(Exception e){
			String message = "Security Check User Host service not avaliable : "+e.getMessage();
			throw new UamsException(UamsException.getNestedMessage(message,e));
		    }

		    try{
				// fields unknown to the service are skipped
				try{
					chkUsrHostRS.addInt( prefix + "OPERATOR_ID", operatorId );
				}catch(NoSuchFieldError e){
				}
				try{
					chkUsrHostRS.addByte( prefix + "TRANSACTION_MODE", transactionMode);
				}catch(NoSuchFieldError e){
				}
				try{
					if (useId.byteValue() == (byte) 'Y')
						chkUsrHostRS.addInt( prefix + "USER_ID", userId ); 
					else 
						chkUsrHostRS.addString( prefix + "USER_SHORT_NAME", userName ); 
				}catch(NoSuchFieldError e){
				}
				try{
					chkUsrHostRS.addString( prefix + "USER_LOCATION", clientHost );	
				}catch(NoSuchFieldError e){
				}
		 		
				chkUsrHostRS.call(null);
		    }catch(Exception e){
			String message = "Tuxedo service gnChkUsrHst failed : "+e.getMessage();
			throw new UamsException(UamsException.getNestedMessage(message,e));
		    }
		    
			// Cleared before checkError, so when the reply reports a Tuxedo error the session is
			// released as not failed while the exception is still thrown.
			error = false;
			
			checkError(chkUsrHostRS);
		} finally{
			jPoolSec.releaseResource(joltS,error);
		}

		// Only 'N' rejects the host; any other byte, or a missing field (read as ' '), counts as
		// valid.
		return (chkUsrHostRS.getByteDef( prefix + "HOSTVALIDIND", (byte) ' ') != 'N');
	}
	
	/**
	 * Reads ERR_COUNTER (0 if absent) and, if it is positive, joins each ERR_TEXT occurrence from
	 * index 0 into one message; ERR_COUNTER 2 appends " error #0 : text0 error #1 : text1" after
	 * the service name.
	 */
	private void checkError(JoltRemoteService service) throws UamsException{
		int errorCount = service.getIntDef("ERR_COUNTER",0);
		if(errorCount>0){
		    StringBuffer sb = new StringBuffer();
		    for(int i=0;i<errorCount;i++){
			sb.append(" error #").append(i).append(" : ").append(service.getStringItemDef("ERR_TEXT",i,""));
		    }
		    String msg = sb.toString();
		    throw new UamsException("Unexpected Tuxedo error executing "+service.getName()+" service. "+msg);
		}
	}
}
