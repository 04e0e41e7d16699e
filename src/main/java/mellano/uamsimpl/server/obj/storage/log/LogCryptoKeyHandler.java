/*
 * Compares a crypto key with its updated form and returns a bit mask of which fields changed
 * (flags, expiration, usage counter); the base handler passes this mask to each logged event,
 * tagged with type "KE".
 */
package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.crypto.UamsCryptoKey;

public class LogCryptoKeyHandler extends LogObjectHandlerImpl {
	
	// class members
	public static final long USAGE_COUNTER_UPDATED = 0x01L;
	public static final long FLAGES_UPDATED        = 0x02L;
	public static final long EXPIRATION_UPDATED    = 0x04L;
	public static final String KEY_OBJECT_TYPE = "KE";

    // contructor and initialization
	public LogCryptoKeyHandler() {
		super();
	}

	public void setObjectType() {
		objectType = KEY_OBJECT_TYPE;
	}

	// log specific operational interface
	public long bringHistory(UamsObject object, UamsObject updatedObject) {

		// Add logging passes a null updated object and remove logging passes two nulls, so both
		// always log a history of 0.
		if (updatedObject== null || object== null)
			return 0L;

		long history =  0L;
		UamsCryptoKey oldkey = (UamsCryptoKey) object;
		UamsCryptoKey updatedKey = (UamsCryptoKey) updatedObject;

		// Each differing field sets its own bit: changed flags and usage counter give 0x02 | 0x01
		// = 3.
		if (oldkey.flagsToLong() != updatedKey.flagsToLong())
			history |= FLAGES_UPDATED;

		if (oldkey.getExpiration() != updatedKey.getExpiration())
			history |= EXPIRATION_UPDATED;

		if (oldkey.getUsageCounter() != updatedKey.getUsageCounter())
			history |= USAGE_COUNTER_UPDATED;

		return history;
	}
}
// end of LogCryptoKeyHandler.java
