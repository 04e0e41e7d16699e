package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;

/**
 * Enables a module to obtain properties of the environment.
 * The properties may be taken as from "common configuration" or from system environment properties.
 *
 */
public interface UamsEnvironmentLoader {
	/**
	 * An array that contains list of values that should be defined as TRUE.
	 */
	public final static String[] trueStringValues = { "true", "yes", "y", "1",  Boolean.TRUE.toString() };
	
	/**
	 * Returns String property value.
	 * 
	 * @param name property name.
	 * @return property String value.
	 * @throws UamsOperationException.
	 */
	public String getProperty(String name) throws UamsOperationException;
	
	/**
	 * Returns String property value.
	 * 
	 * @param name property name.
	 * @param defaultValue default value that should be given if required property not found.
	 * @return property String value.
	 * @throws UamsOperationException.
	 */
	public String getProperty(String name, String defaultValue) throws UamsOperationException; 
	
	/**
	 * Returns int property value.
	 * 
	 * @param name property name.
	 * @param defaultValue default value that should be given if required property not found.
	 * @return property int value.
	 * @throws UamsOperationException.
	 */
	public int getPropertyInt(String name, int defaultValue) throws UamsOperationException; 
	
	/**
	 * Returns boolean property value.
	 * 
	 * @param name property name.
	 * @param defaultValue default value that should be given if required property not found.
	 * @return property boolean value.
	 * @throws UamsOperationException.
	 */
	public boolean getPropertyBoolean(String name, boolean defaultValue) throws UamsOperationException;
}
