/*
 * Stored key that gives its key bytes with the algorithm, mode, padding and format needed to use
 * them, plus its length, creation date, expiration, usage counter and long flag mask.
 */
package mellano.uams.crypto;

import mellano.uams.UamsObject;

/**
 * A stored cryptographic key.
 */
public interface UamsCryptoKey extends UamsObject {

	public int getLength();

	public String getCryptoAlgorithm();

	public String getCryptoAlgorithmMode();

	public String getCryptoAlgorithmPadding();

	public String getCryptoFormat();

	public byte[] getFormattedKey();

	public long getCreationDate();

	public long getExpiration();

	public void setExpiration(long expiration);

	public long getUsageCounter();

	/**
	 * updateUsageCounter changes the value that getUsageCounter reads and takes no argument.
	 */
	public void updateUsageCounter();

	public long flagsToLong();

	/**
	 * Flags are passed as long masks.
	 */
	public boolean getFlags(long flags);

	public void setFlags(long flags);

	public void clearFlags(long flags);

	public boolean getUpdatedFlags(long flags);
}
