package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsSystem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

/**
 * DigestCredential holds a password that is one-way hashed together with a
 * salt using a given digest algorithm. The default digest algorithm is SHA, but
 * it can be overridden by setting the policy property "policy.digest.algorithm"
 */
public class DigestCredential implements UamsExpirableCredential
{
	static final long serialVersionUID = -2975419891486827188L;
	public static final String PN_DIGEST_ALGORITHM = "policy.digest.algorithm";
	public static final String DEFAULT_DIGEST_ALGORITHM = "SHA";
	protected static String m_digestAlgorithm = DEFAULT_DIGEST_ALGORITHM;

    protected byte[] m_digest;

	// Not serialized; restored from the first bytes of m_digest in readObject
    protected transient int m_salt = 0;
    protected long m_expiration = 0;

	static {
		m_digestAlgorithm = UamsSystem.getProperty(PN_DIGEST_ALGORITHM, DEFAULT_DIGEST_ALGORITHM);
    }
	
	public DigestCredential() throws UamsOperationException
	{
		m_expiration = 0;
	}

    /**
     * @param password is the password in plain text, to be encrypted inside this credential
     * @throws UamsOperationException if no digest implementation could be found.
     */
	public DigestCredential(String password) throws UamsOperationException
	{
		this(new UamsPasswordCredential(password));
	}

    /**
     * Use this ctor in order to create a credential with an expiration date.
     * @param password is the password in plain text, to be encrypted inside this credential
     * @throws UamsOperationException if no digest implementation could be found.
     */
	public DigestCredential(String password, long expiration) throws UamsOperationException
	{
		this( new UamsPasswordCredential(password, expiration));
	}

	/**
	 * Creates a DigestCredential with the given digest. NOTE THAT THIS IS
	 * ___NOT___ AN IMMUTABLE CREDENTIAL & THE CALLER SHOULD BE CAREFUL!
	 *
	 * @param digest
	 */
    public DigestCredential(byte[] digest)
    {
		this(digest,0);
		generateSalt();
    }

	/**
	 * Creates a DigestCredential with the given digest and salt. NOTE THAT 
	 * THIS IS ___NOT___ AN IMMUTABLE CREDENTIAL & THE CALLER SHOULD BE CAREFUL!
	 *
	 * @param digest
	 */
    public DigestCredential(byte[] digest, int salt)
    {
		m_salt = salt;
        UamsPasswordCredential pwdCred = new UamsPasswordCredential("dummy");
		this.m_digest = digest;
		this.m_expiration = pwdCred.getExpiration();
    }

	/**
	 * Creates a DigestCredential with the given digest. NOTE THAT THIS IS
	 * ___NOT___ AN IMMUTABLE CREDENTIAL & THE CALLER SHOULD BE CAREFUL!
	 *
	 * @param digest
	 */
    public DigestCredential(byte[] digest, long expiration)
    {
		this( digest, expiration, 0);
		generateSalt();
    }

	/**
	 * Creates a DigestCredential with the given digest. NOTE THAT THIS IS
	 * ___NOT___ AN IMMUTABLE CREDENTIAL & THE CALLER SHOULD BE CAREFUL!
	 *
	 * @param digest
	 */
    public DigestCredential(byte[] digest, long expiration, int salt)
    {
		this.m_digest = digest;
		this.m_expiration = expiration;
		this.m_salt = salt;
    }

	/**
	 * Convenience ctor
	 * @param password
	 * @throws mellano.uams.UamsOperationException
	 */
	public DigestCredential(UamsPasswordCredential password)
		throws UamsOperationException
	{
		this(password,(new SecureRandom()).nextInt());
	}

	/**
	 * Convenience ctor
	 * @param password
	 * @param salt
	 * @throws mellano.uams.UamsOperationException
	 */
	public DigestCredential(UamsPasswordCredential password, int salt)
		throws UamsOperationException
	{
		m_salt = salt;
		m_digest = hashPassword(password.getPassword());
		m_expiration = password.getExpiration();
	}

	/**
	 * Restores the salt from the first four bytes of the digest
	 */
	private void generateSalt()
	{
		m_salt = ((m_digest[0] & 0xFF) << 24 ) |
				 ((m_digest[1] & 0xFF) << 16 ) |
				 ((m_digest[2] & 0xFF) << 8 )  |
				 (m_digest[3] & 0xFF) ;
	}

