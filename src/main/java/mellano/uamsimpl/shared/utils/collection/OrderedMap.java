package mellano.uamsimpl.shared.utils.collection;

import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Sorted map whose values expire a fixed time after they are put.
 */
public class OrderedMap {

	private final TreeMap map = new TreeMap();
	private final long ttl;

	/**
	 * @param ttl milliseconds a value lives, 0 for ever
	 */
	public OrderedMap(int ttl) {
		this.ttl = ttl;
	}

	public void put(Object key, Object value) {
		map.put(key, new OrderedMapEntry(key, value, ttl > 0 ? System.currentTimeMillis() + ttl : 0));
	}

	/**
	 * @return the entry (an ExpirableCacheResult), or null
	 */
	public Object get(Object key) {
		return map.get(key);
	}

	public Object remove(Object key) {
		return map.remove(key);
	}

	public Object lastKey() {
		return map.lastKey();
	}

	/**
	 * @return a copy of the keys, so the map may be changed while they are walked
	 */
	public Set keySet() {
		return new TreeSet(map.keySet());
	}

	public int size() {
		return map.size();
	}

	public void clear() {
		map.clear();
	}
}
