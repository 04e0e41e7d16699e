package mellano.uamsimpl.shared.login.step;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;
import mellano.uamsimpl.shared.login.LoginContext;
import mellano.uamsimpl.shared.utils.text.ObjectToStringHelper;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Use this implementation for the step login.
 */
public class StepLoginContext extends LoginContext {
    /**
     * The serial version UID.
     */
    static final long serialVersionUID = 9129534036327023673L;


    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * *                                                   * *
    // * *                 Public Constants                  * *
    // * *                                                   * *
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Shared map: Login user.
     */
    public static final String KEY_LOGIN_USER = "login.user";

    /**
     * Shared map: Login userid.
     */
    public static final String KEY_LOGIN_USERID = "login.userid";

    /**
     * Shared map: Login target.
     */
    public static final String KEY_TARGET = "login.target";

    /**
     * Shared map: Login properties.
     */
    public static final String KEY_LOGIN_PROPS = "login.props";

    /**
     * Shared map: Login user name.
     */
    public static final String KEY_LOGIN_USERNAME = "login.username";

    /**
     * Shared map: Environment role array.
     */
    public static final String KEY_ENV_ROLE_ARR = "login.envrole.arr";

    /**
     * Shared map: Chosen environment.
     */
    public static final String KEY_CHOSEN_ENV = "sum.login.env";

    /**
     * Shared map: Login client host attribute.
     */
    public static final String KEY_CLIENT_HOST = "login.client.host";

    /**
     * Shared map: Login access host attribute.
     */
    public static final String KEY_ACCESS_HOST = "login.access.host";

    /**
     * Shared map: Login session id.
     */
    public static final String KEY_SESSION_ID = "login.session.id";

    /**
     * Shared map: Login user status.
     */
    public static final String KEY_USER_STATUS = "login.user.status";

    /**
     * Shared map: Increment bad login counter.
     */
    public static final String KEY_INCREMENT_BAD_LOGIN_COUNTER = "login.wrong.password.value";

    /**
     * Shared map: Authenticate using impersonation.
     */
    public static final String KEY_IMPERSONATION = "auth.impersonation";

    /**
     * Shared map: Login SP name.
     */
    public static final String KEY_LOGINSP_NAME = "loginsp.name";


    // * * * * * * * * * * * * * * * * * * * * * * * * *
    // * *                                           * *
    // * *           Internal states               * *
    // * *                                           * *
    // * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Login step.
     */
    protected int loginStep = 0;

    /**
     * Hashtable accessible to all login components.
     */
    protected Hashtable sharedState = new Hashtable();


    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * *                                                   * *
    // * *              Constructors and setup               * *
    // * *                                                   * *
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Creates an empty StepLoginContext object.
     */
    public StepLoginContext() {}


    /**
     * Creates the object and sets the attributes' values.
     */
    public StepLoginContext(int status,
                            int authLevel,
                            long userStatus,
                            String ticket,
                            Hashtable profile
    ) {
        // Set all attributes
        super(status, authLevel, userStatus, ticket, profile);
    }


    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * *                                                   * *
    // * *                Basic Attributes                   * *
    // * *                                                   * *
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Returns the login step.
     */
    public int getLoginStep() { return loginStep; }


    /**
     * Sets the login step.
     */
    protected void setLoginStep(int loginStep) { this.loginStep = loginStep; }


    /**
     * Returns shared state hashtable.<p>
     * Client code is not expected to use this method directly.
     */
    protected Hashtable getSharedState() { return sharedState; }


    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * *                                                   * *
    // * *                  Public Methods                   * *
    // * *                                                   * *
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Sets Status attribute value.
     */
    protected StepLoginContext setStatus(int status) {
        // Only the status changes. Every other attribute and the shared state are left as they
        // were.
        this.status = status;
        return this;
    }

    public StepLoginContext setStatus(int status, boolean isAuth) {
        this.status = status;
        return this;
    }


    /**
     * Sets Authentication level attribute value.
     *
     * @param authLevel Authentication level attribute value
     */
    protected StepLoginContext setAuthLevel(int authLevel) {
        this.authLevel = authLevel;
        return this;
    }


    /**
     * Sets user status attribute value.
     */
    protected StepLoginContext setUserStatus(long userStatus) {
        this.userStatus = userStatus;
        return this;
    }


    /**
     * Sets ticket attribute value.
     *
     * @param ticket Ticket attribute value
     */
    protected StepLoginContext setTicket(String ticket) {
        // CacheContextStepLoginSP uses a non-null ticket as its cache key, so changing it between
        // steps changes where the context is stored.
        this.ticket = ticket;
        return this;
    }


    /**
     * Sets information profile attribute value.
     *
     * @param profile Information profile attribute value
     */
    protected StepLoginContext setProfile(Hashtable profile) {
        // The table is stored by reference, so later changes to the caller's table show up in this
        // context.
        this.profile = profile;
        return this;
    }


    /**
     * Returns the string representation of the object.
     */
    public String toString() {
        // The output holds status, authLevel, userStatus, ticket and profile. It omits loginStep
        // and the shared state, so cached keys and timestamps do not appear in it.
        StringBuffer buffer = new StringBuffer("StepLoginContext:\n");
        buffer.append("\t").append("status=").append(status).append("\n");
        buffer.append("\t").append("authLevel=").append(authLevel).append("\n");
        buffer.append("\t").append("userStatus=").append(userStatus).append("\n");
        buffer.append("\t").append("ticket=").append(ticket).append("\n");
        if (profile == null) {
            buffer.append("\t").append("profile=").append(profile).append("\n");
        } else {
            buffer.append(ObjectToStringHelper.toString(profile, "", "\t", "\n"));
        }
        return buffer.toString();
    }


    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
    // * *                                                   * *
    // * *              Externalizable methods               * *
    // * *                                                   * *
    // * * * * * * * * * * * * * * * * * * * * * * * * * * * * *

    /**
     * Externalizes the object.
     */
    public void writeExternal(UamsObjectOutput out)
            throws IOException {
        // Write parent first
        super.writeExternal(out);

        // Write the step
        out.writeInt(loginStep);

        // Write shared state: code 111 precedes an object, 123 marks null
        if (sharedState != null) {
            // The layout is parent fields, then loginStep as an int, then one code byte, then the
            // table only after code 111. readExternal must read in exactly this order.
            out.writeCode(111);
            out.writeObject(sharedState);
        } else {
            out.writeCode(123);
        }
    }


    /**
     * Initializes the object.
     */
    public Object readExternal(UamsObjectInput in)
            throws IOException {
        // Read parent first
        super.readExternal(in);

        // Read the step
        loginStep = in.readInt();

        // Read shared state
        byte code = in.readCode();
        // Any code other than 111 or 123 means the stream is out of step, and reading stops with
        // EOFException.
        switch (code) {
        case 111:
            // The object read must be a Hashtable, or the cast throws ClassCastException.
            sharedState = (Hashtable)in.readObject();
            break;
        case 123:
            // After this, getSharedState returns null, not an empty table.
            sharedState = null;
            break;
        default:
            throw new EOFException("Unexpected code : " + code);
        }

        // Returns this instance, now filled from the stream.
        return (this);
    }

}  // End of StepLoginContext class
