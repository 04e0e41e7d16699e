/*
 * Builds the UAMS service that combines several authorization results into one decision. init
 * reads an integer strategy from the module properties, and createService returns either a plain
 * or a logging implementation. Both are inner classes that read the enclosing module's
 * adjudicationStrategy on every adjudicate call. adjudicate chooses the OR, AND or FIRST rule. The
 * logging subclass wraps adjudicate and each rule with debug entry and exit records, and the
 * surrounding WebLogic provider lifecycle methods do nothing.
 */
package mellano.uamsimpl.server.ejb.wl7.providers.adjudication;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.module.UamsAbstractModule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Hashtable;

import weblogic.management.security.ProviderMBean;
import weblogic.security.spi.AdjudicationProvider;
import weblogic.security.spi.Adjudicator;
import weblogic.security.spi.ApplicationRemovalException;
import weblogic.security.spi.ApplicationVersionCreationException;
import weblogic.security.spi.ApplicationVersionRemovalException;
import weblogic.security.spi.Result;
import weblogic.security.spi.SecurityServices;
import weblogic.security.spi.VersionableApplicationProvider;

public class UamsAdjudicationProviderModule extends UamsAbstractModule {
   
    /**
     * Property key read by init; its value is compared against the three strategy constants below.
     */
    public static final String  PN_ADJUDICATION_STRATEGY  = "adjudication.strategy";
    /**
     * Any configured value other than 0, 1 or 2 matches no case in adjudicate, so every decision
     * becomes false.
     */
    public static final int    OR_STRATEGY                = 0;
    public static final int    AND_STRATEGY               = 1;
    public static final int    FIRST_STRATEGY             = 2;
    
    /**
     * Holds OR_STRATEGY until init overwrites it.
     */
    protected int adjudicationStrategy = OR_STRATEGY;
    
    public UamsAdjudicationProviderModule() {}

    /**
     * Called to initialize the service
     */
    public void init(UamsModuleManagmentContext context, UamsConfigProperties props) throws UamsOperationException {
        // super.init runs first; OR_STRATEGY is passed as the fallback value for the strategy.
        super.init(context,props);
        adjudicationStrategy = props.getInt(PN_ADJUDICATION_STRATEGY, OR_STRATEGY);        
    }
    
    /**
     * Called before module is unmanaged, resources allocated by this module should
     * be released
     */
    public void terminate() throws UamsOperationException {
        // adjudicationStrategy is left as it was.
        super.terminate();
    }

    protected UamsService createService() throws UamsOperationException {
        // toTrace is inherited from UamsAbstractModule and picks the logging subclass; the cast
        // satisfies the conditional expression's common type.
        return (toTrace) ? (UamsService)new TraceAdjudicationProviderImpl() : (UamsService)new AdjudicationProviderImpl();
    }
    
    /**
     * As a non-static inner class it reads the module's current adjudicationStrategy on each call,
     * so a later init changes the behaviour of instances already handed out.
     */
    protected class AdjudicationProviderImpl implements AdjudicationProvider,
													    Adjudicator, 
														VersionableApplicationProvider,
														UamsService {				
		
		public Adjudicator getAdjudicator( ) {
			// The provider object serves as its own adjudicator.
			return this;
		}
		
		/**
		 * Evaluates the given authorization <code>results</code> (one for each
		 * <code>AuthorizationProvider</code> configured in the system), and returns
		 * an authorization decision based on the configured adjudication strategy.
		 */
		public boolean adjudicate( Result[] results ) {
			// Example with results {DENY, PERMIT}: OR gives true because a PERMIT exists, AND
			// gives false because a DENY exists, FIRST gives false because DENY comes first.
			switch(adjudicationStrategy) {
				case OR_STRATEGY: return orAdjudicate(results); 
				case AND_STRATEGY: return andAdjudicate(results);
				case FIRST_STRATEGY: return firstAdjudicate(results); 
				default: return false;
			}			
		}
		
		/**
		 * This Adjudicator initialize, like the provider lifecycle methods below, ignores its
		 * input; getDescription returns null.
		 */
		public void initialize(String[] providerClassName) {}
		
		public void initialize(ProviderMBean mbean, SecurityServices services) {}
		
		public String getDescription() { return null; }
		
		public void shutdown() {}
				
		public void createApplicationVersion(String appName, String versionId) throws ApplicationVersionCreationException {}
		
		public void deleteApplicationVersion(String versionId) throws ApplicationVersionRemovalException {}
		
		public void deleteApplication(String appName) throws ApplicationRemovalException {}
		
		/**
		 * Returns true if at least one result is a permit
		 */
		protected boolean orAdjudicate(Result[] results) {
			Result result;
			// An empty array yields false; a null array or a null element throws
			// NullPointerException.
			for(int i=0;i<results.length;i++) {
				result = results[i];
				// Stops at the first PERMIT, so later results are never examined.
				if(result.equals(Result.PERMIT)) return true;
			}
			return false;
		}
		
		/**
		 * Returns true if at least one result is permit, and none is deny
		 */
		protected boolean andAdjudicate(Result[] results) {
			Result result;
			boolean isPermit = false;
			for(int i=0;i<results.length;i++) {
				result = results[i];
				// A DENY vetoes even after an earlier PERMIT: {PERMIT, DENY} gives false.
				if(result.equals(Result.DENY)) return false;
				if(result.equals(Result.PERMIT)) isPermit = true;
			}
			// False when nothing permitted, for example an empty array or results that are all
			// neither PERMIT nor DENY.
			return isPermit;
		}
		
		/**
		 * Returns true if the first result that is permit or deny is permit
		 */
		protected boolean firstAdjudicate(Result[] results) {
			// Never reassigned, so the method returns false when no result is PERMIT or DENY,
			// including an empty array.
			boolean isPermit = false;
			Result result;
			for(int i=0;i<results.length;i++) {
				result = results[i];
				// Order decides: {x, PERMIT, DENY}, where x is neither PERMIT nor DENY, returns
				// true at PERMIT and never sees the DENY.
				if(result.equals(Result.DENY)) return false;
				if(result.equals(Result.PERMIT)) return true;
			}
			return isPermit;
		}
		
    }

