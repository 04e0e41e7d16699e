package mellano.uamsimpl.server.sessionctrl.storage.interoperability;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsNotActiveException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * This is a specification class to the existing Rdbms implementation of the uams storage.
 * The specification is regarding the case of Oracle Rac (Real Application Cluster) no-reconnect issue:
 * once a node fails, the first attempt on the database connection may fail with a DB error.
 * 
 * The solution:
 * In case of a DB error, the default implementation methods are wrapped
 * with X times calling, so that the operation is attempted again.
 * 
 * The foremost parameter is 'max.reconnect', the default value is 1. can be more, but should be configured with caution.
 */

public class V8RdbmsSessionReconnManagerModule
	extends V8BaseRdbmsSessionStorageModule{
		
	// Property name of the maximal reconnect attempts.
	protected static final String PN_MAXIMUM_RETRY_ATTEMPTS = "max.reconnect";
	
	// The default Re'connect Value:
	protected static final int DEFAULT_RETRY_ATTEMPTS = 1;
	
	// Holding the actual re-connect value the the service, during the init.
	protected int maxReconnectAttempt = DEFAULT_RETRY_ATTEMPTS;
	
	// The storage service that performs the re-connect attempts.
	protected UamsService m_manager = null;		

		/**
	 * Init the Manager, and set the max attempts to re-connect.
	 * 
	 * Responsible for creating the re-connect manager.
	 */
	public void init(UamsModuleManagmentContext moduleContext,
			UamsConfigProperties properties) throws UamsOperationException {
		
		// The base module is set up first. The retry count and the wrapping service are only
		// created once that succeeds.
		super.init(moduleContext, properties);				
		
		// Initialize the Local maximal reconnect attempt.		
		maxReconnectAttempt = properties.getInt(PN_MAXIMUM_RETRY_ATTEMPTS, DEFAULT_RETRY_ATTEMPTS);				
		
		this.m_manager = new ReconnPoolSessionStorage();
	}
	

	/**
	 * Destory the service. 	 
	 */
	public void terminate() throws UamsOperationException {
		// Restored to the default before the base teardown, so a later init starts from a known
		// count.
		maxReconnectAttempt = DEFAULT_RETRY_ATTEMPTS;
		super.terminate();
	}	
	
	/**
	 * Returns the retrying service rather than the base module's own service. It is null until
	 * init has run.
	 */
	public UamsService getService() {
		return this.m_manager;
	}

	
	/**
	 * The re-connect storage service.
	 */
	protected class ReconnPoolSessionStorage 
		extends SinglePoolSessionStorage {
	
		/**
		 * Instance should be called only in the outer class!!!!!!!
		 */
		protected ReconnPoolSessionStorage ()
		{
			
		}
		
		/**
		 * Attempt to add an Object.
		 * 
		 * @exception UamsException, if ALL the Re-Connect attempts Fail. An informative message will be inside the excpetion.
		 */
		public void addObject(Object authToken,UamsObject obj)
		throws UamsDuplicationException,UamsVerificationException,UamsNotActiveException,UamsException{						

			// Initialize the storage field
			boolean m_successIndication = false;
			// Both are local to each call, so another call's success or failure
			// cannot carry into this one.
			UamsOperationException m_message = null;	
			
			// Traced once per call, before the attempts, not once per attempt.
			if (isTraceOn())
				writeTraceIndication("addObject", obj.toString(), false);
				
			// max.reconnect counts total attempts, not retries. The default 1 means one call with
			// no retry, and 3 means up to three calls. A value of 0 or less makes no call at all
			// and fails with a null cause.
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				// Only a UamsOperationException of the DB error type is retried. Any other
				// operation error is rethrown at once, and other UamsException types pass straight
				// through.
				try 
				{					
					// Attempt to operate the method.
					super.addObject(authToken, obj);
					
					// Change the indication of success.
					m_successIndication = true;
					
				} catch (UamsOperationException uamsE) {					
										
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						// Save the last exception as the cause of the final failure.
						m_message = uamsE;
					else					
						throw uamsE;
				}				
			}
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);			
		}

		/**
		 * Same retry rules as addObject.
		 */
		public void removeObject(Object authToken,String name)
		throws UamsNotFoundException,UamsNotActiveException,UamsException			
		{						
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;						
			
			if (isTraceOn())
				writeTraceIndication("removeObject", name, false);
			
			// Attempting to re-connect to the Database.	
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
				
					// Attempt to operate the method.
					super.removeObject(authToken, name);					
				
					// Change the indication of success.
					m_successIndication = true;
				
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
		}

		/**
		 * Retries the lookup under the same rules as addObject.
		 */
		public UamsObject getObject(Object authToken,String name)
		throws UamsNotFoundException,UamsNotActiveException,UamsException
		{
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;			
			
			// Reference to the held object.
			UamsObject returnedObj = null;
						
			if (isTraceOn())
				writeTraceIndication("getObject", name, false);
						
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
					// Attempt to operate the method.
					returnedObj = super.getObject(authToken, name);					
					
					// Change the indication of success.
					m_successIndication = true;
									
					
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
			
			// This line is reached only after a successful attempt, because a failed run throws
			// above. The value is therefore what that attempt returned.
			return returnedObj;
		}

		/**
		 * Same retry rules as addObject.
		 */
		public void setObject(Object authToken,UamsObject obj)
		throws UamsNotFoundException,UamsVerificationException,UamsNotActiveException,UamsException
		{
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;
								
			if (isTraceOn())
				writeTraceIndication("setObject", obj.toString(), false);
					
			// Attempting to re-connect to the Database.	
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
				
					// Attempt to operate the method.
					super.setObject(authToken, obj);					
				
					// Change the indication of success.
					m_successIndication = true;
				
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
		}
		
		/**
		 * Retries the query under the same rules as addObject; maxCount is passed unchanged to
		 * every attempt.
		 */
		public UamsEnumeration getObjects(Object authToken,String filter,long maxCount)
		throws UamsNotActiveException,UamsException
		{
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;				
			
			// Reference to the held object.
			UamsEnumeration returnedObj = null;					
			
			if (isTraceOn())
				writeTraceIndication("getObjects", filter, true);
			
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
					// Attempt to operate the method.
					returnedObj = super.getObjects(authToken, filter, maxCount);					
					
					// Change the indication of success.
					m_successIndication = true;
									
					
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
			
			// As in getObject, this returns only after a successful attempt.
			return returnedObj;
		}

		/**
		 * Same retry rules as addObject.
		 */
		public UamsEnumeration getNames(Object authToken,String filter,long maxCount)
		throws UamsNotActiveException,UamsException			
		{
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;
								
			// Reference to the held object.
			UamsEnumeration returnedObj = null;					
			if (isTraceOn())
				writeTraceIndication("getNames", filter, true);
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
					// Attempt to operate the method.
					returnedObj = super.getNames(authToken, filter, maxCount);					
					
					// Change the indication of success.
					m_successIndication = true;
									
					
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
			
			return returnedObj;
		}

		/**
		 * Same retry rules as addObject, applied to the whole filtered removal.
		 */
		public void removeObjects(Object authToken,String filter)  
		throws UamsException
		{
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;				
							
			if (isTraceOn())
				writeTraceIndication("removeObjects", filter, true);
			
			// Attempting to re-connect to the Database.	
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
				
					// Attempt to operate the method.
					super.removeObjects(authToken, filter);					
				
					// Change the indication of success.
					m_successIndication = true;
				
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
		}
		
		/**
		 * Same retry rules as addObject.
		 */
		public void resetIdleTime(Object authToken,String name) 
		throws UamsException			
		{
			// Initialize the storage field
			boolean m_successIndication = false;
			UamsOperationException m_message = null;				
							
			if (isTraceOn())
				writeTraceIndication("resetIdleTime", name, false);
			
			// Attempting to re-connect to the Database.	
			for (int index=0; index < maxReconnectAttempt && !m_successIndication; index++)
			{
				try 
				{
				
					// Attempt to operate the method.
					super.resetIdleTime(authToken, name);					
				
					// Change the indication of success.
					m_successIndication = true;
				
				} catch (UamsOperationException uamsE) {
					
					// Is it a DB error exception - RAC scenario.
					if (isRacException(uamsE))						
						m_message = uamsE;
					else					
						throw uamsE;
				}
			}									
			
			// In case that Failure indication exists.
			if (!m_successIndication)
				faildToConnectInforming(m_successIndication, m_message);
			
		}

		/****************************************************************************
		 * 				
		 * 				Local Support Methods:
		 * 				
		 ****************************************************************************/
		
		private void faildToConnectInforming(boolean indicator, UamsOperationException lastException) 
		throws UamsOperationException
		{
			
			// This always throws, so callers never return after a failed run. The message reports
			// the configured count, for example 3 gives "re-establish connection to DB 3 times.".
			// The cause is the last DB error, or null if no attempt ran.
			throw new UamsOperationException(
					" Oracle RAC connection, unsuccessfully attempted to re-establish connection to DB "+					
					maxReconnectAttempt+" times.", lastException);						
		}
		
		private void writeTraceIndication(String methodName, String methodParam, boolean filter)
		{
			// The filter flag only changes the label. A filtered call logs "getObjects: filter
			// <expr>", while others log "addObject: <param>".
			if (filter)
				DebugLog.log(UamsLog.S_UAMS_TRACE,UamsLog.F_UAMS_SESSION_CONTROL,
				methodName+": filter "+methodParam+
				". case of Oracle RAC attempting to re-connect "+
				maxReconnectAttempt+" times.");
			else
				DebugLog.log(UamsLog.S_UAMS_TRACE,UamsLog.F_UAMS_SESSION_CONTROL,
				methodName+": "+methodParam+
				". case of Oracle RAC attempting to re-connect "+
				maxReconnectAttempt+" times.");
		}
		
		// Error type 5 marks a DB error.
		private boolean isRacException(UamsOperationException uamsE) 
		throws UamsOperationException
		{
			return (uamsE.getErrorType() == 5);			
		}				
				
		private boolean isTraceOn()
		{
			// Tracing follows the base module's toTrace flag.
			return toTrace;
		}
	
	} // of class
	
} //of Class
