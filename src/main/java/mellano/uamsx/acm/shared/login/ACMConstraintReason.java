package mellano.uamsx.acm.shared.login;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uamsimpl.shared.login.ConstraintReason;
import mellano.uamsimpl.shared.login.LocalizedResourceEntry;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * <p>Wrapper for Constraint rejection reason.<br>
 * Acts as a buffer between setting the failure reason and presenting it to the 
 * client in some GUI presentation<br>
 */
public class ACMConstraintReason extends ConstraintReason
{
    /**
     * serial version uid
     */
    static final long serialVersionUID = -252819526692902913L;

    /**
     * Maps a constraint's fully qualified class name to its message format. It is filled once by
     * the static block below.
     */
    protected static Map constraintsFormat;

    /**
     * Construct a new ConstraintReason.
     * 
     * @param constraint Constraint name
     * @param data The data to be used as a format items for the message
     */
    public ACMConstraintReason(String constraint , Object[] data)
    {
        super(constraint,data);
    }
    

	
	/**
	 * Formats the message registered for the constraint with the stored data.
	 * Unknown constraints use a generic format followed by the constraint name.
	 */
    public String getMessage()
    {
        // An unregistered constraint gets the generic prefix followed by its name. For constraint
        // "X" the format is UNKNOWN_CONSRT_FORMAT + "X". MessageFormat treats braces and single
        // quotes in the format as syntax.
        String format = (String)constraintsFormat.get(constraint);
        if ( format == null ) format = UNKNOWN_CONSRT_FORMAT + constraint;
        return MessageFormat.format(format,data);
    }

    /**
	 * Returns a set of localized resources used by this domain
	 */
	protected static LocalizedResourceEntry[] getLocalizedResources()
	{
		
		try{
			// These entries are keyed by the same class names as constraintsFormat; keep the two
			// lists aligned.
			return new LocalizedResourceEntry[] 
                  {
                      new LocalizedResourceEntry(
                              "mellano.uamsx.acm.server.login.constraint.LoginTimeConstraint",
                              "'login time restricted to working hours only' message"),
                      new LocalizedResourceEntry(
                              "mellano.uamsx.acm.server.login.constraint.MultiSessionEnvConstraint",
                              "'There is an opened user session for this single-session environment' message"),
                  };
		}catch(UamsIllegalArgumentException e){
			// The constructor declares a checked exception that these fixed arguments are not
			// expected to raise, so it is turned into an Error.
			throw new Error("not expected");
		}
	}
    
    static 
    {
        // Both formats contain no {n} placeholders, so the data passed with the reason does not
        // appear in these messages.
        constraintsFormat = new HashMap();
        constraintsFormat.put("mellano.uamsx.acm.server.login.constraint.LoginTimeConstraint",
                "login time restricted to working hours only");
        constraintsFormat.put("mellano.uamsx.acm.server.login.constraint.MultiSessionEnvConstraint",
                "There is an opened user session for this single-session environment");
        }
}
