/*
 * Declares typed lookups, each taking a requesting object, a key and a last argument of the
 * result's type. MulticastGroupCommunicator reads event.ip, event.port and event.interface through
 * getString and getInt with a null requester.
 */
package mellano.uamsimpl.shared.service;

import mellano.uams.UamsService;

/**
 * Typed read access to a set of system properties.
 */
public interface UamsSystemPropertiesReader extends UamsService {

	public String getString(Object requester, String key, String dflt);

	/**
	 * MulticastGroupCommunicator passes -1 as the last argument for event.port.
	 */
	public int getInt(Object requester, String key, int dflt);

	public float getFloat(Object requester, String key, float dflt);

	public boolean getBoolean(Object requester, String key, boolean dflt);

	public Object getObject(Object requester, String key, Object dflt);

	public String[] getStringArray(Object requester, String key, String[] dflt);

	public int[] getIntArray(Object requester, String key, int[] dflt);

	public float[] getFloatArray(Object requester, String key, float[] dflt);

	public boolean[] getBooleanArray(Object requester, String key, boolean[] dflt);

	public Object[] getObjectArray(Object requester, String key, Object[] dflt);
}
