package mellano.uamsimpl.server.storage.multi;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.shared.utils.UamsSerializableEnumeration;

import java.security.Principal;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This implementation performs aggregation of individual managers
 */
public class MultiManagerImpl 
    implements UamsManager
{
    /**
     * A template class for storing information on the contained manager
     */
    static protected class ManagerEntry
    {
        /**
         * The letter T anywhere in an entry's flags field sets the TICKET_REQUIRED bit, marking a
         * manager that takes raw ticket names.
         */
        static final char       TICKET_REQUIRED_CHAR    = 'T';
        static final int        TICKET_REQUIRED         = 0x1;

        /**
         * The actual manager
         */
         UamsManager manager = null;
        
        /**
         * The domain name our manager is responsible for
         */
        String  name    = null;
        
        /**
         * Manager's status (a bitfield).
         * Currently it's a bitfield indicating manager's specific characteristics,
         * such as whether or not it requires a ticket 
         */
        int     status  = 0;
                
        /**
         * Parse the flags string and store the flags in the status
         */
        final void setFlags(String flags)
        {
            // look for ticket mark
            if(flags.indexOf(TICKET_REQUIRED_CHAR) != -1)
                status |= TICKET_REQUIRED;
        }
        
        /**
         * Check a bitmask against the status to see if it fits
         */
        final boolean getFlags(int f)
        {
            // True only when every bit of f is also set in status. For f 0x1 and status 0: 0x1 &
            // ~0 = 0x1, so false.
            return (f & ~status) == 0;
        }
            

    }

    // define parameters used by this class
    protected static final String PN_MANAGER_CLASSES        = "multi.manager.classes";
    protected static final String PN_USERDEFAULT_MANAGER    = "multi.manager.userdefault";
    protected static final String PN_ROLEDEFAULT_MANAGER    = "multi.manager.roledefault";

    // filter attribute selecting the destination domain
    public static final String UAMS_DOMAIN_KEY              = "uams_domain";

    // some defaults
    protected static final int    DEFAULT_USERDEFAULT_MANAGER = -1;
    protected static final int    DEFAULT_ROLEDEFAULT_MANAGER = -1;

    // indices of domain/name pair for use when splitting the name
    protected static final int    DOMAIN                      = 0;
    protected static final int    NAME                        = 1;
    /**
     * List of the join managers
     */
    ManagerEntry[] m_managers;

    /**
     * A ticket manager instance
     */
    protected UamsTicketHelper  m_ticketHelper = null;

    /**
     * A default secret for the ticket manager
     */
    protected Object            m_secret = null;


    /**
     * Manager entries for default user and role managers
     */
    protected int m_userDefault = DEFAULT_USERDEFAULT_MANAGER;
    protected int m_roleDefault = DEFAULT_ROLEDEFAULT_MANAGER;


    /** 
     * Sole constructor of the Manager 
     *
     * Creates a number of UAMS Managers and creates Multi Storage Mgr
     */
    public MultiManagerImpl() 
    {
        // The value is a comma-separated list of domain:class[:flags] entries, e.g.
        // "hr:some.Class:T". A missing property, a missing class part, a class that cannot be
        // instantiated or a repeated domain name each throw Error, failing construction.
        String str = UamsSystem.getProperty(PN_MANAGER_CLASSES, null);
        if(str == null)
           throw new Error("MultiManagerImpl: could not find a sub-manager list");

        // count Managers and intialize array
        StringTokenizer st = new StringTokenizer(str, ",");
        m_managers = new ManagerEntry[st.countTokens()];

        // create sub-managers
        m_ticketHelper = UamsAuthentication.getTicketHelper(m_secret);
        int i = 0;
        // do/while runs the body once even for an empty list. The first nextToken then throws
        // NoSuchElementException, reported as an argument format error.
        do
        {
            try
            {
                StringTokenizer elementTokenizer = 
                    new StringTokenizer(st.nextToken(), ":", false);
    
                // first goes the domain name
                m_managers[i] = new ManagerEntry();
                // Domain names are trimmed and compared case-sensitively with earlier entries.
                m_managers[i].name = elementTokenizer.nextToken().trim();
    
                // check against all other Manager names
                for(int j = 0; j < i; j++)
                    if(m_managers[i].name.equals(m_managers[j].name))
                        throw new Error("MultiManagerImpl: configuration error - duplicated domain name " 
                            + m_managers[i].name);
    
                // then comes the class name
    
                String mnm = elementTokenizer.nextToken().trim();
                try
                {
                    m_managers[i].manager 
                        = (UamsManager) Class.forName(mnm).newInstance();
                }
                catch(Exception e)
                {
                    throw new Error("MultiManagerImpl: could not create instance of manager: " + mnm);
                }
    
                // finally read the flags
                if(elementTokenizer.hasMoreTokens())
                    m_managers[i].setFlags(elementTokenizer.nextToken().trim());
            }
            catch(NoSuchElementException nse)
            {
                throw new Error("MultiManagerImpl: argument format error");
            }

            i++;
        }
        while(st.hasMoreTokens());

        // now try reading the user and default managers
        String PN_User = UamsSystem.getProperty(PN_USERDEFAULT_MANAGER, null);
        // A default name matching no entry leaves the default at -1 without an error. The lookup
        // passes -1 as vDefault, so the named entry is not masked.
        String PN_Role = UamsSystem.getProperty(PN_ROLEDEFAULT_MANAGER, null);

        // try to decode them into IDs
        try
        {
            // decode default user manager, if exists
            if(PN_User != null)
                m_userDefault = getDomainId(PN_User.trim(), DEFAULT_USERDEFAULT_MANAGER);

            // decode default role manager, if exists
            if(PN_Role != null)
                m_roleDefault = getDomainId(PN_Role.trim(), DEFAULT_ROLEDEFAULT_MANAGER);
        }
        catch(UamsException e)
        {
            throw new Error("MultiManagerImpl: error - " + e.getMessage());
        }
    }

    /**
     * Open a session.
     *
     * @param   principal   The caller's principal
     * @return  a session context
     * @exception UamsException on failure
     */
    public Object openUamsSession (Principal principal) 
        throws UamsException
    {
        // Every sub-manager opens a session with the same principal. null is returned because no
        // per-session context is kept here.
        for(int i = 0; i < m_managers.length; i++)
            m_managers[i].manager.openUamsSession(principal);

        return null;
    }

    /**
     * Close the session
     *
     * @param   sessionContext  a context created by openUamsSession
     * @exception UamsException on failure
     */
    public void closeUamsSession (Object sessionID)
        throws UamsException
    {
        // The sessionID argument is ignored; each sub-manager is closed with null.
        for(int i = 0; i < m_managers.length; i++)
            m_managers[i].manager.closeUamsSession(null);
    }

    /**
     * addUser
     *
     * @param   UamsUser    user to add
     * @exception UamsException
     */
    public void addUser(Object sessionID, UamsUser user) 
        throws UamsException
    {
        String  userPN              = user.getName();
        // A ticket is routed by the principal name it carries, e.g. a ticket for "hr/user1" goes
        // to domain hr.
        boolean ticketInvolved      = m_ticketHelper.isTicket(m_secret, userPN);
        String  realPrincipalName   = ticketInvolved ?
            m_ticketHelper.getPrincipalName(m_secret, userPN) : userPN;

        String nm[] = splitName(realPrincipalName);

        // -1 means an unknown prefix, a prefix naming the default domain, or no prefix with no
        // default configured.
        int domain = getDomainId(nm[DOMAIN], m_userDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for user " + realPrincipalName + " does not exist");

        // The object is passed unchanged when its name is a ticket and the target takes tickets,
        // or when the name has no domain prefix (only then does domain equal the default).
        // Otherwise a clone renamed to the bare name is sent, e.g. "hr/user1" arrives as "user1".
        // A ticket sent to a manager without the T flag is replaced by its bare principal name.
        if(ticketInvolved && m_managers[domain].getFlags(ManagerEntry.TICKET_REQUIRED)
           || !ticketInvolved && domain == m_userDefault
          )
            // if with a ticket, the manager must accept tickets
            // or the domain coincides with the default, 
            // delegate with no changes
        {
            m_managers[domain].manager.addUser(null, user);
        }
        else
        {
            // clone user and set the name to be hit the destination's name pace
            m_managers[domain].manager.addUser(
                null,
                (UamsUser)cloneAndSetName(user, nm[NAME])
            );
        }
    }

    /**
     * removeUser
     *
     * @param   String  name of user to be done
     * @exception UamsException
     */
    public void removeUser(Object sessionID, String name) 
        throws UamsException
    {
        // check user name
        boolean ticketInvolved  = m_ticketHelper.isTicket(m_secret, name);
        String realPrincipalName = ticketInvolved ?
            m_ticketHelper.getPrincipalName(m_secret, name) : name;
        String nm[] = splitName(realPrincipalName);
        int domain  = getDomainId(nm[DOMAIN], m_userDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for user " + name + " does not exist");

        // Without a prefix nm[NAME] equals the name, so the default manager receives it unchanged.
        if(ticketInvolved && m_managers[domain].getFlags(ManagerEntry.TICKET_REQUIRED))

            // if ticketing is required, manager acepts raw ticket, 
            // just delegate call with no changes
            m_managers[domain].manager.removeUser(null, name);
            
        else
            // otherwise delegate with "raw" (isolated from domain) name
            m_managers[domain].manager.removeUser(null, nm[NAME]);
    }

    /**
     * removeUser by Principal
     *
     * @param   Principal   principal of user to be done
     * @exception UamsException
     */
    public void removeUser(Object sessionID, Principal principal) 
        throws UamsException
    {
        removeUser(null, principal.getName());
    }

    /**
     * getUser
     *
     * @param   String  name of user
     * @return  UamsUser
     * @exception UamsException
     */
    public UamsUser getUser(Object sessionID, String name) 
        throws UamsException
    {
        UamsUser u;

        // check user name
        boolean ticketInvolved = m_ticketHelper.isTicket(m_secret, name);
        String  realName = ticketInvolved ?
            m_ticketHelper.getPrincipalName(m_secret, name) : name;
        String nm[] = splitName(realName);
        int domain = getDomainId(nm[DOMAIN], m_userDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for user " + realName + " does not exist");

        // Outside the ticket branch, a user from a non-default domain is renamed to the qualified
        // name, which setUser routes back to the same domain. Default-domain users keep their bare
        // name.
        if(ticketInvolved && m_managers[domain].getFlags(ManagerEntry.TICKET_REQUIRED))

            // if ticketing is required, manager acepts raw ticket, 
            // just delegate call with no changes
            u = m_managers[domain].manager.getUser(null, name);
            
        else
        {
            // otherwise delegate with "raw" (isolated from domain) name
            u = m_managers[domain].manager.getUser(null, nm[NAME]);

            // adjust the user name in the object IF this ISN'T the default domain
            if(domain != m_userDefault)
                u.setName(realName);
        }        

        // return user
        return u;
    }
    /**
     * getUser
     *
     * @param   Principal   principal of user
     * @return  UamsUser
     * @exception UamsException
     */
    public UamsUser getUser(Object sessionID, Principal principal) 
        throws UamsException
    {
        return getUser(null, principal.getName());
    }

    /**
     * setUser
     *
     * @param   user    user to set
     * @exception UamsException
     */
    public void setUser(Object sessionID, UamsUser user) 
        throws UamsException
    {
        String  userPN              = user.getName();
        boolean ticketInvolved      = m_ticketHelper.isTicket(m_secret, userPN);
        String  realPrincipalName   = ticketInvolved ?
            m_ticketHelper.getPrincipalName(m_secret, userPN) : userPN;
        String nm[] = splitName(realPrincipalName);
        // Routing and renaming follow addUser.
        int domain = getDomainId(nm[DOMAIN], m_userDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for user " + userPN + " does not exist");

        if(ticketInvolved && m_managers[domain].getFlags(ManagerEntry.TICKET_REQUIRED)
           || !ticketInvolved && domain == m_userDefault
          )
            // if with a ticket, the manager must accept tickets
            // or the domain coincides with the default, 
            // delegate with no changes
        {
            m_managers[domain].manager.setUser(null, user);
        }
        else if(ticketInvolved || domain != m_userDefault)

            // if ticketless & default domain, i.e., equal instances
            // or the ticket goes to the same instance we received,
            // simply leave the received object as is
        {
            // otherwise clone the user and set the name (w/out the domain part!)
            // to be hit the destination domain's name space
            m_managers[domain].manager.setUser(
                null,
                (UamsUser)cloneAndSetName(user, nm[NAME])
            );
        }
            
    }

    /**
     * getUsers
     *
     * @param   filter  filter string (e.g., "(&(ObjectClass=UamsUser)(Credentials=*junk*))")
     * @param   limit   how many to get
     * @return  Enumeration of UamsUsers
     * @exception UamsException
     */
    public UamsEnumeration getUsers (Object sessionID, String filter, long limit) 
        throws UamsException
    {
        // If the filter has the form "(uams_domain=aDomainNamen)"
        // and the entry exists, send the whole query there

        if(filter != null)
        {
            //
            // parse filter string to get the domain name
            //
            String domainName = null;   // where we store domain name

            // the access pattern is expressed as
            // (&(ObjectClass=TypeName)(domainModelName=domainModelValue))
            // domain  name is extracted to be used in shortcut
            // all other model-specific parameters are packed
            // into (&(ObjectClass=TypeName)(...))

            // first of all we want to get rid of all whitespaces
            // and all standalone form-feed tokens

            // closing parenthesis shows up no matter what
            int closeParen = filter.indexOf(')');
            // Example: "(&(uams_domain=hr)(ObjectClass=X))" has its first ')' at 17. The text
            // before it compacts to "(&(uams_domain=hr", offset 3 leaves "uams_domain=hr", giving
            // attr "uams_domain" and val "hr". A first ')' before index 6 leaves too little room
            // for the domain key, so such filters go to the default.
            if(closeParen >= 6)
            {
                // accept up to the 1st closing ")"
                String newFilt = filter.substring(0, closeParen);
                
                // Delimiters come back as tokens, so each "(" is kept. Single space, tab, CR,
                // LF and FF tokens are dropped, so "( uams_domain = hr" compacts to "(uams_domain=hr".
                StringTokenizer st = 
                    new StringTokenizer(newFilt, " \t\n\r\f(", true);

                // whip up new filter 
                StringBuffer newFilter = new StringBuffer();
                while(st.hasMoreElements())
                {
                    String elem = st.nextToken();
                    if(elem.equals(" ")
                    || elem.equals("\t")
                    || elem.equals("\n")
                    || elem.equals("\r")
                    || elem.equals("\f")
                    )
                        continue;
                    // concatenate everything else
                    newFilter.append(elem);
                }

                // now examine the new filter
                String nfs = newFilter.toString();

                //  the filter must start with "(" or "(&("
                int newOffset = 
                    nfs.startsWith("(") && nfs.length() > 3 ? 1 : -1;
                if(nfs.startsWith("(&(") && nfs.length() > 5)
                    newOffset = 3;

                if(newOffset > 0)
                {
                    // now potentially we can use the filter,
                    // extract model specific part
                    int first = -1;

                    String elem = nfs.substring(newOffset, nfs.length());

                    // we expect to see a=n form 
                    int equal   = elem.indexOf('=');
                    String attr = "";
                    String val  = "";
                    // Everything after the first '=' up to the first ')' is the value, so
                    // "uams_domain=a=b" names the domain "a=b".
                    if(equal > 0 && equal < elem.length())
                    {
                        attr = elem.substring(0, equal);
                        val  = elem.substring(equal+1, elem.length());
                    }

                    // check against the domain key
                    if(attr.equals(UAMS_DOMAIN_KEY))
                        domainName            = val;
                }
            }

            // if the domain has been determined, look up its id
            int dom = -1;
            if(domainName != null)
                dom = getDomainId(domainName, -1);

            if(dom >= 0)
            {
                // all checks passed, send it to the destination domais

                // parse things back to get sub-filter
                String newFilter = null;
                // The sub-filter is the text between the first and the last ')', which is
                // "(ObjectClass=X)" in the example above. With nothing after the domain term it
                // stays null.
                int lastCloseParen = filter.lastIndexOf(')');
                if(lastCloseParen > closeParen)
                    newFilter = filter.substring(closeParen+1, lastCloseParen);
                
                // The caller's sessionID is forwarded here, while most other delegated calls pass
                // null.
                return m_managers[dom].manager.getUsers(sessionID, newFilter, limit);
            }
        }

        // otherwise fall back to the default domain, if there is one

        if(m_userDefault != -1)
            return m_managers[m_userDefault].manager.getUsers(sessionID, filter, limit);

        // w/o a default domain the results should be "no results"
        return new UamsSerializableEnumeration(
            new Vector().elements()
            );
    }

    /**
     * addRole
     *
     * @param   Role    bootstrap role to add 
     * @exception UamsException
     */
    public void addRole(Object sessionID, UamsRole role) 
        throws UamsException
    {
        String name  =  role.getName();

        // Roles have no ticket handling. The name is split at its last '/', so "a/b/r" targets
        // domain "a/b" as role "r".
        String nm[] = splitName(name);
        int domain = getDomainId(nm[DOMAIN], m_roleDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for role " + name + " does not exist");

        if(domain == m_roleDefault)
            // if the domain coincides with the default, 
            // delegate with no changes
            m_managers[domain].manager.addRole(null, role);
        else
        {
            // through name decoration otherwise
            m_managers[domain].manager.addRole(
                null,
                (UamsRole)cloneAndSetName(role, nm[NAME])
            );
        }
    }

    /**
     * setRole
     *
     * @param   role    role to set
     * @exception UamsException
     */
    public void setRole(Object sessionID, UamsRole role) 
        throws UamsException
    {
        String name = role.getName();

        String nm[] = splitName(name);
        int domain = getDomainId(nm[DOMAIN], m_roleDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for role " + name + " does not exist");

        if(domain == m_roleDefault)
            // if the domain coincides with the default, 
            // delegate with no changes
            m_managers[domain].manager.setRole(null, role);
        else
        {
            // through name decoration otherwise
            m_managers[domain].manager.setRole(
                null,
                (UamsRole)cloneAndSetName(role, nm[NAME])
            );
        }
    }

    /**
     * removeRole
     *
     * @param   role principal to be done
     * @exception UamsException
     */
    public void removeRole(Object sessionID, Principal principal) 
        throws UamsException
    {
        removeRole(null, principal.getName());
    }

    /**
     * removeRole
     *
     * @param   rolename    name of role to do 
     * @exception UamsException
     */
    public void removeRole(Object sessionID, String rolename) 
        throws UamsException
    {

        String nm[] = splitName(rolename);
        int domain = getDomainId(nm[DOMAIN], m_roleDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for role " + rolename + " does not exist");

        // The default manager receives the name unchanged, since it carries no prefix then.
        if(domain == m_roleDefault)
            // if the domain coincides with the default, 
            // delegate with no changes
            m_managers[domain].manager.removeRole(null, rolename);
        else
        {
            // through name decoration otherwise
            m_managers[domain].manager.removeRole(
                null,
                nm[NAME]
            );
        }
    }

    /**
     * getRole
     *
     * @param   String  role name
     * @return  UamsRole
     * @exception UamsException
     */
    public UamsRole getRole(Object sessionID, String name) 
        throws UamsException
    {

        // check role name
        String nm[] = splitName(name);
        int domain = getDomainId(nm[DOMAIN], m_roleDefault);
        if(domain == -1)
            throw new UamsNotFoundException("MultiManagerImpl: Destination domain for role " + name + " does not exist");

        UamsRole r;

        // if the domain coincides with the default, 
        // delegate without cloning
        if(domain == m_roleDefault)
            r =  m_managers[domain].manager.getRole(null, name);
        else
        {
            // through name decoration and adjustment otherwise
            r = m_managers[domain].manager.getRole(null, nm[NAME]);
            // The role is given back its qualified name, the same form addRole received.
            r.setName(name);
        }
        return r;
    }

    /**
     * getRole
     *
     * @param   Principal   principal of role
     * @return  UamsRole
     * @exception UamsException
     */
    public UamsRole getRole(Object sessionID, Principal principal) 
        throws UamsException
    {
        return getRole(null, principal.getName());
    }

    /**
     * getRoles
     *
     * @param   filter  filter string
     * @param   limit   how many to get
     * @return  Enumerator of roles
     * @exception UamsException
     */
    public UamsEnumeration getRoles (Object sessionID, String filter, long limit) 
        throws UamsException
    {
        // If the filter has the form "(uams_domain=aDomainNamen)"
        // and the entry exists, send the whole query there

        if(filter != null)
        {
            //
            // parse filter string to get the domain name
            //
            String domainName = null;   // where we store domain name

            // the access pattern is expressed as
            // (&(ObjectClass=TypeName)(domainModelName=domainModelValue))
            // domain  name is extracted to be used in shortcut
            // all other model-specific parameters are packed
            // into (&(ObjectClass=TypeName)(...))

            // first of all we want to get rid of all whitespaces
            // and all standalone form-feed tokens

            // closing parenthesis shows up no matter what
            int closeParen = filter.indexOf(')');
            // Same parsing as getUsers. A domain term routes the query to that manager; otherwise
            // the role default receives the full filter.
            if(closeParen >= 6)
            {
                // accept up to the 1st closing ")"
                String newFilt = filter.substring(0, closeParen);
                
                StringTokenizer st = 
                    new StringTokenizer(newFilt, " \t\n\r\f(", true);

                // whip up new filter 
                StringBuffer newFilter = new StringBuffer();
                while(st.hasMoreElements())
                {
                    String elem = st.nextToken();
                    if(elem.equals(" ")
                    || elem.equals("\t")
                    || elem.equals("\n")
                    || elem.equals("\r")
                    || elem.equals("\f")
                    )
                        continue;
                    // concatenate everything else
                    newFilter.append(elem);
                }

                // now examine the new filter
                String nfs = newFilter.toString();

                //  the filter must start with "(" or "(&("
                int newOffset = 
                    nfs.startsWith("(") && nfs.length() > 3 ? 1 : -1;
                if(nfs.startsWith("(&(") && nfs.length() > 5)
                    newOffset = 3;

                if(newOffset > 0)
                {
                    // now potentially we can use the filter,
                    // extract model specific part
                    int first = -1;

                    String elem = nfs.substring(newOffset, nfs.length());

                    // we expect to see a=n form 
                    int equal   = elem.indexOf('=');
                    String attr = "";
                    String val  = "";
                    if(equal > 0 && equal < elem.length())
                    {
                        attr = elem.substring(0, equal);
                        val  = elem.substring(equal+1, elem.length());
                    }

                    // check against the domain key
                    if(attr.equals(UAMS_DOMAIN_KEY))
                        domainName            = val;
                }
            }

            // if the domain has been determined, look up its id
            int dom = -1;
            if(domainName != null)
                dom = getDomainId(domainName, -1);

            if(dom >= 0)
            {
                // all checks passed, send it to the destination domais

                // parse things back to get sub-filter
                String newFilter = null;
                int lastCloseParen = filter.lastIndexOf(')');
                if(lastCloseParen > closeParen)
                    newFilter = filter.substring(closeParen+1, lastCloseParen);
                
                return m_managers[dom].manager.getRoles(sessionID, newFilter, limit);
            }
        }

        // otherwise fall back to the default domain, if there is one

        if(m_roleDefault != -1)
            return m_managers[m_roleDefault].manager.getRoles(sessionID, filter, limit);

        // w/o a default domain the results should be "no results"
        return new UamsSerializableEnumeration(
            new Vector().elements()
            );
    }

    /**
     * Looks up the domain's id.  Returns the
     * default id if the name is null, (-1) if
     * the domain is not recognized
     *
     * @param domainName domain name
     *
     * @return domain id or (-1) if domain's unknown, 
     */
    private final int getDomainId(String domainName, int vDefault)
        throws UamsException
    {
        // splitName gives null for an unprefixed name, so such names map to the default, which may
        // itself be -1.
        if(domainName == null)
            return vDefault;

        int domain = -1;
        for(int i = 0; i < m_managers.length; i++)
        {
            if(domainName.equals(m_managers[i].name))
            {
                // when the domain coincides with default,
                // we want to pretend that domain does not exist
                // to avoid light up in downstream calls
                domain = (vDefault != i ) ? i : -1;
                break;
            }
        }
        return domain;
    }

    /**
     * Clones an object and sets its new name 
     *
     * @param object    original object
     * @param newname   new component name
     * @return cloned object
     */
    private final UamsObject cloneAndSetName(UamsObject ro, String newname)
        throws UamsOperationException
    {
        UamsObject clonedO;

        // clone the object
        try
        {
            // Renaming the clone, not the argument, leaves the caller's object with its
            // domain-qualified name. A class without clone support fails with
            // UamsOperationException.
            clonedO = (UamsObject)ro.clone();
        }
        catch(CloneNotSupportedException cne)
        {
            throw new UamsOperationException("Object does not support clone");
        }

        // ...and get rid if the name prefix
        clonedO.setName(newname);

        return clonedO;
    }

    /**
     * Splits up a string into domain name/object name pair
     *
     * @param  nm the string to split up
     *
     * @return pair of strings, [0] is domain name (or null if just a name)
     *                          [1] is object name
     */
    private final String[] splitName(String nm)
    {
        String[] nmPart = new String[2];
        // split at the last '/'
        int i = nm.lastIndexOf('/');
        // "a/b/c" gives domain "a/b" and name "c". "/c" gives an empty domain, which resolves only
        // if an entry has that empty name.
        if(i != -1)
        {
            nmPart[DOMAIN] = nm.substring(0, i);
            nmPart[NAME]   = nm.substring(i+1);
        }
        else
        {
            // there's not domain part
            nmPart[DOMAIN] = null;
            nmPart[NAME]   = nm;
        }

        return nmPart;
    }
}
