/*
 * Holds an editable snapshot of one user's account data for the storage layer: get copies a
 * UamsUser's name, credential expiry, properties, flags, dates, roles and working hours into the
 * fields, callers change them through the setters, and set writes them back onto a user. Many
 * fields carry a value that makes set leave the user's data alone, so set only changes what was
 * loaded or assigned: -1 for status and expiration, 0 for operator ID and effective date, null for
 * strings, roles and working hours, false for the one-shot requests. verify checks the fields
 * before they are written, and clone copies the collections so two views can be edited apart.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uams.storage.UamsObjectView;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;
import mellano.uamsimpl.shared.utils.timechk.TimePeriod;

import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

public class ACMUserView implements UamsObjectView {

    static final long serialVersionUID = 884259094144797492L;

    /**
     * Used as the label for the user ID in toString output.
     */
    public static final String USER_ID = "uid";

    /**
     * Used as the label for the effective date in toString output.
     */
    public static final String EFFECTIVE_DATE = "EffectiveDate";

    private String userID = null;

    /**
     * Written by set only when nonzero, and verify rejects negative values.
     */
    private int operatorID = 0;

    private String fullName = null;

    /**
     * Flag word copied from the user; -1 keeps set from replacing the user's flags.
     */
    private long status = -1;

    /**
     * One-shot request raised by unlockUser; set then resets the bad-login count to 0.
     */
    private boolean unlock = false;

    /**
     * Replacement credential built by setPassword; null leaves the user's credential as it is.
     */
    private UamsCredential cred = null;

    /**
     * Expiry of the current credential, or 0 when the loaded credential is not expirable.
     */
    private long credExpiration = 0;

    /**
     * Raised by resetPassword; set then adds an extra flag bit on the user.
     */
    private boolean resetPassword = false;

    private String workposition = null;

    /**
     * 0 makes set skip the effective date; get replaces the initial -1 with the user's own value.
     */
    private long effectiveDate = -1;

    /**
     * -1 makes set leave the expiration unchanged and verify skip it. verify treats 0 as no
     * expiration.
     */
    private long expirationDate = -1;

    /**
     * get loads -1 when the user has no MaxSessions property; set removes the property for -1 and
     * writes it for any other value.
     */
    private int maxSessions = 1;

    /**
     * Environment-to-role pairs parsed from roles of the form env&role; null when none were found.
     */
    private Hashtable envRoleMap = null;

    /**
     * Every role name of the user as read; unless it is null, set replaces all of the user's roles
     * with this set.
     */
    private HashSet envRoleSet = null;

    /**
     * Null leaves the user's working hours unchanged in set, while an empty array removes them.
     */
    private TimePeriod[] workingHours = null;

    private boolean batchUser = false;

    private long lastLoginDate = -1;

    /**
     * Raised by setClearActiveFlag; set then clears the user's ACCOUNT_ACTIVE flag after the other
     * flag changes.
     */
    private boolean clearActiveFlag = false;

    private boolean activeFlag = false;

    /**
     * Same flag word as status, read back through getUserFlags; set never writes it.
     */
    private long userStatus = 0;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getOperatorID() {
        return operatorID;
    }

    public void setOperatorID(int operatorID) {
    }

    /**
     * Falls back to the user ID and keeps it, so a view with no full name passes verify's
     * full-name check once this has been called.
     */
    public String getFullName() {
        if (fullName == null)
            fullName = userID;
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public long getStatus() {
        return status;
    }

    public boolean getActiveFlag() {
        return activeFlag;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public void unlockUser() {
        unlock = true;
    }

    public void setPassword(String password) {
        cred = new UamsPasswordCredential(password);
        // The expiration is read from the credential built from the password alone.
        credExpiration = ((UamsPasswordCredential) cred).getExpiration();
    }

    public void setPassword(String password, long expiration) {
        cred = new UamsPasswordCredential(password, expiration);
        credExpiration = expiration;
    }

    public void resetPassword() {
        resetPassword = true;
    }

    public long getCredentialsExpiration() {
        return credExpiration;
    }

    public String getWorkposition() {
        return workposition;
    }

    public void setWorkposition(String workposition) {
        this.workposition = workposition;
    }

    public long getEffectiveDate() {
        // An effective date of 0 is reported as a fixed negative value instead of 0.
        if (effectiveDate == 0)
            return -7200000L;

        return effectiveDate;
    }

    public void setEffectiveDate(long effectiveDate)
            throws UamsIllegalArgumentException {
        this.effectiveDate = effectiveDate;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getMaxSessions() {
        return maxSessions;
    }

    public void setMaxSessions(int maxSessions) {
        this.maxSessions = maxSessions;
    }

    public Hashtable getEnvRoleMap() {
        return envRoleMap;
    }

    public HashSet getEnvRoleSet() {
        return envRoleSet;
    }

    public void setEnvRoleMap(Hashtable envRoleMap) {
        this.envRoleMap = envRoleMap;
    }

    public void setEnvRoleSet(HashSet envRoleSet) {
        this.envRoleSet = envRoleSet;
    }

    public TimePeriod[] getWorkingHours() {
        return workingHours;
    }

    public void setWorkingHours(TimePeriod[] wh) {
        // Null is stored as an empty array, which set turns into removal of the WorkingHours
        // property rather than leaving it unchanged.
        if (wh != null)
            workingHours = wh;
        else
            workingHours = new TimePeriod[0];
    }

    public boolean getBatchUser() {
        return batchUser;
    }

    public void setBatchUser(boolean batchUser) {
        this.batchUser = batchUser;
    }

    public long getLastLoginDate() {
        return lastLoginDate;
    }

    public void setClearActiveFlag() {
        clearActiveFlag = true;
    }

    /**
     * Returns the flag word captured by get, not the editable status.
     */
    public long getUserFlags() {
        return userStatus;
    }

    /**
     * Verify that the data is valid.
     * 
     * @exception UamsVerificationException
     *                Thrown If an invalid data has been found.
     */
    public void verify() throws UamsVerificationException {

        // check the name
        if ((userID == null) || (userID.trim().equals(""))) {
            // Each failed check is logged to the user-storage debug log before it is thrown.
            UamsVerificationException e = new UamsVerificationException(800003);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
            throw e;
        }
        // Checks run in order and stop at the first failure; by this point the user ID is known to
        // be non-blank, so it can go into the message.
        if ((fullName == null) || (fullName.trim().equals(""))) {
            UamsVerificationException e = new UamsVerificationException(800006,
                    new String[] { userID });

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
            throw e;

        }
        if (operatorID < 0) {
            UamsVerificationException e = new UamsVerificationException(800007,
                    new String[] { userID });

            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
            throw e;
        }

        // An expiration of 0, or the -1 "unchanged" marker, is exempt. Otherwise the effective date
        // must be strictly earlier; for example, effective 1000 with expiration 1000 fails.
        if (expirationDate != 0 && expirationDate != -1 && effectiveDate >= expirationDate) {
            UamsVerificationException e = new UamsVerificationException(800008);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e);
            throw e;
        }

    }

    /**
     * Set user's name
     * 
     * @param name
     */
    public void setName(String name) {
        setUserID(name);
    }

    /**
     * Get the user's name
     * 
     * @return The name
     */
    public String getName() {
        return getUserID();
    }

    /**
     * not used
     */
    public UamsObjectSpec getSpec() throws UamsException {
        return null;
    }

    /**
     * Gets the persistent data for the UAMSOject.
     * 
     * @param obj
     *            The UAMSOject data from which a view must be generated.
     * @return The view.
     * @exception UamsException
     *                Operation failed or cannot be supported with thie view.
     */
    public UamsObject get(UamsObject obj) throws UamsIllegalArgumentException,
            UamsException {
        // Any exception that is not a UamsException, such as a ClassCastException when obj is not
        // a UamsUser or a property has another type, is wrapped and logged as a
        // UamsOperationException; UamsExceptions pass through unchanged.
        try {
            // Clears a pending unlock request, so a set after this read does not reset the
            // bad-login count unless unlockUser is called again.
            unlock = false;
            UamsUser user = (UamsUser) obj;
            userID = user.getName();
            UamsCredential ucred = user.getCredentials();

            credExpiration = ((ucred instanceof UamsExpirableCredential) ? ((UamsExpirableCredential) ucred)
                    .getExpiration()
                    : 0);

            Integer i = (Integer) user.getProperty("OperatorID");
            // A missing OperatorID reads as 0, which set treats as leave unchanged.
            operatorID = (i != null ? i.intValue() : 0);
            fullName = (String) user.getProperty("FullName");

            Boolean b = (Boolean) user
                    .getProperty("USER_BATCH_IND");
            // A missing batch indicator reads as false.
            batchUser = (b != null ? b.booleanValue() : false);

            // status and userStatus both take the same flag word, so set writes the user's current
            // flags back unchanged unless status was edited.
            status = user.flagsToLong();
            activeFlag = user.getFlags(UamsUser.ACCOUNT_ACTIVE);

            userStatus = user.flagsToLong();

            workposition = (String) user
                    .getProperty("Workposition");
            effectiveDate = user.getEffectiveDate();
            expirationDate = user.getExpiration();
            lastLoginDate = user.getLoginDate(true);

            i = (Integer) user.getProperty("MaxSessions");
            // A missing MaxSessions becomes -1, which makes a later set remove the property again
            // instead of writing the field's initial 1.
            maxSessions = (i != null ? i.intValue() : -1);
            Enumeration enumex = null;

            // Fresh collections replace any left from an earlier get.
            envRoleMap = new Hashtable();

            envRoleSet = new HashSet();

            enumex = user.getRoles();

            while (enumex.hasMoreElements()) {
                String r = (String) enumex.nextElement();
                envRoleSet.add(r);

                // roles of the form "env&role"
                int x = r.indexOf('&');

                // Splits only when the ampersand is neither first nor last, at its first position:
                // "crm&admin" maps "crm" to "admin", "a&b&c" maps "a" to "b&c", and "&admin" or
                // "crm&" stays only in the role set. A later role with the same environment
                // replaces the earlier entry.
                if ((x > 0) && (x < (r.length() - 1))) {
                    String env = r.substring(0, x);
                    String role = r.substring(x + 1);
                    envRoleMap.put(env, role);
                }
            }

            // Empty collections become null, so a user with no roles yields a null set and a later
            // set leaves the user's roles untouched.
            if (envRoleMap.isEmpty())
                envRoleMap = null;
            if (envRoleSet.isEmpty())
                envRoleSet = null;

            String wh = (String) user
                    .getProperty("WorkingHours");
            if (wh != null) {
                // Each semicolon-separated token becomes one TimePeriod, so "t1;t2" yields a
                // two-element array.
                StringTokenizer whst = new StringTokenizer(wh, ";");
                workingHours = new TimePeriod[whst.countTokens()];
                int timesIdx = 0;
                while (whst.hasMoreTokens())
                    workingHours[timesIdx++] = new TimePeriod(whst.nextToken());
            } else {
                workingHours = new TimePeriod[0];
            }
        } catch (UamsException e) {
            throw e;
        } catch (Exception e) {
            UamsOperationException e2 = new UamsOperationException(800010, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e2);
            throw e2;
        }

        // Returns this view, now filled with the user's data.
        return this;
    }

    /**
     * Sets the persistent data for a UAMSObject according to the view.
     * 
     * @param obj
     *            The UAMSObject on which the view should be applied.
     * @exception UamsException
     *                Operation failed or cannot be supported with this view.
     */
    public UamsObject set(UamsObject obj) throws UamsIllegalArgumentException,
            UamsException {
        // Every failure here, UamsExceptions included, is wrapped in a UamsOperationException and
        // logged.
        try {
            UamsUser user = (UamsUser) obj;
            if (userID != null) {
                user.setName(userID);
            }

            if (operatorID != 0) {
                user.setProperty("OperatorID", new Integer(
                        operatorID));
            }

            if (fullName != null) {
                user.setProperty("FullName", fullName);
            }

            // Only true is written, so false leaves any stored indicator as it is.
            if (batchUser) {
                user.setProperty("USER_BATCH_IND", new Boolean(
                        batchUser));
            }

            if (unlock) {
                user.setBadLoginCount(0);
            }

            if (status != -1) {
                // Clearing every bit before setting status makes the user's flags exactly equal to
                // status.
                user.clearFlags(-1L);
                user.setFlags(status);
                user.getUpdatedFlags(0L);
            }

            // Runs after the status block, so this bit is added on top of the replaced flags.
            if (resetPassword) {
                user.setFlags(2048L);
            }

            if (cred != null) {
                user.setCredentials(cred);
            }

            if (workposition != null) {
                user.setProperty("Workposition", workposition);
            }

            // 0 means unset here; a loaded value is written back as it stands.
            if (effectiveDate != 0) {
                user.setEffectiveDate(effectiveDate);
            }

            if (expirationDate != -1) {
                user.setExpiration(expirationDate);
            }

            // Runs after the status copy, so the active flag ends up cleared even if status had it
            // set.
            if (clearActiveFlag) {
                user.clearFlags(UamsUser.ACCOUNT_ACTIVE);
            }

            if (maxSessions != -1) {
                user.setProperty("MaxSessions", new Integer(
                        maxSessions));
            } else {
                // For -1 the MaxSessions property is removed if present and the properties are
                // stored back on the user.
                UamsProperties props = user.getProperties();
                if (props != null) {
                    if (props.get("MaxSessions") != null)
                        props.remove("MaxSessions");
                }
                user.setProperties(props);
            }

            if (envRoleSet != null) {
                // Current roles are collected first and removed afterwards, so no role is removed
                // while the user's role enumeration is still being walked; the set then becomes
                // the user's full role list.
                Enumeration roles = user.getRoles();
                Vector savedRoles = new Vector();
                while (roles.hasMoreElements())
                    savedRoles.add(roles.nextElement());

                for (Iterator i = savedRoles.iterator(); i.hasNext();) {
                    user.removeRole((String) i.next());
                }

                for (Iterator i = envRoleSet.iterator(); i.hasNext();) {
                    user.addRole((String) i.next());
                }
            }
            if (workingHours != null) {
                // An empty array removes the property; null skips this whole block.
                if (workingHours.length == 0) {
                    user.getProperties().remove("WorkingHours");
                } else {
                    // Periods are joined with semicolons in the form get parses, so two periods
                    // give "p1;p2".
                    StringBuffer whstr = new StringBuffer();
                    int l = workingHours.length;

                    boolean firstp = true;
                    for (int i = 0; i < l; i++) {
                        if (firstp)
                            firstp = false;
                        else
                            whstr.append(";");

                        whstr.append(workingHours[i].encodeToString());
                    }

                    user.setProperty("WorkingHours", whstr
                            .toString());
                }
            }
        } catch (Exception e) {
            UamsOperationException e2 = new UamsOperationException(1000010, e);
            DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_USER_STORAGE, e2);
            throw e2;
        }

        // Returns the same user object that was passed in, now updated.
        return (obj);
    }

    /**
     * toString
     * 
     * @return String
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        String id = "User";
        buf.append(id).append("{").append(USER_ID).append("=").append(userID)
                .append(",").append("OperatorID").append("=")
                .append(operatorID).append(",").append(
                        "FullName").append("=")
                .append(fullName).append(",").append(
                        "Workposition").append("=").append(
                        workposition).append(",").append(
                        EFFECTIVE_DATE).append("=").append(
                        new Date(effectiveDate)).append(",").append(
                        "ExpirationDate").append("=").append(
                        new Date(expirationDate)).append(",").append(
                        "MaxSessions").append("=").append(
                        maxSessions).append(",").append(
                        "USER_BATCH_IND").append("=").append(
                        batchUser).append(",").append(
                        "WorkingHours").append("=").append("[");
        // A null working-hours array prints as empty brackets.
        int l = (workingHours == null ? 0 : workingHours.length);
        for (int i = 0; i < l; i++) {
            if (i != 0)
                buf.append(";");

            buf.append(workingHours[i]);
        }
        buf.append("]").append(",");

        buf.append("EnvRoleSet").append("=")
                .append(envRoleSet).append(",");
        buf.append("EnvRoleMap").append("=")
                .append(envRoleMap).append("}");
        return buf.toString();
    }

    /**
     * clone
     * 
     * @return Object
     */
    public Object clone() throws CloneNotSupportedException {
        // The array and the role collections are copied, but the TimePeriod elements and cred are
        // shared with the clone.
        ACMUserView ret = (ACMUserView) super.clone();
        if (workingHours != null)
            ret.workingHours = workingHours.clone();
        ret.envRoleMap = envRoleMap == null ? null : (Hashtable) envRoleMap.clone();
        ret.envRoleSet = envRoleSet == null ? null : (HashSet) envRoleSet.clone();
        return ret;
    }

}
