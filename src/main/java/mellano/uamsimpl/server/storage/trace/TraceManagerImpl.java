/*
 * Wraps another UamsManager, chosen by a system property, and forwards user, role and session
 * calls to it through the superclass, printing trace lines to standard error around those calls.
 * The constructor installs the delegate first, then reads the print switches and the
 * comma-separated name filters into sets, and finally obtains a ticket helper. Lookups, adds,
 * updates and removals print the affected object or an expected failure, but only when the filter
 * allows the name. Unexpected failures are always printed with a stack trace. UamsExceptions are
 * rethrown unchanged, and any other exception becomes a UamsOperationException built from its
 * toString.
 */
package mellano.uamsimpl.server.storage.trace;

import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsManager;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsRole;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.auth.UamsAuthentication;
import mellano.uams.auth.UamsTicketHelper;
import mellano.uamsimpl.server.storage.DelegationManagerImpl;

import java.security.Principal;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * setManager, called from the constructor, supplies the delegate that every super call here
 * forwards to, so a failed constructor leaves no usable instance.
 */
public class TraceManagerImpl extends DelegationManagerImpl implements UamsManager {
    public static final String PN_UAMS_MANAGER_CLASS = "trace.storage.class";
    /**
     * Used when trace.storage.class is not set, so by default tracing wraps the relational storage
     * manager.
     */
    protected static String DEFAULT_UAMS_MANAGER_CLASS = "mellano.uamsimpl.server.storage.rdbms.RdbmsManagerImpl";

    public static final String PN_USER_PRINT_MODE = "trace.storage.user.print";
    protected static boolean DEFAULT_USER_PRINT_MODE = true;

    public static final String PN_ROLE_PRINT_MODE = "trace.storage.role.print";
    protected static boolean DEFAULT_ROLE_PRINT_MODE = true;

    public static final String PN_USER_PRINT_FILTER = "trace.storage.filter.users";
    /**
     * An empty filter yields an empty set, so in positive view no filtered line is printed and in
     * negative view every name is printed.
     */
    protected static String DEFAULT_USER_PRINT_FILTER = "";

    public static final String PN_ROLE_PRINT_FILTER = "trace.storage.filter.roles";
    protected static String DEFAULT_ROLE_PRINT_FILTER = "";

    public static final String PN_NEG_POS_VIEW = "trace.storage.view.print";
    /**
     * False selects the negative view, so with the default empty filters every user and role name
     * passes the filter.
     */
    protected static boolean DEFAULT_NEG_POS_VIEW = false;

    public static final String STORAGE_FAIL_MSG = "Couldn't create storage manager";
    public static final String OPEN_SESSION_FAIL_MSG = "Failed open uams session";
    public static final String CLOSE_SESSION_FAIL_MSG = "Failed close uams session";
    public static final String CALL_FAIL_MSG = "Call failed";
    public static final String USER_NOT_FOUND_MSG = "User not found";
    public static final String ROLE_NOT_FOUND_MSG = "Role not found";
    public static final String DUPLICATE_USER_MSG = "Duplicate user";
    public static final String DUPLICATE_ROLE_MSG = "Duplicate role";
    public static final String VERIFY_USER_FAIL_MSG = "Failed verify user";
    public static final String VERIFY_ROLE_FAIL_MSG = "Failed verify role";

    /**
     * StringTokenizer treats each character of this string as a separator and drops empty tokens,
     * but it does not trim spaces, so "a, b" yields "a" and " b".
     */
    public static String FILTER_DELIMITER = ",";

    /**
     * Static and shared by all instances; it is passed unchanged to the ticket helper factory and
     * to each ticket check and decode in getUser.
     */
    protected static Object m_secret = null;

    protected boolean m_printUser = true;
    protected boolean m_printRole = true;
    /**
     * The initializer value is always overwritten in the constructor from
     * trace.storage.view.print.
     */
    protected boolean m_printView = true; // true - positive view, false negative view
    /**
     * Holds raw filter names as Strings, matched exactly and case-sensitively by printObject and
     * printException.
     */
    protected Set m_usersSet = new HashSet();
    protected Set m_rolesSet = new HashSet();
    /**
     * Assigned last in the constructor; getUser dereferences it on every call.
     */
    protected UamsTicketHelper thlp = null;

