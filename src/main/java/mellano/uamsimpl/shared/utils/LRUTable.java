package mellano.uamsimpl.shared.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Least recently used cache of limited size. Entries may carry an expiration time:
 * an expired entry is not found. A null value is cached as well (as a "not found" mark).
 */
public class LRUTable {

	private final HashMap m_table = new HashMap();
	private final LRUEntry m_head = new LRUEntry();
	private final int m_size;
	private final long m_ttl;

	/**
	 * @param size maximum number of entries
	 */
	public LRUTable(int size) {
		this(size, 0);
	}

	/**
	 * @param size maximum number of entries
	 * @param ttl seconds an entry lives when put without an expiration time, 0 for ever
	 */
	public LRUTable(int size, int ttl) {
		m_size = size;
		m_ttl = ttl * 1000L;
	}

	/**
	 * @return the entry, or null when the key is absent or its entry has expired
	 */
	public synchronized CacheResult get(Object key) {
		LRUEntry entry = (LRUEntry) m_table.get(key);
		if (entry == null)
			return null;
		if (entry.isExpired()) {
			entry.remove();
			m_table.remove(key);
			return null;
		}
		entry.remove();
		entry.insert(m_head, m_head.next);
		return entry;
	}

	public CacheResult put(Object key, Object value) {
		return put(key, value, m_ttl > 0 ? System.currentTimeMillis() + m_ttl : 0);
	}

	/**
	 * @param expiredAt time in milliseconds after which the entry is expired, 0 for never
	 * @return the replaced entry, or null
	 */
	public synchronized CacheResult put(Object key, Object value, long expiredAt) {
		LRUEntry old = (LRUEntry) m_table.remove(key);
		if (old != null)
			old.remove();
		while (m_table.size() >= m_size && m_head.prev != m_head) {
			LRUEntry last = m_head.prev;
			last.remove();
			m_table.remove(last.key);
		}
		if (m_size > 0)
			m_table.put(key, new LRUEntry(key, value, m_head, m_head.next, expiredAt));
		return old;
	}

	/**
	 * @return the removed entry, or null
	 */
	public synchronized CacheResult remove(Object key) {
		LRUEntry entry = (LRUEntry) m_table.remove(key);
		if (entry != null)
			entry.remove();
		return entry;
	}

	public synchronized void clear() {
		m_table.clear();
		m_head.next = m_head;
		m_head.prev = m_head;
	}

	/**
	 * @return the keys at the time of the call
	 */
	public synchronized Iterator keys() {
		return new ArrayList(m_table.keySet()).iterator();
	}
}
