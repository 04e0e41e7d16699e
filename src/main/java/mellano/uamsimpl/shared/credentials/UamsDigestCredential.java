package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uams.UamsExpirableCredential;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;

/**
 * Digest credential whose identity is the crypto resource name plus the digest. Expiration is in
 * milliseconds, and 0 means it never expires.
 */
public class UamsDigestCredential implements UamsExpirableCredential {
	/**
	 * Serial UID
	 */
	static final long serialVersionUID = 3724779038861412183L;
	/**
	 * The digest
	 */
	protected String digest;
	
	/**
	 * The expiration time
	 */
	protected long         expiration = 0;
    
    /**
     * The crypto resource name
     */
    protected String	   cryptoResource;
    
    /**  Crypto parameters */
    protected String digestAlgorithm;
    
    /**
     * Constructor
     * @throws UamsOperationException
     */
    public UamsDigestCredential() throws UamsOperationException
    {
    	
    }

    /**
     * Full constructor
     * @param digest
     * @param cryptoResourceName crypto resource name
     * @param expirationTime
     */
	public UamsDigestCredential(String digest, String cryptoResourceName, 
								long expirationTime) {
		
		this.digest = digest;
		this.expiration = expirationTime;
		this.cryptoResource = cryptoResourceName;
		
		// split takes a regex, so the dot is escaped. "prov.alg" gives provider "prov" and
		// algorithm "alg". "alg" gives algorithm "alg" with no provider. Three or more parts leave
		// both unset. The name must not be null.
		String[] temp = cryptoResource.split("\\.");
		if (temp.length == 1)
		{
			digestAlgorithm = temp[0];
			digestProvider = null;
		}
		else if (temp.length == 2)
		{
			digestAlgorithm = temp[1];
			digestProvider = temp[0];
		}
	}

    /**
     * Constructor using the default password credential expiration time
     * @param digest
     * @param cryptoResourceName crypto resource configuration name
     */
	public UamsDigestCredential(String digest, String cryptoResourceName) {
		// Uses, as the default, the expiration that a newly built password credential reports.
		this(digest,cryptoResourceName, 
                new UamsPasswordCredential("dummy").getExpiration());
	}
	
	/* (non-Javadoc)
	 * @see mellano.uams.UamsCredential#check(mellano.uams.UamsCredential)
	 */
	public int check(UamsCredential cred) {
		// Returns 0 on a match that has not expired and 1 on a match whose own expiration has
		// passed. Returns 2 for any other type, a blank digest or a mismatch.
		if (!(cred instanceof UamsDigestCredential))
			return 2;
	    String digest = ((UamsDigestCredential)cred).getDigest();
	    if (digest == null || digest.trim().length() == 0)
	        return 2;
		return (equals(cred)) ? (isExpired() ? 1 : 0 ) : 2;
	}

	/* (non-Javadoc)
	 * @see mellano.uams.UamsExpirableCredential#isExpired()
	 */
	public boolean isExpired() {
		return ((expiration != 0) && (expiration < System.currentTimeMillis()));
	}
    public boolean isExpiring() {
        long time = System.currentTimeMillis();
        // True only while not yet expired and within the configured expiring period from now.
        return ((expiration != 0) && (expiration >= time) && 
                 (expiration < (time + UamsPasswordCredential.getPasswordExpiringTime())));
    }
	/**
	 * Get the digest
	 * @return - java.lang.String
	 */
	public String getDigest() {
		return digest;
	}
	/* (non-Javadoc)
	 * @see mellano.uams.UamsExpirableCredential#getExpiration()
	 */
	public long getExpiration() {
		return expiration;
	}
	/* (non-Javadoc)
	 * @see mellano.uams.UamsExpirableCredential#setExpiration(long)
	 */
	public void setExpiration(long expiration) {
		this.expiration = expiration;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() throws CloneNotSupportedException {
        // Rebuilding through the full constructor derives the algorithm and provider again from
        // the resource name.
        return new UamsDigestCredential(digest,cryptoResource,expiration);
	}
	
	/*
	 * (non-Javadoc)
	 * @see mellano.uams.UamsCredential#getDN()
	 */
	public String getDN() 
	{
		return null;
	}
    
    /**
     * Get crypto resource configuration name
     * @return
     */
    public String getCryptoResource()
    {
        return cryptoResource;
    }
    
	/**
	 * Two credentials are equal if their crypto resources and digests equal
	 * @param Object - The object to check
	 * @return boolean - true if credentials are equal
	 */
	public boolean equals(Object o) 
	{
		// Expiration is not compared. Two nulls count as equal, both for the resource and for the
		// digest.
		if (!(o instanceof UamsDigestCredential))
			return false;
		UamsDigestCredential cred = (UamsDigestCredential)o;
		
		if (cred.cryptoResource == null)
		{
			if (this.cryptoResource != null)
				return false;
		}
		else
		{
			if (this.cryptoResource == null)
				return false;
			if (!cred.cryptoResource.equals(this.cryptoResource))
				return false;
		}
		
		if (this.digest == null && cred.digest != null)
			return false;
		
		if (this.digest != null && cred.digest == null)
			return false;
		
		if (this.digest == null && cred.digest == null)
			return true;
		
		return this.digest.equals(cred.digest);
	}

	/**
	 * Hash code consistent with equals: based on the crypto resource and the digest
	 * @return int - the hash code
	 */
	public int hashCode()
	{
		int h = (cryptoResource == null) ? 0 : cryptoResource.hashCode();
		return 31 * h + ((digest == null) ? 0 : digest.hashCode());
	}

    protected String digestProvider;
    
	protected String getDigestAlgorithm()
    {
        return digestAlgorithm;
    }
	
	protected String getDigestProvider()
    {
        return digestProvider;
    }
	
}