	/**
	 * Behaves the same as the base class but logs arguments and return values at the debug level
	 * for the connectivity facility.
	 */
	protected class TraceAdjudicationProviderImpl extends AdjudicationProviderImpl {
		
		protected TraceAdjudicationProviderImpl() {
			super();
		}

		/**
		 * Evaluates the given authorization <code>results</code> (one for each
		 * <code>AuthorizationProvider</code> configured in the system), and returns
		 * an authorization decision based on the configured adjudication strategy.
		 */
		public boolean adjudicate( Result[] results ) {

			// Checking isLoggable first means the parameter table is built only when this debug
			// level is enabled; a null array is logged as the string "null".
			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					
							logParams.put("results",results != null ? (Object)results : (Object)"null");	
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", logParams);
						}
	
			// super.adjudicate calls the strategy method through this subclass's override, so one
			// call writes nested entry and exit records: the outer pair for adjudicate and the
			// inner pair for the chosen rule.
			boolean tempbooleanreturn = super.adjudicate(results);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					

							// The result is boxed because Hashtable stores only objects.
							logParams.put("returnObject", new Boolean(tempbooleanreturn));
			
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", logParams);
						}
	
			return tempbooleanreturn;
		}

		/**
		 * Returns true if at least one result is permit, and none is deny
		 */
		protected boolean andAdjudicate(Result[] results) {

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					
							logParams.put("results",results != null ? (Object)results : (Object)"null");	
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", logParams);
						}
	
			// The base rule runs unchanged between the two log records, so the decision is the
			// same as without tracing.
			boolean tempbooleanreturn = super.andAdjudicate(results);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					

							logParams.put("returnObject", new Boolean(tempbooleanreturn));
			
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", logParams);
						}
	
			return tempbooleanreturn;
		}

		/**
		 * Returns true if at least one result is a permit
		 */
		protected boolean orAdjudicate(Result[] results) {

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					
							logParams.put("results",results != null ? (Object)results : (Object)"null");	
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", logParams);
						}
	
			// Reached both directly and through adjudicate when the strategy is OR.
			boolean tempbooleanreturn = super.orAdjudicate(results);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					

							logParams.put("returnObject", new Boolean(tempbooleanreturn));
			
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", logParams);
						}
	
			return tempbooleanreturn;
		}

		/**
		 * Returns true if the first result that is permit or deny is permit
		 */
		protected boolean firstAdjudicate(Result[] results) {

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					
							logParams.put("results",results != null ? (Object)results : (Object)"null");	
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method entry", logParams);
						}
	
			// Reached both directly and through adjudicate when the strategy is FIRST.
			boolean tempbooleanreturn = super.firstAdjudicate(results);

			if(DebugLog.isLoggable(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY)) {
							Hashtable logParams = new Hashtable();					

							logParams.put("returnObject", new Boolean(tempbooleanreturn));
			
							DebugLog.log(UamsLog.S_UAMS_DEBUG, UamsLog.F_UAMS_CONNECTIVITY, "method exit", logParams);
						}
	
			return tempbooleanreturn;
		}

	}
}
