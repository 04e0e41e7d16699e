package mellano.uams.module;

import mellano.uams.UamsNotImplementedException;
import mellano.uams.UamsOperationException;

import java.util.Properties;
import java.util.Set;

/**
 * Interface used to read configuration properties based on key.<br> All methods
 * have default value as param. The default is used in case that value is not
 * found by key OR failed to read value based on the key. All value key should be
 * at full path e.g. "uams.module.URLResource.url"
 *
 */
public interface UamsConfigProperties {

	/**
	 * Returns string value of entry which is ciphered by key, based on passed
	 * key of the entry. In case that the entry is not exist or failed to obtain
	 * value based on the passed key this method returns <i>defaultValue</i>.
	 */
	public String getSensitiveString(String key, String defaultValue)
			throws UamsOperationException;

	/**
	 * Returns string value of entry, based on passed key of the entry. In case
	 * that the entry is not exist or failed to obtain value based on the passed
	 * key this method returns <i>defaultValue</i>.
	 */
	public String getString(String key, String defaultValue)
			throws UamsOperationException;

	/**
	 * Returns int value of entry, based on passed key of the entry. In case that
	 * the entry is not exist or failed to obtain value based on the passed key
	 * this method returns <i>defaultValue</i>.
	 */
	public int getInt(String key, int defaultValue)
			throws UamsOperationException;

	/**
	 * Returns long value of entry, based on passed key of the entry. In case
	 * that the entry is not exist or failed to obtain value based on the passed
	 * key this method returns <i>defaultValue</i>.
	 */
	public long getLong(String key, long defaultValue)
			throws UamsOperationException;
	
	/**
	 * Returns long value of entry, based on passed key of the entry. In case
	 * that the entry is not exist or failed to obtain value based on the passed
	 * key this method returns <i>defaultValue</i>.
	 * 
	 * measurementOption is pased and it allows to control the measurement time and returned value.
	 */
	public long getLong(String key, long defaultValue, int measurementOption)
			throws UamsOperationException;
	/**
	 * Returns float value of entry, based on passed key of the entry. In case
	 * that the entry is not exist or failed to obtain value based on the passed
	 * key this method returns <i>defaultValue</i>.
	 */
	public float getFloat(String key, float defaultValue)
			throws UamsOperationException;

	/**
	 * Returns boolean value of entry, based on passed key of the entry. In case
	 * that the entry is not exist or failed to obtain value based on the passed
	 * key this method returns <i>defaultValue</i>.
	 */
	public boolean getBoolean(String key, boolean defaultValue)
			throws UamsOperationException;

	/**
	 * Returns value of entry, based on passed key of the entry. In case that the
	 * entry is not exist or failed to obtain value based on the passed key this
	 * method returns <i>defaultValue</i>.
	 */
	public Object getObject(String key, Object defaultValue)
			throws UamsOperationException;

	/**
	 * Returns String array which is comma separated of string value of entry,
	 * based on passed key of the entry. In case that the entry is not exist or
	 * failed to obtain value based on the passed key this method returns
	 * <i>defaultValue</i>.
	 */
	public String[] getStringArray(String key, String[] defaultValue)
			throws UamsOperationException;

	/**
	 * Returns int array of entry which is comma separated of string value of
	 * entry, based on passed key of the entry. In case that the entry is not
	 * exist or failed to obtain value based on the passed key this method
	 * returns <i>defaultValue</i>.
	 */
	public int[] getIntArray(String key, int[] defaultValue)
			throws UamsOperationException;

	/**
	 * Returns long array of entry which is comma separated of string value of
	 * entry, based on passed key of the entry. In case that the entry is not
	 * exist or failed to obtain value based on the passed key this method
	 * returns <i>defaultValue</i>.
	 */
	public long[] getLongArray(String key, long[] defaultValue)
			throws UamsOperationException;

	/**
	 * Returns float array of entry which is comma separated of string value of
	 * entry, based on passed key of the entry. In case that the entry is not
	 * exist or failed to obtain value based on the passed key this method
	 * returns <i>defaultValue</i>.
	 */
	public float[] getFloatArray(String key, float[] defaultValue)
			throws UamsOperationException;

	/**
	 * Returns boolean array of entry which is comma separated of string value of
	 * entry, based on passed key of the entry. In case that the entry is not
	 * exist or failed to obtain value based on the passed key this method
	 * returns <i>defaultValue</i>.
	 */
	public boolean[] getBooleanArray(String key, boolean[] defaultValue)
			throws UamsOperationException;

	/**
	 * Returns an array of Objects which is comma separated of string value of
	 * entry, based on passed key of the entry. In case that the entry is not
	 * exist or failed to obtain value based on the passed key this method
	 * returns <i>defaultValue</i>. <br><i> Subclasses of configProperties which does not support getting the array of the objects may throw {@link UamsNotImplementedException}</i>
	 */
	public Object[] getObjectArray(String key, Object[] defaultValue)
			throws UamsNotImplementedException;

	/**
	 * Returns properties hashtable of entry which are itself properties entries,
	 * based on passed key of the entry. In case that the entry is not exist or
	 * failed to obtain value based on the passed key this method returns
	 * <i>defaultValue</i>.
	 */
	public Properties getPropertyList(String key, Properties defaultValue)
			throws UamsOperationException;

	/**
	 * Returns all the propeties represented by Map.Entry instances
	 */
	public Set entrySet();

	/**
	 * Returns <code>true</code> if the given key is in this map,
	 * <code>false</code> otherwise.
	 */
	public boolean containsKey(String key);

	/**
	 * Sets specific property for all the module properties.
	 */
	public void setSharedProperties(String key, Object value);

	/**
	 * Gets specific property for all the module properties.
	 */
	public Object getSharedProperties(String key);

}
