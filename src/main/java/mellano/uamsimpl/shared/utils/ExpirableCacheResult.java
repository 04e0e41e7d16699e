package mellano.uamsimpl.shared.utils;

/**
 * A cache entry with an expiration time.
 */
public interface ExpirableCacheResult extends CacheResult {

	public boolean isExpired();
}