    /**
     * Builds the delegate before reading any trace settings, so a bad class name aborts
     * construction with the message printed to standard output and thrown as
     * UamsOperationException.
     */
    public TraceManagerImpl() throws UamsException {
        String className = null;
        try {
            className = UamsSystem.getProperty(PN_UAMS_MANAGER_CLASS, DEFAULT_UAMS_MANAGER_CLASS);
            // The class needs an accessible no-argument constructor; a missing class, an
            // instantiation error, or a ClassCastException from the cast below all land in the
            // catch.
            Object obj = Class.forName(className).newInstance();
            setManager((UamsManager) obj);
        } catch (Exception ex) {
            String msg = UamsException.getNestedMessage(STORAGE_FAIL_MSG + " " + className, ex);
            System.out.println(msg);
            throw new UamsOperationException(msg);
        }

        m_printUser = UamsSystem.getPropertyBoolean(PN_USER_PRINT_MODE, DEFAULT_USER_PRINT_MODE);
        m_printRole = UamsSystem.getPropertyBoolean(PN_ROLE_PRINT_MODE, DEFAULT_ROLE_PRINT_MODE);

        m_printView = UamsSystem.getPropertyBoolean(PN_NEG_POS_VIEW, DEFAULT_NEG_POS_VIEW);

        String filter = UamsSystem.getProperty(PN_USER_PRINT_FILTER, DEFAULT_USER_PRINT_FILTER);
        // For example "alice,,bob" adds "alice" and "bob"; the empty token between the commas is
        // skipped.
        StringTokenizer strToken = new StringTokenizer(filter, FILTER_DELIMITER);
        while (strToken.hasMoreElements()) {
            m_usersSet.add(strToken.nextToken());
        }

        filter = UamsSystem.getProperty(PN_ROLE_PRINT_FILTER, DEFAULT_ROLE_PRINT_FILTER);
        StringTokenizer strToken2 = new StringTokenizer(filter, FILTER_DELIMITER);
        while (strToken2.hasMoreElements()) {
            m_rolesSet.add(strToken2.nextToken());
        }

        thlp = UamsAuthentication.getTicketHelper(m_secret);
    }

