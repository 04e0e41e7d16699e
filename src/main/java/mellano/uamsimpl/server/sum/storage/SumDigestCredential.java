package mellano.uamsimpl.server.sum.storage;

import mellano.uams.UamsCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uamsimpl.shared.credentials.DigestCredential;
import mellano.uamsimpl.shared.utils.Base16;

/**
 * The <code>SumDigestCredential</code> class stores and verifies
 * a digest (as opposed to simple password) credential.
 */

public class SumDigestCredential implements SumCredential {

	/**
	 * Every method except getCredentialString hands off to this DigestCredential.
	 */
	protected DigestCredential m_digest = null;

	/*****************************************************************************************************************************************************
	 Creates a DigestCredential from a base16-encoded <code>hashedPassword</code> string, which must be decoded.
	 
	 @param hashedPassword  A base16-encoded hashed password.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(String hashedPassword) throws UamsOperationException {
		// The string is base16. DigestCredential decodes it and can throw UamsOperationException.
		m_digest = new DigestCredential(hashedPassword);
	}

	/*****************************************************************************************************************************************************
	 Creates a <code>DigestCredential</code> object from a
	 <code>PasswordCredential</code> and stores an expiration date ttl days in
	 the future. Password string can contain only alphanumeric ASCII
	 characters, constructor may throw exception if there are invalid password
	 characters.
	 
	 @param pc
	 The <code>PasswordCredential</code> object to check against.
	 @param ttl
	 Time to live of this credential, in number of days.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(UamsPasswordCredential pc, int ttl) throws UamsOperationException {
		// ttl counts days from now, e.g. ttl 30 puts the expiry 30 × 86400000 = 2592000000 ms
		// ahead.
		m_digest = new DigestCredential(pc, ttl);
	}

	/*****************************************************************************************************************************************************
	 Creates a <code>DigestCredential</code> object from a
	 <code>PasswordCredential</code> that does not expire. Password string can
	 contain only alphanumeric ASCII characters, constructor may throw exception if
	 there are invalid password characters.
	 
	 @param pc
	 The <code>PasswordCredential</code> object to check against.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(UamsPasswordCredential pc) throws UamsOperationException {
		// No ttl and no expiry date, so this credential does not expire.
		m_digest = new DigestCredential(pc);
	}

	/*****************************************************************************************************************************************************
	 Creates a <code>DigestCredential</code> object from a Digest byte array. Arguemnt exception if
	 the provided ttl is invalid
	 
	 @param hp
	 The hashed password byte array
	 @param expireDate The time in milliseconds till which the credential is alive.
	 @param ttl
	 Time to live of this credential, in number of days.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(byte[] hp, long expireDate, int ttl) throws UamsOperationException {
		// Both an absolute expiry and a ttl in days are passed on; an invalid ttl is rejected with
		// UamsOperationException.
		m_digest = new DigestCredential(hp, expireDate, ttl);
	}

	/*****************************************************************************************************************************************************
	 Creates a <code>DigestCredential</code> object from a Digest byte array and an expiration time.
	 
	 @param hp
	 The byte array in Digest form.
	 @param expireDate
	 Time in milliseconds since epoch to indicate the credential expiration.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(byte[] hp, long expireDate) throws UamsOperationException {
		// expireDate is an absolute time in milliseconds, not a duration. DgstSumCredFactory
		// passes 0L here for its expired case.
		m_digest = new DigestCredential(hp, expireDate);
	}

	/*****************************************************************************************************************************************************
	 Creates a <code>DigestCredential</code> object from a Digest byte array and a time to live.
	 
	 @param hp
	 The byte array in Digest form.
	 @param ttl
	 Time to live of this credential, in number of days.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(byte[] hp, int ttl) throws UamsOperationException {
		// ttl is in days, counted from construction.
		m_digest = new DigestCredential(hp, ttl);
	}

	/*****************************************************************************************************************************************************
	 Creates a <code>DigestCredential</code> object from a Digest byte array that does
	 not expire.
	 
	 @param hp
	 The byte array in Digest form.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(byte[] hp) throws UamsOperationException {
		// Builds a credential with no expiry.
		m_digest = new DigestCredential(hp);
	}

	/*****************************************************************************************************************************************************
	 Creates a DigestCredential from a base16-encoded
	 <code>hashedPassword</code> string and the credential expiration time. The
	 credential expiration time must be non-negative.
	 
	 @param hashedPassword
	 A base16-encoded hashed password.
	 @param expirationTime   The credential expiration time.
	 *****************************************************************************************************************************************************/
	public SumDigestCredential(String hashedPassword, long expirationTime) throws UamsOperationException {

		// expirationTime must not be negative.
		m_digest = new DigestCredential(hashedPassword, expirationTime);
	}

