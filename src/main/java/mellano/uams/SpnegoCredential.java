package mellano.uams;

/**
 *  This is a class for storing credential data that enables the concept of a password to be applied to Spnego
 *  authenticated Users.
 */
public class SpnegoCredential implements UamsCredential {

    /** Indicates version compatibility. */
    static final long serialVersionUID = 7794599303926338205L;

    /** The Spnego credential */
    protected String spnegoCred;


    /**
     *  Zero args constructor.
     */
    public SpnegoCredential() {

    }


    /**
     *  Constructor.
     *  @param spnegoCred The Spnego credential to be used.
     */
    public SpnegoCredential(String spnegoCred) {

        this.spnegoCred = spnegoCred;
    }


    /**
     *  Check the parameter credential against this credential.
     *  This implementation always accepts the credential.
     *  @return UamsCredential.CHECKED always.
     */
    public int check(UamsCredential principalCredential) {

        // The argument is never inspected, so any credential, of any type or null, is reported as
        // matching.
        return CHECKED;
    }


    /**
     *  Check whether this credential is expired and must be deleted from the session object.
     *  @return True - this credential is expired and must be deleted from the session object.
     */
    public boolean isExpired() {

        // This credential never expires, and isExpiring below never reports it as expiring either.
        return false;
    }


    /**
     *  Checks whether this credential is expiring and the password should be changed.
     *  @return True if the credential is expiring.
     */
    public boolean isExpiring() {

        return false;
    }


    /**
     *  Retrieve the value of the Spnego credential.
     *  @return Spnego credential.
     */
    public String getPassword() {

        // Returns the value given to the constructor, which is null after the zero args
        // constructor.
        return spnegoCred;
    }


    /**
     *  Create a copy of this credential.
     *  @return object The cloned object.
     */
    public Object clone() {

        Object object = null;

        try {

            // Shallow copy: the clone shares the same spnegoCred string. UamsCredential extends
            // Cloneable, so super.clone() does not throw here.
            object = super.clone();

        } catch (CloneNotSupportedException cnse) {

            // Not expected, since this class is Cloneable.
            String nestedMessage = UamsException.getNestedMessage(cnse);
            throw new InternalError(nestedMessage);
        }

        return object;

    } // clone


    /**
     *  This method is not supported in this class.
     */
    public String getDN() {

        return null;
    }


    /**
     *  Compare 2 SpnegoCredentials.
     */
    public boolean equals(Object object) {
        try {
            // A null argument, an argument that is not a SpnegoCredential, or a null spnegoCred on
            // this side raises an exception that is caught and yields false.
            SpnegoCredential spnegoCredential = (SpnegoCredential) object;
            return spnegoCred.equals(spnegoCredential.spnegoCred);
        } catch (Exception e) {
            return false;
        }
    }


    /**
     *  Hash code consistent with equals.
     */
    public int hashCode() {
        return spnegoCred == null ? 0 : spnegoCred.hashCode();
    }
}
