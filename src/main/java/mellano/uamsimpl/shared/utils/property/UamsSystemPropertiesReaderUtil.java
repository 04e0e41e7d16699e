package mellano.uamsimpl.shared.utils.property;

import mellano.uams.UamsException;
import mellano.uams.UamsSystem;
import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

/**
 * This is an API used to get system properties.
 * Falls back to the supplied defaults when the properties service
 * cannot be obtained.
 */
public final class UamsSystemPropertiesReaderUtil {

	/**
	 * Once set, this is never reset to null. A failed lookup therefore caches the stub, and the
	 * service is not asked for again while this class is loaded.
	 */
	private static  UamsSystemPropertiesReader propertiesReader =null;

	/**
	 * get the UAMS interface for properties
	 */
	private static final UamsSystemPropertiesReader getUamsSystemPropertiesReader() {
		// The lookup runs only while nothing is cached. Every public getter goes through here, so
		// the first call to any of them triggers it.
		if (propertiesReader == null) {
		    try {
				propertiesReader = (UamsSystemPropertiesReader)
																	UamsSystem.getService(null, 
																			                          "UamsSystemProperties");
    		}
			catch (UamsException x) {
				// The failure is logged once. From then on every getter returns the default the
				// caller supplied.
				DebugLog.log(
						"N/A",
						"UamsSystemPropertiesReaderUtil",
						"getUamsSystemPropertiesReader",
						UamsException.getNestedMessage(
							"failed to get service: UamsSystemProperties",
							x));
				propertiesReader = new StubPropertiesReader();
			}
		}
		return propertiesReader;
	}

	/**
		* get a system property that was not transfered as an argument
	 */
	public static final String getString(
		Object caller,
		String property,
		String def) {
		// The caller and default are passed through unchanged. What comes back for a missing
		// property depends on the reader in use.
		return getUamsSystemPropertiesReader().getString(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static int getInt(Object caller, String property, int def) {
		return getUamsSystemPropertiesReader().getInt(caller, property, def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static float getFloat(Object caller, String property, float def) {
		return getUamsSystemPropertiesReader().getFloat(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static boolean getBoolean(Object caller, String property, boolean def) {
		return getUamsSystemPropertiesReader().getBoolean(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static Object getObject(Object caller, String property, Object def) {
		return getUamsSystemPropertiesReader().getObject(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static String[] getStringArray(
		Object caller,
		String property,
		String[] def) {
		return getUamsSystemPropertiesReader().getStringArray(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static int[] getIntArray(
		Object caller,
		String property,
		int[] def) {
		return getUamsSystemPropertiesReader().getIntArray(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static float[] getFloatArray(
		Object caller,
		String property,
		float[] def) {
		return getUamsSystemPropertiesReader().getFloatArray(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static boolean[] getBooleanArray(
		Object caller,
		String property,
		boolean[] def) {
		return getUamsSystemPropertiesReader().getBooleanArray(
			caller,
			property,
			def);
	}
	/**
		* get a system property that was not transfered as an argument
	 */
	public static Object[] getObjectArray(
		Object caller,
		String property,
		Object[] def) {
		return getUamsSystemPropertiesReader().getObjectArray(
			caller,
			property,
			def);
	}
}
