/*
 * Holds the bit-flag constants that classify log events by severity and by facility, maps single
 * flags to printable names, and supplies the process-wide log service. Each severity and facility
 * constant is one bit, so filters are built by ORing constants and tested with AND. The name
 * helpers recognise only single-flag values. getLogService creates the service once, from a class
 * named by a system property, and later calls return that same instance; the four-argument
 * isLoggable leaves the decision to the event bundle.
 */
package mellano.uams.log;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;

/**
 * Utility class containing constants for use with the UamsLogEventBundle objects.
 * @see UamsLogEventBundle
 */
 
public final class UamsLog
{
	// System property names
	public static final String UAMS_SYSTEM = "UAMS";
	/**
	 * getLogService looks up PN_LOGSERVICE_CLASS through UamsSystem.getProperty, passing
	 * DEFAULT_LOGSERVICE_CLASS as the default value.
	 */
	public static final String PN_LOGSERVICE_CLASS           = "log.service.class";
	public static final String PN_LOGSERVICE_FILTER_SEVERITY = "log.filter.severity";
	public static final String PN_LOGSERVICE_FILTER_FACILITY = "log.filter.facility";
	public static final String PN_LOGSERVICE_FILTER_CLASS    = "log.filter.class";
	
	// System property default values
	public static final String DEFAULT_LOGSERVICE_CLASS = "mellano.uams.log.LogServiceStub";
	/**
	 * 2046 is binary 11111111110, the same bits as S_UAMS_ERROR through S_AUDIT_VERY_LOW ORed
	 * together, with bit 0 clear.
	 */
	public static final int DEFAULT_LOGSERVICE_FILTER_SEVERITY = 2046;
	/**
	 * -1 has all 32 bits set, so it passes an AND test for any facility bit, whereas F_ALL is
	 * 0x7FFFFFFF.
	 */
	public static final int DEFAULT_LOGSERVICE_FILTER_FACILITY = -1; // ALL
	/**
	 * Taken from UamsLogEventBundle so both classes share one value.
	 */
	public static final String DEFAULT_LOGSERVICE_FILTER_CLASS = UamsLogEventBundle.DEFAULT_LOGSERVICE_FILTER_CLASS;
	
	// Event severity constants
	
	public final static int S_UAMS_FATAL         = 1;
	/**
	 * Each shift 1 << (n - 1) sets only bit n - 1, so the severities run 1, 2, 4, 8 up to 1024 for
	 * S_AUDIT_VERY_LOW and never overlap.
	 */
	public final static int S_UAMS_ERROR         = 1 << ( 2 - 1 );
	public final static int S_UAMS_WARNING       = 1 << ( 3 - 1 );
	public final static int S_UAMS_INFO          = 1 << ( 4 - 1 );
	public final static int S_UAMS_TRACE         = 1 << ( 5 - 1 );
	public final static int S_UAMS_DEBUG         = 1 << ( 6 - 1);
	public final static int S_AUDIT_CRITICAL     = 1 << ( 7 - 1 );
	public final static int S_AUDIT_HIGH         = 1 << ( 8 - 1 );
	public final static int S_AUDIT_MEDIUM       = 1 << ( 9 - 1 );
	public final static int S_AUDIT_LOW          = 1 << ( 10 - 1 );
	public final static int S_AUDIT_VERY_LOW     = 1 << ( 11 - 1);
	
	/**
	 * S_UAMS_ALL is 63 (FATAL through DEBUG), S_UAMS_PRODUCTION is 15, and S_UAMS_DEBUG_ALL is 31,
	 * which stops at TRACE.
	 */
	public final static int S_UAMS_ALL = S_UAMS_FATAL | S_UAMS_ERROR | S_UAMS_WARNING | S_UAMS_INFO | S_UAMS_TRACE | S_UAMS_DEBUG;
	public final static int S_UAMS_PRODUCTION = S_UAMS_FATAL | S_UAMS_ERROR | S_UAMS_WARNING | S_UAMS_INFO;
	public final static int S_UAMS_DEBUG_ALL = S_UAMS_FATAL | S_UAMS_ERROR | S_UAMS_WARNING | S_UAMS_INFO | S_UAMS_TRACE;
	/**
	 * The audit masks grow one level at a time: 64 | 128 = 192, then 448, 960, and S_AUDIT_ALL =
	 * 1984, covering bits 6 to 10.
	 */
	public final static int S_AUDIT_UPTO_HIGH = S_AUDIT_CRITICAL | S_AUDIT_HIGH ;
	public final static int S_AUDIT_UPTO_MEDIUM = S_AUDIT_UPTO_HIGH | S_AUDIT_MEDIUM ;
	public final static int S_AUDIT_UPTO_LOW = S_AUDIT_UPTO_MEDIUM | S_AUDIT_LOW ;
	public final static int S_AUDIT_ALL = S_AUDIT_UPTO_LOW | S_AUDIT_VERY_LOW;
	/**
	 * 0x7FFFFFFF sets bits 0 to 30, which covers all eleven severity bits while keeping the value
	 * positive.
	 */
	public final static int S_ALL = 0x7FFFFFFF;
	