	/*****************************************************************************************************************************************************
	 Checks whether a given credential object is the same password credential as
	 the one stored here, and returns the result accordingly. If the stored
	 credential is expired, only the "expired" code is returned, regardless of
	 whether the password matches. Parameter must be an instance of the
	 <code>PasswordCredential</code> class.<br>
	 Overrides the superclass method.
	 
	 @param c
	 The credential to check against the stored password credential.
	 
	 @return A code indicating whether <code>c</code> successfully matches the
	 stored password.
	 
	 @see DigestCredential#CREDENTIAL_EXPIRING
	 @see DigestCredential#CREDENTIAL_OK
	 @see DigestCredential#CREDENTIAL_EXPIRED
	 *****************************************************************************************************************************************************/
	public int check(UamsCredential c) {
		// An expired stored credential reports the expired code even when the password matches.
		return m_digest.check(c);
	}

	/*****************************************************************************************************************************************************
	 Indicates whether this credential has expired.<br>
	 Overrides the superclass method.
	 
	 @return <code>true</code> if this credential has expired.
	 *****************************************************************************************************************************************************/
	public boolean isExpired() {
		return m_digest.isExpired();
	}

	/*****************************************************************************************************************************************************
	 Indicates whether this credential is about to expire.<br>
	 Overrides the superclass method.
	 
	 @return <code>true</code> if this credential is about to expire.
	 *****************************************************************************************************************************************************/
	public boolean isExpiring() {
		return m_digest.isExpiring();
	}

	/*****************************************************************************************************************************************************
	 Overrides java.lang.Object method.
	 
	 @return A copy of the object.
	 *****************************************************************************************************************************************************/
	public Object clone() {
		try {
			// super.clone copies only the reference, so the digest is cloned as well; otherwise
			// both copies would share one DigestCredential.
			SumDigestCredential clone = (SumDigestCredential) super.clone();
			clone.m_digest = (DigestCredential) m_digest.clone();
			return clone;
		} catch (CloneNotSupportedException ex) {
			// clone declares no checked exception, so CloneNotSupportedException is rethrown
			// unchecked.
			throw new InternalError();
		}
	}

	/*****************************************************************************************************************************************************
	 * Returns a distinguished name that is associated with this credential.
	 * 
	 * <p>
	 * Overrides the superclass method.
	 * 
	 * @return a distinguished name that is associated with this credential.
	 *******************************************************************************************************************************************************/
	public String getDN() {
		return m_digest.getDN();
	}

	/*****************************************************************************************************************************************************
	 Overrides java.lang.Object method.
	 
	 @param other
	 The object to compare against.
	 
	 @return <code>true</code> if <code>other</code> is another
	 <code>SumDigestCredential</code> credential that matches this one.
	 *****************************************************************************************************************************************************/
	public boolean equals(Object other) {
		// null and other types fail this test. A subclass instance passes, and only the digests
		// are compared.
		if (!(other instanceof SumDigestCredential)) {
			return false;
		} else {
			SumDigestCredential d = (SumDigestCredential) other;
			return m_digest.equals(d.m_digest);
		}
	}

	/*****************************************************************************************************************************************************
	 Overrides java.lang.Object method.
	 
	 @return The hash code.
	 *****************************************************************************************************************************************************/
	public int hashCode() {
		// Uses the same single field that equals compares, so equal credentials hash alike.
		return m_digest.hashCode();
	}

	/*****************************************************************************************************************************************************
	 * String representation of the credential which is suitable for storing.
	 * 
	 * @return A string representation of the credential which is suitable for
	 *         storing.
	 *****************************************************************************************************************************************************/
	public String getCredentialString() {
		// Base16 form of the hash, the same encoding that the String constructors and
		// DgstSumCredFactory.getInstance decode.
		return Base16.encode(m_digest.getHashedPassword());
	}

	/*****************************************************************************************************************************************************
	 Implements the interface method
	 
	 @see SumCredential#getExpiration()
	 *****************************************************************************************************************************************************/
	public long getExpiration() {
		// Expiry is whatever the wrapped DigestCredential holds.
		return m_digest.getExpiration();
	}
}
