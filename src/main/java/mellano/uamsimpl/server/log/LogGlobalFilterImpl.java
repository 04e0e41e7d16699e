package mellano.uamsimpl.server.log;

import mellano.uams.UamsSystem;
import mellano.uams.log.UamsLogEventBundle;
import mellano.uams.log.UamsLogGlobalFilter;

/**
* This class implements a global filter used for logging.
* The code can be shared for all log formatting service implementations.
*/
public class LogGlobalFilterImpl implements UamsLogGlobalFilter {

	/**
	* Property name prefix.
	*/
	protected static final String PN_BASE = "log.filter.";

	/**
	* log Global filter.
	*/
	public LogGlobalFilterImpl() {
	}

	/* (non-Javadoc)
	 * @see mellano.uams.log.UamsLogGlobalFilter#isLoggable(mellano.uams.log.UamsLogEventBundle, java.lang.String)
	 */
	@Override
	public boolean isLoggable(UamsLogEventBundle eventSource, String EventId) {
		// The key is log.filter.<bundle class name>.<event id>. Unset keys default to false, so an
		// event is logged only when explicitly enabled.
		boolean makelog = UamsSystem.getPropertyBoolean( PN_BASE
								+ eventSource.getClass().getName() + "." + EventId, false);	
		// Every decision is printed to standard output as Y or N.
		System.out.println( PN_BASE
					+ eventSource.getClass().getName() + "." + EventId + "=" + (makelog? "Y" : "N"));		
		return makelog;
	}
}
