package mellano.uams;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 *  Interface that defines the basic properties of all the
 *  classes which aimed to store and check identity authentication information.
 */
public interface UamsCredential extends Serializable,
                                        Cloneable,
                                        UamsSerializable {

    /**
     *  Constant.
     *  Used for credentials that can not expire (always effective).
     */
    public static final long NEVER_EXPIRED = 0L;


    /**
     *  Return code of the check() method.
     *  Denotes that this credential equal to the parameter credential.
     *  @see UamsCredential#check(UamsCredential)
     */
    public static final int CHECKED = 0;


    /**
     *  Return code of the check() method.
     *  Denotes that the credential has been expired.
     *  @see UamsCredential#check(UamsCredential)
     */
    public static final int EXPIRED = 1;


    /**
     *  Return code of the check() method.
     *  Denotes that the credential was rejected by the authority.
     */
    public static final int REJECTED = 2;


    /**
     *  Return code of the check() method.
     *  Denotes that the credential is not yet effective.
     *  @see UamsCredential#check(UamsCredential)
     */
    public static final int NOT_EFFECTIVE = 4;


    /**
     *  Return code of the check() method.
     *  Denotes that the requested credential is disabled.
     *  @see UamsCredential#check(UamsCredential)
     */
    public static final int DISABLED = 8;


    /**
     *  Return code of the check() method.
     *  Denotes that a wrong credential type was passed to the credential checking routine.
     *  @see UamsCredential#check(UamsCredential)
     */
    public static final int WRONG_CREDENTIAL_TYPE = 16;

    /**
     *  Check whether the parameter credential equal to this credential.
     *  @return CHECKED - if the parameter credential equal to this credential.
     *  @return NOT_EFFECTIVE - if This credential is not yet effective.
     *  @return EXPIRED - if the credential has been expired.
     *  @return REJECTED - if the parameter credential is not equal to this credential.
     */
    public int check(UamsCredential baseCredential);


    /**
     * Check whether this credential is expired and must be re-initialized (password reset).
     * @return True if this credential is expired and must be re-initialized (password reset).
     */
    public boolean isExpired();


    /**
     * Checks whether this credential is expiring and the password should be changed.
     * @return True if the credential is expiring.
     */
    public boolean isExpiring();


    /**
     *  Assuming this object stores a DN-similar identity address used for the authentication.
     *  If not - returns null.
     *  @return The DN contained within this credential.
     */
    public String getDN();


    /**
     *  Create a copy of this credential.
     *  @return The cloned object.
     */
    public Object clone() throws CloneNotSupportedException;


    /**
     *  Compares this credential with the given object.
     *  @return true - if equal; false - otherwise
     */
    public boolean equals(Object obj);


    /**
     *  Returns the hash code of this credential.
     *  @return int The hashCode.
     */
    public int hashCode();
}