	private byte[] hashPassword(String actualPassword)
		throws UamsOperationException
	{
		try
		{
			MessageDigest digest = MessageDigest.getInstance(m_digestAlgorithm);

			// Add each of the 4 bytes of m_salt
			digest.update((byte)(m_salt >> 24));
			digest.update((byte)(m_salt >> 16));
			digest.update((byte)(m_salt >> 8 ));
			digest.update((byte)(m_salt));

			// Add the characters of the actualPassword
			for(int i=0; i < actualPassword.length() ; i++)
			{
				char c = actualPassword.charAt(i);
				digest.update((byte)c);
					digest.update((byte)(c >> 8));
			}

			byte[] digested = digest.digest();

			// Prefix the digest with the 4 bytes of the salt
			byte[] retByteArray = new byte[digested.length + 4];
			retByteArray[0] = (byte)((m_salt >> 24) & 0xff);
			retByteArray[1] = (byte)((m_salt >> 16) & 0xff);
			retByteArray[2] = (byte)((m_salt >> 8) & 0xff);
			retByteArray[3] = (byte)(m_salt & 0xff);

			System.arraycopy(digested, 0,
					retByteArray, 4, digested.length);

			return retByteArray;
		}
		catch(Exception e)
		{
			String msg = UamsException.getNestedMessage("Couldn't make digest of password ", e);
			System.out.println(msg);
			throw new UamsOperationException(msg);
		}
	}

	/**
	 * Checks this credential against a UamsPasswordCredential
	 */
	public int check(UamsCredential cred)
	{
		if (!(cred instanceof UamsPasswordCredential))
			return 2;

		try
		{
			UamsPasswordCredential pcred = (UamsPasswordCredential)cred;
			String pwd = pcred.getPassword();
			if(pwd == null || pwd.trim().length() ==0)
				return 2;

			byte[] passwordDigest = hashPassword(pwd);

			if (comparePasswords(m_digest, passwordDigest) == false)
				return 2;

		}
		catch(UamsOperationException e)
		{
			System.out.println("Digest creation error");
			e.printStackTrace();
			return 2;
		}

		if (isExpired())
			return 1;

		return 0;
	}

	/**
	 * returns true if the given credential expired, otherwise false.
	 * when m_expiration == 0 the credential will be regarded as non-expiring.
	 */
	public boolean isExpired()
	{
		return m_expiration != 0 && m_expiration < System.currentTimeMillis();
	}

	public boolean isExpiring()
	{
		long now = System.currentTimeMillis();
		// if expiration date already passed - return false
		return m_expiration != 0 &&
			m_expiration >= now &&
			(m_expiration < now + UamsPasswordCredential.getPasswordExpiringTime() );
	}

	/**
	 * Compares between 2 passwords, returns true if both passwords are identical
	 */
	private boolean comparePasswords(byte[] p1, byte[] p2)
	{
		if (p1.length != p2.length)
			return false;

		for (int i = 0; i < p1.length; i++)
			if (p1[i] != p2[i])
				return false;

		return true;
	}

	public byte[] getHashedPassword()
	{
		return m_digest;
	}

    /**
    * returns the expiration time.
    */
    public long getExpiration()
	{
		return m_expiration;
	}

	/**
	* sets the expiration time. <p>
	* Note that the default behaviour is that the credential wont expire if the
	* expiration is set to 0.<p>
	*/
	public void setExpiration(long expiration)
	{
		this.m_expiration = expiration;
	}

	/**
	* returns a clone of this object
	*/
	public Object clone() throws CloneNotSupportedException
	{
		// a new instance sharing the digest, expiration and salt
		return new DigestCredential( m_digest,m_expiration,m_salt);
	}

	 public String getDN()
	 {
		return null;
	 }

	/**
	 * Equality.
	 * The only fields checked are the digest and the expiration date.
	 */
	public boolean equals(Object o)
	{
		if(!(o instanceof DigestCredential) )
			return false;

		DigestCredential otherCred = (DigestCredential)o;
		return comparePasswords(m_digest,otherCred.m_digest) &&
												m_expiration == otherCred.m_expiration;
	}

	/**
	 * return the sum of the bytes - which should be enough
	 * About 8 bytes are taken into account if the digest has 16 bytes or more.
	 */
	public int hashCode()
	{
		int hash = 0;
		for(int i=0, increaseByNumBytes = (m_digest.length < 16 ? 1 : m_digest.length/8); i<m_digest.length; i+=increaseByNumBytes)
			hash += m_digest[i];
		return hash;
	}

    private void writeObject(ObjectOutputStream stream) throws IOException
	{
        stream.defaultWriteObject();
    }

	private void readObject(ObjectInputStream istream)
		throws IOException, ClassNotFoundException
	{
	istream.defaultReadObject();

		// Now we can restore salt from the array
		m_salt =	 ((m_digest[0] & 0xFF) << 24 ) |
					((m_digest[1] & 0xFF) << 16 ) |
					((m_digest[2] & 0xFF) << 8 )  |
					(m_digest[3] & 0xFF);
   }

   /**
    * @return The salt used to seed this credential.
    * This may not be known in certain implementations.
    */
   public int getSalt()
   {
	  return m_salt;
   }
}
