package mellano.uamsimpl.shared.utils;

import mellano.uamsimpl.shared.startup.UamsPrimaryStartupModule;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * This class is responsible to Add and to Check ticket prefix.
 */
public class TicketPrefixHelper {
	protected static final String prefix = "Tksmau";
	protected static final int partitionNumLength = 1;
	protected static final int domainNameMaxLen = 16;
	private static String domainName = "";
	
	/**
	 *  Add prefix to existing ticket.
	 * @param anyTk Any existing ticket
	 * @return ticket with prefix.
	 */
	public static String addPrefix(String anyTk) {
		return prefix+anyTk;
	}
	
	/**
	 *  Check ticket for valid prefix.
	 * @param anyTk Any existing ticket
	 * @return true if ticket contains valid prefix.
	 */
	public static boolean hasValidPrefix(String anyTk) {
		// A null ticket throws NullPointerException.
		return anyTk.startsWith(prefix);
	}
	
    /**
     * Set the domain name, cut to at most 16 chars.
     * 
     * @param name the domain name.
     */
    public static void setDomainName (String name)
    {
    	String new_name = name;
    	// Longer names are cut to their first 16 characters and the change is logged.
    	if(name.length() > domainNameMaxLen){	
	    	new_name = name.substring(0, domainNameMaxLen);
	    	UamsPrimaryStartupModule.logInitMessages(new StringBuilder().
	    			append("The original domain name (").append(name).append(") length is more then 16 chars.\n").
	    			append(" The domain name was cat.\n").
	    			append("New domain name is : ").append(new_name).toString());
	    	
    	}
    	
        domainName = new_name;
    }
    
    /**
     * Add domain name to the ticket.
     * 
     * @param anyTk - any valid ticket that the domain name have to add to it.
     * @return the provided ticket with the domain name added.
     */
    public static String addDomainName(String anyTk)
    {   
        return domainName+anyTk; 
    }
    
    /**
     * Check domain owner.
     * 
     * @param tk the ticket to check.
     * @return true if the ticket belong to the current domain else return false.
     */
    public static boolean isDomainOwner(String tk){
    	
    	// The domain name is read after prefix and partition digit, whichever order they were
    	// added in. With "Tksmau" (6 chars) plus 1 digit, a 4-char domain is read from index 7 to
    	// 11.
    	int beginIndex = prefix.length() + partitionNumLength;
    	int endIndex = beginIndex + domainName.length();
    	// A ticket shorter than endIndex throws StringIndexOutOfBoundsException.
    	String tkDomainName = tk.substring(beginIndex, endIndex); 
        return domainName.equals(tkDomainName);             
    }
    
    /**
     * Add partition (GMT day of week) to existing ticket.
     * 
     * @param anyTk        ticket with prefix.
     * @param creationTime millisec of creation time.
     * @return ticket with partition prefix.
     */
    public static String addPartition(String anyTk, long creationTime){
    	
    	Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(creationTime);                    
        // DAY_OF_WEEK is 1 (Sunday) to 7, always one digit, matching partitionNumLength.
        int partition = calendar.get(Calendar.DAY_OF_WEEK);        
        return Integer.toString(partition) + anyTk;              
    }
}
