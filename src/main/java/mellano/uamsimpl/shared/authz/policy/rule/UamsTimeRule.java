package mellano.uamsimpl.shared.authz.policy.rule;

import mellano.uams.UamsException;
import mellano.uams.UamsSecurityException;
import mellano.uams.authz.pdp.UamsAuthorizationContext;
import mellano.uams.authz.pdp.UamsAuthorizationResult;
import mellano.uams.authz.policy.UamsPolicyOperationalContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationResultImpl;
import mellano.uamsimpl.shared.utils.timechk.TimePeriod;
import mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker;

import java.util.Calendar;

/**
 * Grants access when the current local time falls inside the configured period, and denies
 * otherwise.
 */
public class UamsTimeRule extends UamsDirectionRule {

	static final long serialVersionUID =  -2423447501462925237L;
	
	private static String timeEmptyDenyReason = "Time access DENY - time period of resource is null";
	
	protected String name 		  		=  "time";

	protected String description 		=  "Defines time period when this resource is accessible.";
    /**
     * The time period accessible for resource.
     */
    protected String timePeriod         =  null;
    
    /**
     * Empty constructor.
     */
    public UamsTimeRule() {
    }
		
	/** 
	 * Constructor with specified name.
	 *
	 * @param ruleName the rule name.
	 */
	public UamsTimeRule(String ruleName) {
		name = ruleName;
	}		

	/** 
	 * Constructor with a native UAS format time period.
	 *
	 * @param ruleName the rule name. Also used for textual rule identification
	 * @param timePeriod the time period accessible for resource.
	 */
	public UamsTimeRule(String ruleName, String timePeriod) {
		name = ruleName;
		this.timePeriod = timePeriod;
	}
	
	/** 
	 * Constructor with a native UAS format time period.
	 *
	 * @param ruleName the rule name. Also used for textual rule identification.
	 * @param ruleDescription the textual description for UamsPolicy.
	 * @param timePeriod the time period accessible for resource.
	 */
	public UamsTimeRule(String ruleName, String ruleDescription, String timePeriod) {
		name = ruleName;
		description = ruleDescription;
		this.timePeriod = timePeriod;
	}	
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String ruleDescription) {
		description = ruleDescription;
	}
	
	/**
	 * Gets the time period specified to the rule.
	 *
	 * @return the time period specified to the rule.
	 * @see mellano.uamsimpl.shared.utils.timechk.TimePeriod
	 * @see mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker
	 */
	public String getTimePeriod() {
		return timePeriod;
	}

	/**
	 * Sets the time period to the rule.
	 * 
	 * @param newTimePeriod - the time period in native UAS form.
	 * @see mellano.uamsimpl.shared.utils.timechk.TimePeriod
	 * @see mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker
	 */
	public void setTimePeriod(String newTimePeriod) {
		timePeriod = newTimePeriod;
	}
	
	/**
	 * Sets the time period specified to the rule.
	 * 
	 * @param newTimePeriod the time period specified to the rule.
	 * @see mellano.uamsimpl.shared.utils.timechk.TimePeriod
	 * @see mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker
	 */
	 public void setTimePeriod(TimePeriod newTimePeriod) { 
		 // A null TimePeriod is ignored and the current period is kept. Passing a null String to
		 // the other setter clears the period, after which check always denies.
		 if(newTimePeriod != null) {
			 timePeriod = newTimePeriod.toString();
		 }
	}
	
	@Override
	public UamsAuthorizationResult check(UamsAuthorizationContext authzCtx,
			UamsPolicyOperationalContext opCtx) throws UamsSecurityException,
			UamsException 
	{

		if(hasAuthzDirection(authzCtx.getDirection()) == false) {
			return UamsAuthorizationResultImpl.INDIFFERENT_RESULT;
		}
		
		// With no period configured the rule denies rather than staying neutral.
		if(timePeriod == null)	{
			traceAuthorizationDeny(opCtx, timeEmptyDenyReason);
			
			return UamsAuthorizationResultImpl.DENY_RESULT;
		}
		
		// Marked one-time because the outcome depends on the clock at the moment of the check.
		authzCtx.getResult().setOneTime();

		int dayOfWeek = 0;
        int hour = 0;
        int minute = 0;
        
		// Uses the default time zone. DAY_OF_WEEK follows Calendar numbering, from SUNDAY = 1 to
		// SATURDAY = 7, and HOUR_OF_DAY runs from 0 to 23.
		Calendar calendarInstance = Calendar.getInstance();

		dayOfWeek = calendarInstance.get(Calendar.DAY_OF_WEEK);				 

		hour = calendarInstance.get(Calendar.HOUR_OF_DAY);
		minute = calendarInstance.get(Calendar.MINUTE);				
						
		TimePeriodsChecker timeChecker = new TimePeriodsChecker();

		if(timeChecker.isAllowed(timePeriod,dayOfWeek,hour,minute)) {
			return UamsAuthorizationResultImpl.GRANT_RESULT;
		}
		String traceMsg = "Time access DENY - the allowed access time is at: " +
		                  formatConfiguredTime(timePeriod);
		traceAuthorizationDeny(opCtx, traceMsg);
		
		return UamsAuthorizationResultImpl.DENY_RESULT;
	}
	
    /**
     * Runs only on the deny path and is used only for the trace text. The days part ends at the
     * last ')' and the hours are split at the last '-'. For "(1,2)8:0-17:30" the days are "(1,2)"
     * and the hours are "08:00-17:30".
     */
    private String formatConfiguredTime(String originalTime) {
    	int daysEndIndex;
    	int fromHoursEndIndex;
    	StringBuilder strBuilder, resultStr;
    	String daysStr, fromStr, toStr;
    	
    	daysEndIndex = originalTime.lastIndexOf(')') + 1;
    	daysStr = originalTime.substring(0, daysEndIndex);
    	fromHoursEndIndex = originalTime.lastIndexOf('-');
    	fromStr = originalTime.substring(daysEndIndex, fromHoursEndIndex);
    	toStr = originalTime.substring(fromHoursEndIndex + 1, originalTime.length());

    	fromStr = convertTimeToLongFormat(fromStr);
    	toStr = convertTimeToLongFormat(toStr);
    	
    	strBuilder = new StringBuilder();    	
    	strBuilder.append("Days of week: ").append(daysStr);
    	strBuilder.append(", hours of work: ");
    	strBuilder.append(fromStr).append("-").append(toStr);
    	resultStr = strBuilder;
     	
    	return resultStr.toString();
    }
    
    /**
     * Only values shorter than 5 characters are padded, and they must contain ':'. The hours and
     * the minutes each get a leading zero. "8:0" becomes "08:00", "8:30" becomes "08:30",
     * and "12:5" becomes "12:05".
     */
    private String convertTimeToLongFormat(String shortFormat) {
    	StringBuilder longBuilder;
    	int delimIndex;
    	String hoursStr, minutesStr;
    	
    	longBuilder = new StringBuilder(shortFormat);

    	if(shortFormat.length() < 5 ) {
    		delimIndex = shortFormat.indexOf(':');
    		hoursStr = shortFormat.substring(0, delimIndex);
    		minutesStr = shortFormat.substring(delimIndex + 1, shortFormat.length());

    		if(hoursStr.length() < 2) {
    			longBuilder.insert(0, '0');
    		}
    		if(minutesStr.length() < 2) {
    			longBuilder.insert(longBuilder.indexOf(":") + 1, '0');
    		}
    	}

    	return longBuilder.toString();    	
    	
    }
	
}
