package mellano.uamsimpl.shared.utils.collection;

import mellano.uamsimpl.shared.utils.ExpirableCacheResult;

/**
 * Entry with the cache.
 */
class OrderedMapEntry implements ExpirableCacheResult {
	/**
	 * Key of the entry.
	 */
	Object key = "";

	/**
	 * Value of the entry.
	 */
	Object value;

	/**
	 * expiration time for the entry.
	 */
	long expiredAt = 0;

	/**
	 * Constructs an empty, never expiring entry.
	 */
	OrderedMapEntry() {
		this.value = "";
	}

	/**
	 * Constructs a new entry.
	 * 
	 * @param key     The key of the entry.
	 * @param value   The value of the entry.
	 * @param expired Expiration of the entry.
	 */
	OrderedMapEntry(Object key, Object value, long expired) {
		// A null key is stored as the empty string, so getKey never returns null.
		this.key = key == null ? "" : key;
		this.value = value;
		this.expiredAt = expired;
	}

	/**
	 * Getter method for the key of the entry.
	 * 
	 * @return Key of the entry.
	 */
	public Object getKey() {
		return key;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see mellano.uamsimpl.shared.utils.ExpirableCacheResult#getObject()
	 */
	public Object getObject() {
		return this.value;
	}

	/**
	 * Check if the value is expired.
	 * 
	 * @return true if the value is expired.
	 */
	public final boolean isExpired() {
		// An expiredAt of 0 means the entry never expires. Otherwise it expires only once the
		// clock is strictly past expiredAt, so with expiredAt 1000 it is still valid at exactly
		// 1000.
		return this.expiredAt != 0 && System.currentTimeMillis() > this.expiredAt;
	}
}
