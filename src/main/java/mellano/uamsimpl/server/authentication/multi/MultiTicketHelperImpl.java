/*
 * Combines several ticket helpers listed by class name in a system property. Recognition and
 * validation ask each helper in list order and succeed on the first yes. Principal lookup and
 * unwrap go to the first helper that recognises the ticket, while wrap always goes to a configured
 * default index. Failures in these delegated calls become null rather than exceptions.
 */
package mellano.uamsimpl.server.authentication.multi;

import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsSystem;
import mellano.uams.auth.UamsTicketHelper;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class MultiTicketHelperImpl implements UamsTicketHelper {

    /**
     * A comma-separated list of helper class names. Each class is instantiated in the constructor,
     * in list order, and that order sets the lookup priority.
     */
    protected static final String PN_TICKETHELPER_CLASSES = "multi.tickethelper.classes";
    protected UamsTicketHelper[] m_helpers = null;
    
    /**
     * Index into m_helpers used by wrap. It defaults to 0 and is not range-checked here.
     */
    protected static final String PN_DEFAULT_TICKETHELPER_INDEX = "multi.tickethelper.default.index";
    protected int defaultHelperInx = -1;


    /**
     * A missing property or a class that cannot be instantiated throws Error and aborts
     * construction.
     */
    public MultiTicketHelperImpl() {

	String servList =
	    UamsSystem.getProperty(PN_TICKETHELPER_CLASSES, null);

	if (servList == null) {
	    throw new Error("MultiTicketHelperImpl: " +
			    "could not find a sub-helper list");
	}

	StringTokenizer st = new StringTokenizer(servList, ",");

	m_helpers = new UamsTicketHelper[st.countTokens()];

	int i = 0;
	while (i < m_helpers.length) {
	    try {
		servList = st.nextToken().trim();
		try {
		    m_helpers[i] = (UamsTicketHelper)
			Class.forName(servList).newInstance();
		} catch (Exception e) {
		    throw new Error(UamsException.getNestedMessage(
                        "MultiAuthServiceImpl: Could not instantiate class "
			    + servList , e));
		}
		i++;
	    } catch (NoSuchElementException e) {
		throw new Error(UamsException.getNestedMessage(
		    "MultiTicketHelperImpl: bad argument list format", e));
	    }

	}
		
	defaultHelperInx= UamsSystem.getPropertyInt(
		PN_DEFAULT_TICKETHELPER_INDEX, 0);	
    }


    /**
     * The first helper that accepts ends the search. With an empty helper array, every ticket is
     * rejected.
     */
    public boolean isTicket(Object caller, String ticket)
	throws UamsSecurityException, UamsOperationException {

            for (int i = 0; i < m_helpers.length; i++) {
                if (m_helpers[i].isTicket(caller, ticket))
                    return true;
            }
            return false;
	}

    
    /**
     * Each helper validates independently, so a ticket recognised by one helper may still be
     * validated by another.
     */
    public boolean isValid(Object caller, String ticket)
		throws UamsSecurityException, UamsOperationException {

            for (int i = 0; i < m_helpers.length; i++)
                if (m_helpers[i].isValid(caller, ticket))
                    return true;

            return false;
	}


    public String getPrincipalName(Object caller,String ticket)	    {
	try {

	    int id = getHelperId(caller, ticket);

	    // -1 means no helper recognised the ticket, which, like a helper's UamsException, is
	    // reported as a null principal.
	    return (id == -1) ? null :
		m_helpers[id].getPrincipalName(caller, ticket);

	} catch (UamsException e) {
	    return null;
	}
    }


    public String wrap(Object caller,byte[] pubKey) {
        
        try {
            // An out-of-range default index or any helper failure is caught, printed to standard
            // output, and turned into a null result.
            return m_helpers[defaultHelperInx].wrap(caller, pubKey);
        } catch (Exception e) {
            String msg = UamsException
                    .getNestedMessage("MultiHelper.wrap failed: ", e);
            System.out.println(msg);
        }
        
        return null;
	}


    public byte[] unwrap(Object caller,String ticket)	{
	try {
	    int id = getHelperId(caller, ticket);
	    return (id == -1) ? null : m_helpers[id].unwrap(caller, ticket);
	} catch (UamsException e) {
	    return null;
	}
    }


    /**
     * Idle-time resets are not forwarded to any helper, so refresh also has no effect here.
     */
    public void resetIdleTime(Object caller, String ticket)
	throws UamsSecurityException, UamsOperationException {
	/*
	 * do nothing
	 */
    }


    public void refresh(Object caller, String ticket)
	throws UamsSecurityException, UamsOperationException {
	resetIdleTime(caller, ticket);
    }


    /**
     * Returns the index of the first helper whose isTicket accepts the ticket, or -1. Later
     * helpers never see a ticket claimed earlier.
     */
    private final int getHelperId(Object caller, String ticket)
	throws UamsSecurityException, UamsOperationException {

	int id = -1;

	for (int i = 0; i < m_helpers.length; i++) {
	    if (m_helpers[i].isTicket(caller, ticket)) {
		id = i;
		break;
	    }
	}

	return id;
    }

}
