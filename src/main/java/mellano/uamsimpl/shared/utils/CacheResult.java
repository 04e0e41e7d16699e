package mellano.uamsimpl.shared.utils;

/**
 * An entry found in a cache.
 */
public interface CacheResult {

	/** @return the cached value, which may be null */
	public Object getObject();
}
