/*
 * Keeps a per-thread marker, optionally with a pool name, in a ThreadLocal map. mark sets it for
 * the calling thread only and unmark clears it. isMarked and getMarkedPoolName read it back,
 * giving false or null on a thread never marked.
 */
package mellano.uamsimpl.server.storage.ha;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides capabilities to preserve current
 * locked status of a connection to a specific pool 
 * (for thread, not globally).
 */
public final class HABouncingMediator
{
	private static enum LocalProperty
	{
		MARK,
		POOL_NAME
	}
	
	private static ThreadLocal<Map<LocalProperty, Object>> threadLocal = new ThreadLocal<Map<LocalProperty, Object>>();
	
	public static void mark()
	{
		// A fresh map replaces any earlier one, so a pool name set earlier by mark(String) is
		// dropped.
		Map<LocalProperty, Object> map = new HashMap<LocalProperty, Object>(1);
		map.put(LocalProperty.MARK, true);
		threadLocal.set(map);
	}
	
	public static void unmark()
	{
		threadLocal.set(null);
	}
	
	public static void mark(String poolName)
	{
		Map<LocalProperty, Object> map = new HashMap<LocalProperty, Object>(2);
		map.put(LocalProperty.MARK, true);
		map.put(LocalProperty.POOL_NAME, poolName);
		threadLocal.set(map);
	}
	
	public static boolean isMarked()
	{
		Map<LocalProperty, Object> map = threadLocal.get();
		if (map != null)
		{
			Boolean mark = (Boolean) map.get(LocalProperty.MARK);
			return mark == null? false:mark;
		}
		return false;
	}
	
	public static String getMarkedPoolName()
	{
		Map<LocalProperty, Object> map = threadLocal.get();
		if (map != null)
		{
			return (String) map.get(LocalProperty.POOL_NAME);
		}
		return null;
	}
}
