package mellano.uamsimpl.shared.utils.property;

import mellano.uamsimpl.shared.service.UamsSystemPropertiesReader;

/**
 * Fallback properties reader used when the UAMS system properties service
 * is not available. Every getter returns the default value it receives.
 */

class StubPropertiesReader implements UamsSystemPropertiesReader {

	/**
	 * Its only use is as the cached fallback in UamsSystemPropertiesReaderUtil after the service
	 * lookup fails.
	 */
	public StubPropertiesReader() {
		super();
	}

	/**
	 * Returns the default value received with argument.
	 */
	public boolean getBoolean(Object caller, String property, boolean def) {

		// The caller and property name are ignored. Array and object defaults come back as the
		// same reference the caller passed, so a null default returns null and changing the
		// returned array changes the caller's default.
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public boolean[] getBooleanArray(Object caller, String property,
			boolean[] def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public float getFloat(Object caller, String property, float def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public float[] getFloatArray(Object caller, String property, float[] def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public int getInt(Object caller, String property, int def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public int[] getIntArray(Object caller, String property, int[] def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public Object getObject(Object caller, String property, Object def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public Object[] getObjectArray(Object caller, String property, Object[] def) {
		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public String getString(Object caller, String property, String def) {

		return def;
	}

	/**
	 * Returns the default value received with argument.
	 */
	public String[] getStringArray(Object caller, String property, String[] def) {
		return def;
	}

}
