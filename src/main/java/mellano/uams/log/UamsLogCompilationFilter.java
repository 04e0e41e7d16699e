package mellano.uams.log;

/**
 * Contains the filter constants used for compilation-time loggable filtering 
 * @see UamsLog#isLoggable( int, int, int, UamsLogEventBundle)
 */
 
public final class UamsLogCompilationFilter
{
	/**
	 * Same values as the runtime defaults in UamsLog: 2046 leaves out S_UAMS_FATAL, and -1 passes
	 * every facility.
	 */
	public static final int COMPILATION_FILTER_SEVERITY = 2046;
	public static final int COMPILATION_FILTER_FACILITY = -1; // all
}