	/**
	 * Returns a new array on each call, because the literal is built inside the method, so a
	 * caller may change it; entry i names the severity whose bit is i, from S_UAMS_FATAL at 0 to
	 * S_AUDIT_VERY_LOW at 10.
	 */
	public final static String[] getSeverityNames()
	{
		final String[] severityNames = {
		    "S_UAMS_FATAL",
		    "S_UAMS_ERROR",
		    "S_UAMS_WARNING",
		    "S_UAMS_INFO",
			"S_UAMS_TRACE",
			"S_UAMS_DEBUG",
			"S_AUDIT_CRITICAL",
		    "S_AUDIT_HIGH",
		    "S_AUDIT_MEDIUM",
		    "S_AUDIT_LOW",
		    "S_AUDIT_VERY_LOW"
		};
		
		return severityNames;
	}

	/**
	 * The switch matches the exact value, so only a single-bit severity gets a name; a mask such
	 * as 3 (FATAL | ERROR) or S_UAMS_ALL falls to the default. Returned names drop the S_ prefix
	 * used by getSeverityNames.
	 */
	public static String getSeverityDisplayableName(int severity)
	{
	    String s = null;
	    
	    switch ( severity ) {
		    case S_UAMS_FATAL:
				s = "UAMS_FATAL" ;
				break;
		    case S_UAMS_ERROR:
				s = "UAMS_ERROR";
				break;
		    case S_UAMS_WARNING:
				s = "UAMS_WARNING";
				break;
		    case S_UAMS_INFO:
				s = "UAMS_INFO";
				break;
		   case S_UAMS_TRACE:
				s = "UAMS_TRACE";
				break;
		    case S_UAMS_DEBUG:
				s = "UAMS_DEBUG";
				break;
		   case S_AUDIT_CRITICAL:
				s = "AUDIT_CRITICAL";
				break;
		    case S_AUDIT_HIGH:
				s = "AUDIT_HIGH";
				break;
		    case S_AUDIT_MEDIUM:
				s = "AUDIT_MEDIUM";
				break;
		    case S_AUDIT_LOW:
				s = "AUDIT_LOW";
				break;
		    case S_AUDIT_VERY_LOW:
				s = "AUDIT_VERY_LOW";
				break;
			default:
				s = "UNKNOWN_SEVERITY";
				break;
	    }
	    
	    return s;
	}
	
	// Event facility constants (Event source)
	
	public final static int F_UAMS_LOGIN_SERVICE           = 1;
	/**
	 * Facility flags follow the same 1 << (n - 1) pattern, from 1 for F_UAMS_LOGIN_SERVICE up to 1
	 * << 30 for F_APPLICATION_9; bit 31 is not used, so every flag is positive.
	 */
	public final static int F_UAMS_SESSION_CONTROL         = 1 << ( 2 - 1 );
	public final static int F_UAMS_TICKET_SERVICE          = 1 << ( 3 - 1 );
	public final static int F_UAMS_AUTHORIZATION_SERVICE   = 1 << ( 4 - 1 );
	public final static int F_UAMS_AUDIT_SERVICE           = 1 << ( 5 - 1);
	public final static int F_UAMS_PROFILE_SERVICE         = 1 << ( 6 - 1 );
	public final static int F_UAMS_CREDENTIAL_SERVICE      = 1 << ( 7 - 1 );
	public final static int F_UAMS_ADMINISTRATION          = 1 << ( 8 - 1);
	public final static int F_UAMS_NOTIFICATION_SERVICE    = 1 << ( 9 - 1 );
	public final static int F_UAMS_MODULE_MANAGEMENT       = 1 << ( 10 - 1 );
	public final static int F_UAMS_OBJECT_STORAGE          = 1 << ( 11 - 1 );
	public final static int F_UAMS_USER_STORAGE            = 1 << ( 12 - 1 );
	public final static int F_UAMS_SYSTEM				   = 1 << ( 13 - 1 );
	public final static int F_UAMS_TRANSPORT               = 1 << ( 14 - 1 );
	public final static int F_UAMS_CONNECTIVITY            = 1 << ( 15 - 1 );
	public final static int F_UAMS_STARTUP                 = 1 << ( 16 - 1 );
	public final static int F_UAMS_UTILS                   = 1 << ( 17 - 1 );
	public final static int F_UAMS_TOOLS                   = 1 << ( 18 - 1 );
	public final static int F_UAMS_SERIALIZATION           = 1 << ( 19 - 1 );
	public final static int F_UAMS_ENCRYPTION_SERVICE      = 1 << ( 20 - 1 );
	
