package mellano.uamsimpl.server.sessionctrl.constraint;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPropertiesReader;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.server.sessionctrl.SessionConstraintViolationException;
import mellano.uamsimpl.server.sessionctrl.UamsInitializableSessionConstraint;
import mellano.uamsimpl.shared.utils.timechk.TimePeriodsChecker;

import java.util.Calendar;

/**
 * Refuses a session outside the WorkingHours period set on the session, as judged by
 * TimePeriodsChecker.
 */
public class LoginTimeConstraint implements UamsInitializableSessionConstraint {
    TimePeriodsChecker checker=null;
    /**
     * Allows this class and subclasses to supply the time period checker
     */
    protected TimePeriodsChecker getChecker()
    {
        return new TimePeriodsChecker();
    }
	/** 
		init the constraint with the managment context, and constraint's properties
	 
 		Override to configure this session constraint
	*/
	public void init(UamsModuleManagmentContext c, UamsConfigProperties props) 
        throws UamsOperationException
	{
        // init must run before apply. The checker is built once here, so subclasses swap it by
        // overriding getChecker.
        checker=getChecker();

	}


	/**
	 * by default this constraint is active for any session
	 * @param s session
	 * @param policy the policy contains session properties
	 * @return true by default
	 */
	public boolean isApplicableOn(UamsSession s, UamsPropertiesReader policy) throws UamsException
	{
		return true ;
	}

	
	/**
		Checks that the current time is within the session's working hours
	 
	 * @param s the session that needs to be created
	 * @param policy additional info about session, contains session props

	 * @exception SessionConstraintViolationException thrown to indicate that policy was violated
	 */
	public void apply(UamsSession s, UamsPropertiesReader policy) 
        throws SessionConstraintViolationException, UamsException
	{
        // get the time limitations
        String hours = (String)s.getProperty("WorkingHours");
        // No WorkingHours property means no time restriction.
        if(hours == null) //unlimited
        {
            return;
        }
        int maxSessions = 0;
        // get the days
        Calendar cal=Calendar.getInstance();
        // Uses local time in the JVM default time zone. DAY_OF_WEEK runs from 1 (Sunday) to 7
        // (Saturday) and HOUR_OF_DAY from 0 to 23.
        int day=cal.get(Calendar.DAY_OF_WEEK);
        int hour=cal.get(Calendar.HOUR_OF_DAY);
        int min=cal.get(Calendar.MINUTE);
        if(!checker.isAllowed(hours,day,hour,min))
        {
            // No arguments are passed with this violation.
            throw new SessionConstraintViolationException(this.getClass().getName(),null);

        }
	}
}
