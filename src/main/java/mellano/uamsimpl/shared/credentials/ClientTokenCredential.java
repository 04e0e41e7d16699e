/*
 * Holds a client token credential: the owner DN, the creation, effective and expiration times, the
 * crypto resource name and a Base64 signature string. It checks itself against another credential
 * by comparing decoded signatures and signed data, then its own times.
 */
package mellano.uamsimpl.shared.credentials;

import mellano.uams.UamsCredential;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.cred.UamsExtendedCredential;
import mellano.uams.crypto.UamsSignedData;
import mellano.uamsimpl.shared.utils.NonRFCBase64;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import java.util.Arrays;

public class ClientTokenCredential 
				implements UamsExtendedCredential, UamsSignedData
{
	static final long serialVersionUID = 1168136757125526453L;
    /**
     * Times are milliseconds compared with System.currentTimeMillis. An expiration of 0 never
     * expires, and an effectiveDate of 0 is effective at once.
     */
    private long expiration = 0;
    private long effectiveDate = 0;
    private long creationDate = 0;
    private String credOwner = null;
    private String cryptoResourceName = null;
	private String signature = null;

    public ClientTokenCredential()
    {
    }

	public ClientTokenCredential(String dn, long creationDate)
	{
		credOwner = dn;
		this.creationDate = creationDate;
	}

	public ClientTokenCredential(
			String dn,
			long creationDate,
			long expiration,
			long effectiveDate,
			String cryptoResourceName,
			String signature
		)
    {
		this.expiration = expiration;
		this.effectiveDate = effectiveDate;
		this.creationDate = creationDate;
		credOwner = dn;
		this.cryptoResourceName = cryptoResourceName;
        this.signature = signature;
    }
		
	public long getExpiration()
	{
		return this.expiration;
	}

	public void setExpiration(long expiration)
	{
		this.expiration = expiration;
	}

	public long getEffectiveDate()
	{
		return effectiveDate;
	}

	public void setEffectiveDate(long effectiveDate)
	{
		this.effectiveDate = effectiveDate;
	}

	public long getCreationDate()
	{
		return creationDate;
	}

	public boolean isExpired()
	{
		return expiration == 0 ? false : expiration <= System.currentTimeMillis();
	}

	public boolean isExpiring()
	{
		return false;
	}

	public boolean isEffective()
	{
		return effectiveDate == 0 ? true : effectiveDate <= System.currentTimeMillis();
	}

	/**
	 * Returns 2 for another type or for a differing signature or signed data, then 1 if this
	 * credential is expired and 4 if it is not yet effective, else 0. The times checked are this
	 * object's, not cred's.
	 */
	public int check(UamsCredential cred)
	{
		if (!(cred instanceof ClientTokenCredential))
			return 2;
		ClientTokenCredential ctc = (ClientTokenCredential)cred;
		if(!Arrays.equals(getSignature(),ctc.getSignature()))
			return 2;
		if(!Arrays.equals(getSignedData(), ctc.getSignedData()))
			return 2;
		if (isExpired())
			return 1;
		if (!isEffective())
			return 4;

		return 0;
	}

	public String getDN()
	{
		return credOwner;
	}

	public Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}

	public String getCryptoResourceName()
	{
		return cryptoResourceName;
	}

	public String getSignatureString()
	{
		return signature;
	}

	/**
	 * Returns null when the stored string fails to decode; Arrays.equals counts two nulls as equal
	 * in check and equals.
	 */
	public byte[] getSignature()
	{
		try
		{
			return NonRFCBase64.decode(signature);
		}
		catch(UamsIllegalArgumentException e)
		{
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_LOGIN_SERVICE, e);
		}
		return null;
	}

    public void signData(String cryptoResourceName, byte[] signature)
	{
		this.cryptoResourceName = cryptoResourceName;
 		this.signature = NonRFCBase64.encode(signature);
	}

	/**
	 * The signed bytes are the owner followed by the decimal creation, expiration and effective
	 * times, in the platform charset; owner cn=a with 5, 0, 0 gives cn=a500.
	 */
	public byte[] getSignedData()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(credOwner);
		sb.append(creationDate);
		sb.append(expiration);
		sb.append(effectiveDate);
		return sb.toString().getBytes();
	}

	public boolean equals(Object other)
	{
		if(!(other instanceof ClientTokenCredential) )
			return false;
		ClientTokenCredential o = (ClientTokenCredential)other;
		return Arrays.equals(getSignature(),o.getSignature()) &&
				Arrays.equals(getSignedData(), o.getSignedData());
	}

	/**
	 * Hashes only the signed data, which equal objects share, so it agrees with equals.
	 */
	public int hashCode()
	{
		return Arrays.hashCode(getSignedData());
	}
}