	public final static int F_UAMS_RESERVED_2              = 1 << ( 21 - 1 );	
	public final static int F_UAMS_RESERVED_3              = 1 << ( 22 - 1 );
	public final static int F_APPLICATION_GENERIC          = 1 << ( 23 - 1 );

	public final static int F_APPLICATION_2                = 1 << ( 24 - 1 );	
	public final static int F_APPLICATION_3                = 1 << ( 25 - 1 );
	public final static int F_APPLICATION_4                = 1 << ( 26 - 1 );	
	public final static int F_APPLICATION_5                = 1 << ( 27 - 1 );
	public final static int F_APPLICATION_6                = 1 << ( 28 - 1 );	
	public final static int F_APPLICATION_7                = 1 << ( 29 - 1 );
	public final static int F_APPLICATION_8                = 1 << ( 30 - 1 );	
	public final static int F_APPLICATION_9                = 1 << ( 31 - 1 );
	
	/**
	 * F_UAMS_ALL sets bits 0 to 21, (1 << 22) - 1 = 4194303, including both reserved flags;
	 * F_APPLICATION_ALL sets bits 22 to 30, so the two masks together equal F_ALL.
	 */
	public final static int F_UAMS_ALL = F_UAMS_LOGIN_SERVICE | F_UAMS_SESSION_CONTROL | F_UAMS_TICKET_SERVICE | F_UAMS_AUTHORIZATION_SERVICE | F_UAMS_AUDIT_SERVICE |
	                                   F_UAMS_PROFILE_SERVICE | F_UAMS_CREDENTIAL_SERVICE | F_UAMS_ADMINISTRATION | F_UAMS_NOTIFICATION_SERVICE | 
	                                   F_UAMS_MODULE_MANAGEMENT | F_UAMS_OBJECT_STORAGE | F_UAMS_USER_STORAGE | F_UAMS_SYSTEM | F_UAMS_TRANSPORT |
	                                   F_UAMS_CONNECTIVITY | F_UAMS_STARTUP | F_UAMS_UTILS | F_UAMS_TOOLS | F_UAMS_SERIALIZATION | F_UAMS_ENCRYPTION_SERVICE |
	                                   F_UAMS_RESERVED_2 | F_UAMS_RESERVED_3;

	public final static int F_APPLICATION_ALL = F_APPLICATION_GENERIC | F_APPLICATION_2 | F_APPLICATION_3 | F_APPLICATION_4 | F_APPLICATION_5 | F_APPLICATION_6 | F_APPLICATION_7 | F_APPLICATION_8 | F_APPLICATION_9;                                   

	public final static int F_ALL = 0x7FFFFFFF;
	
	/**
	 * Lists 21 names in an order that is not bit order: F_UAMS_ENCRYPTION_SERVICE sits at index 7
	 * although its bit is 19, and the reserved and numbered application flags are absent, so an
	 * index cannot be shifted into a facility bit.
	 */
	public final static String[] getFacilityNames()
	{
		final String[] facilityNames = {
		    "F_UAMS_LOGIN_SERVICE",
		    "F_UAMS_SESSION_CONTROL",
		    "F_UAMS_TICKET_SERVICE",
			"F_UAMS_AUTHORIZATION_SERVICE",
			"F_UAMS_AUDIT_SERVICE",
			"F_UAMS_PROFILE_SERVICE",
			"F_UAMS_CREDENTIAL_SERVICE",
			"F_UAMS_ENCRYPTION_SERVICE",
			"F_UAMS_ADMINISTRATION",
			"F_UAMS_NOTIFICATION_SERVICE",
			"F_UAMS_MODULE_MANAGEMENT",
			"F_UAMS_OBJECT_STORAGE",
			"F_UAMS_USER_STORAGE",
			"F_UAMS_SYSTEM",
			"F_UAMS_TRANSPORT",
			"F_UAMS_CONNECTIVITY",
			"F_UAMS_STARTUP",
			"F_UAMS_UTILS",
			"F_UAMS_TOOLS",
			"F_UAMS_SERIALIZATION",
			"F_APPLICATION_GENERIC"			
		};
		
		return facilityNames;
	}	