    /**
     * Adds no per-user printing; a UamsException is printed with its stack and rethrown as is,
     * while any other exception is printed and replaced by a UamsOperationException that carries
     * only its text.
     */
    @Override
    public Object openUamsSession(Principal user) throws UamsException {
        TRACE("openUamsSession", "");

        Object result = null;
        try {
            result = super.openUamsSession(user);
        } catch (UamsException ue) {
            printExpStack(OPEN_SESSION_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }

        return result;
    }

    @Override
    public void closeUamsSession(Object session) throws UamsException {
        TRACE("closeUamsSession", "");

        try {
            super.closeUamsSession(session);
        } catch (UamsException ue) {
            printExpStack(CLOSE_SESSION_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    /**
     * When userID is a ticket, its principal name is used for tracing and filter matching, but the
     * original userID, ticket or not, is what is passed to the delegate.
     */
    @Override
    public UamsUser getUser(Object session, String userID) throws UamsException {
        // convert ticket string to a user name.
        String name = null;
        if (thlp.isTicket(m_secret, userID)) {
            name = thlp.getPrincipalName(m_secret, userID);
        } else {
            name = userID;
        }

        TRACE("getUser", name);

        UamsUser uamsUser = null;
        try {
            uamsUser = super.getUser(session, userID);

            // The true flag selects the user print switch and the users filter set, checked
            // against the decoded name.
            printObject(true, "getUser", name, uamsUser);

            return uamsUser;
        } catch (UamsNotFoundException une) {
            // A not-found result counts as expected: it prints one filtered line with no stack
            // trace, while other failures below always print a full stack trace.
            printException(true, name, USER_NOT_FOUND_MSG);

            throw une;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public UamsRole getRole(Object session, String roleID) throws UamsException {
        // Roles have no ticket form here, so roleID is used directly both for filtering and for
        // the delegate call.
        TRACE("getRole", roleID);

        UamsRole uamsRole = null;
        try {
            uamsRole = super.getRole(session, roleID);

            printObject(false, "getRole", roleID, uamsRole);

            return uamsRole;
        } catch (UamsNotFoundException une) {
            printException(false, roleID, ROLE_NOT_FOUND_MSG);

            throw une;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public void addUser(Object session, UamsUser user) throws UamsException {
        // TRACE receives the whole user object, and user.getName() runs before the try, so a null
        // user fails outside the wrapping catch blocks.
        TRACE("addUser", user);

        String name = user.getName();
        try {
            super.addUser(session, user);

            printObject(true, "addUser", name, user);
        } catch (UamsDuplicationException ude) {
            printException(true, name, DUPLICATE_USER_MSG);

            throw ude;
        } catch (UamsVerificationException uve) {
            // Verification failures print the filtered one-line message and then an unconditional
            // stack trace, so a filtered-out name still produces the trace output.
            printException(true, name, VERIFY_USER_FAIL_MSG);
            uve.printStackTrace();

            throw uve;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public void addRole(Object session, UamsRole role) throws UamsException {
        // Mirrors addUser but uses the role switch and the roles filter set, because false is
        // passed to the print helpers.
        TRACE("addRole", role);

        String name = role.getName();
        try {
            super.addRole(session, role);

            printObject(false, "addRole", name, role);
        } catch (UamsDuplicationException ude) {
            printException(false, name, DUPLICATE_ROLE_MSG);

            throw ude;
        } catch (UamsVerificationException uve) {
            printException(false, name, VERIFY_ROLE_FAIL_MSG);
            uve.printStackTrace();

            throw uve;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    /**
     * Returns the delegate's enumeration untouched; no entries are printed, so the filters have no
     * effect here.
     */
    @Override
    public UamsEnumeration getUsers(Object session, String query, long page) throws UamsException {
        TRACE("getUsers", "");

        UamsEnumeration uuue = null;
        try {
            uuue = super.getUsers(session, query, page);

            return uuue;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public UamsEnumeration getRoles(Object session, String query, long page) throws UamsException {
        try {
            // Unlike getUsers, TRACE runs inside the try here, so an exception thrown by a TRACE
            // override is printed and, if not a UamsException, wrapped.
            TRACE("getRoles", "");

            UamsEnumeration uuue = super.getRoles(session, query, page);

            return uuue;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public void removeUser(Object session, String name) throws UamsException {
        try {
            TRACE("removeUser", name);
            super.removeUser(session, name);

            // The name itself is passed as the printed object, so the output body is just the
            // removed name.
            printObject(true, "removeUser", name, name);
        } catch (UamsNotFoundException une) {
            printException(true, name, USER_NOT_FOUND_MSG);

            throw une;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public void removeRole(Object session, String name) throws UamsException {
        try {
            TRACE("removeRole", name);
            super.removeRole(session, name);

            printObject(false, "removeRole", name, name);
        } catch (UamsNotFoundException une) {
            printException(false, name, ROLE_NOT_FOUND_MSG);

            throw une;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public void setUser(Object session, UamsUser user) throws UamsException {
        // Only a successful update prints the full user; a not-found result prints the filtered
        // message, and a verification failure also prints its stack trace.
        TRACE("setUser", user);

        String name = user.getName();

        try {
            super.setUser(session, user);

            printObject(true, "setUser", name, user);
        } catch (UamsNotFoundException une) {
            printException(true, name, USER_NOT_FOUND_MSG);

            throw une;
        } catch (UamsVerificationException uve) {
            printException(true, name, VERIFY_USER_FAIL_MSG);
            uve.printStackTrace();

            throw uve;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    @Override
    public void setRole(Object session, UamsRole role) throws UamsException {
        TRACE("setRole", role);

        String name = role.getName();
        try {
            super.setRole(session, role);

            printObject(false, "setRole", name, role);
        } catch (UamsNotFoundException une) {
            printException(false, name, ROLE_NOT_FOUND_MSG);

            throw une;
        } catch (UamsVerificationException uve) {
            printException(false, name, VERIFY_ROLE_FAIL_MSG);
            uve.printStackTrace();

            throw uve;
        } catch (UamsException ue) {
            printExpStack(CALL_FAIL_MSG, ue);
            throw ue;
        } catch (Exception ex) {
            printExpStack(CALL_FAIL_MSG, ex);
            throw new UamsOperationException(ex.toString());
        }
    }

    /**
     * Prints only when the switch for the kind is on and the name passes the filter. Example: in
     * negative view with users set {"admin"}, setUser for "bob" prints "setUser : " plus the
     * user's toString, and for "admin" it prints nothing.
     */
    protected void printObject(boolean user, String action, String name, Object uo) {
        if (user) {
            if (m_printUser) {
                if (m_printView) {
                    if (m_usersSet.contains(name)) {
                        print(action + " : \n" + uo);
                    }
                } else {
                    if (!m_usersSet.contains(name)) {
                        print(action + " : \n" + uo);
                    }
                }
            }
        } else {
            if (m_printRole) {
                if (m_printView) {
                    if (m_rolesSet.contains(name)) {
                        print(action + " : \n" + uo);
                    }
                } else {
                    if (!m_rolesSet.contains(name)) {
                        print(action + " : \n" + uo);
                    }
                }
            }
        }
    }

    /**
     * Ignores m_printUser and m_printRole; only the view flag and the filter set decide, so a
     * failure line can appear while success printing for that kind is switched off.
     */
    protected void printException(boolean user, String name, String msg) {
        if (user) {
            if (m_printView) {
                if (m_usersSet.contains(name)) {
                    print(msg + " : " + name);
                }
            } else {
                if (!m_usersSet.contains(name)) {
                    print(msg + " : " + name);
                }
            }
        } else {
            if (m_printView) {
                if (m_rolesSet.contains(name)) {
                    print(msg + " : " + name);
                }
            } else {
                if (!m_rolesSet.contains(name)) {
                    print(msg + " : " + name);
                }
            }
        }
    }

    /**
     * Not filtered by any switch or set; it always writes the message line and the stack trace to
     * standard error.
     */
    protected void printExpStack(String msg, Exception ex) {
        print(msg + " : " + ex);
        ex.printStackTrace();
    }

    /**
     * Prefixes every trace line so its output can be told apart from other standard error text.
     */
    protected void print(String msg) {
        System.err.println(">>>TraceManagerImpl: " + msg);
    }

    /* trace hook; does nothing by default */
    protected void TRACE(String method, Object args) {
    }
}
