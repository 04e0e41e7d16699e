package mellano.uams;

/**
 * Read access to named properties.
 */
public interface UamsPropertiesReader {

	public Object getProperty(String key);

	public Object getProperty(String key, Object _default);
}