	/**
	 * Names only single facility flags and keeps the F_ prefix; the reserved flags,
	 * F_APPLICATION_2 to F_APPLICATION_9 and any combined mask such as 3 return UNKNOWN_FACILITY.
	 */
	public static String getFacilityDisplayableName(int facility)
	{
			
		String s = null;

	    switch (facility) {
	    case F_UAMS_LOGIN_SERVICE:
			s = "F_UAMS_LOGIN_SERVICE";
			break;
	    case F_UAMS_SESSION_CONTROL:
			s = "F_UAMS_SESSION_CONTROL";
			break;
	    case F_UAMS_TICKET_SERVICE:
			s = "F_UAMS_TICKET_SERVICE";
			break;
	    case F_UAMS_AUTHORIZATION_SERVICE:
			s = "F_UAMS_AUTHORIZATION_SERVICE";
			break;
	   case F_UAMS_AUDIT_SERVICE:
			s = "F_UAMS_AUDIT_SERVICE";
			break;
	    case F_UAMS_PROFILE_SERVICE:
			s = "F_UAMS_PROFILE_SERVICE";
			break;
	   case F_UAMS_CREDENTIAL_SERVICE:
			s = "F_UAMS_CREDENTIAL_SERVICE";
			break;
	    case F_UAMS_ADMINISTRATION:
			s = "F_UAMS_ADMINISTRATION";
			break;
	    case F_UAMS_NOTIFICATION_SERVICE:
			s = "F_UAMS_NOTIFICATION_SERVICE";
			break;
	    case F_UAMS_MODULE_MANAGEMENT :
			s = "F_UAMS_MODULE_MANAGEMENT";
			break;
		
		case F_UAMS_OBJECT_STORAGE:
			s = "F_UAMS_OBJECT_STORAGE";
			break;
		case F_UAMS_USER_STORAGE:
			s = "F_UAMS_USER_STORAGE";
			break;
	    case F_UAMS_SYSTEM:
			s = "F_UAMS_SYSTEM";
			break;
	    case F_UAMS_TRANSPORT:
			s = "F_UAMS_TRANSPORT";
			break;
	    case F_UAMS_CONNECTIVITY:
			s = "F_UAMS_CONNECTIVITY";
			break;
	    case F_UAMS_STARTUP:
			s = "F_UAMS_STARTUP";
			break;
	    case F_UAMS_UTILS:
			s = "F_UAMS_UTILS";
			break;
	    case F_UAMS_TOOLS:
			s = "F_UAMS_TOOLS";
			break;
	    case F_UAMS_SERIALIZATION:
			s = "F_UAMS_SERIALIZATION";
			break;
	    case F_UAMS_ENCRYPTION_SERVICE:
			s = "F_UAMS_ENCRYPTION_SERVICE";
			break;	
		case F_APPLICATION_GENERIC:
			s = "F_APPLICATION_GENERIC";
			break;
		default:
			s = "UNKNOWN_FACILITY";
			break;
	}

		return s;
	}	
	
	private UamsLog()
	{
		// Prevent class instantiation
	}

	/**
	 * Static loggability check; currently accepts every event.
	 * @param severity the severity level.
	 * @param facility the event facility.
	 * @return always true.
	 */
	public static final boolean isLoggable( int severity, int facility)
	{
		return true;
	}
	
	/**
	 * Filter out UamsLogEvent objects with runtime severity level. Use it within the compilation-dependent 'if' only
	 * @param severity the severity level.
	 * @param facility the event facility.
	 * @param eventCode the event code checked against the bundle.
	 * @param bundle the event bundle that decides loggability.
	 * @return True if the bundle accepts the event code; false if the check fails.
	 */
	public static final boolean isLoggable( int severity, int facility, int eventCode, UamsLogEventBundle bundle )
	{
        // The answer comes from bundle.isLoggable alone; any exception, including the
        // NullPointerException from a null bundle, yields false.
        try
        {
        	return bundle.isLoggable(eventCode);
        }
        catch (Exception e)
        {
        	return false;
        }
	}
	
	/**
	 * Created lazily and then cached; it is read and written only inside the synchronized
	 * getLogService, so all access happens under the class lock.
	 */
	private static UamsLogService m_logService = null;
	
	/**
	 * Builds the service on the first call and returns the same instance afterwards; synchronized
	 * makes concurrent first calls create only one. The named class needs an accessible
	 * no-argument constructor and must implement UamsLogService. On any failure the message goes
	 * to standard output and an Error is thrown; the field stays null, so the next call tries
	 * again.
	 */
	public static final synchronized UamsLogService getLogService( Object source )
	{
		if ( m_logService == null )
		{
			String logServiceCls = DEFAULT_LOGSERVICE_CLASS;
			try
			{
				logServiceCls = UamsSystem.getProperty( PN_LOGSERVICE_CLASS, DEFAULT_LOGSERVICE_CLASS );
				// LogServiceStub is package-private, and Class.newInstance can still create it
				// here because UamsLog is in the same package.
				m_logService = (UamsLogService)Class.forName(logServiceCls).newInstance();
			}
			catch ( Exception e )
			{
				String err = UamsException.getNestedMessage( "Couldn't not instantiate log service: ", e );
				System.out.println(err);
				throw new Error(err);	
			}
		}
		
		return m_logService;
	}
}
