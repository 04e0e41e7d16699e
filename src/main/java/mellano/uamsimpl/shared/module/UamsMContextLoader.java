package mellano.uamsimpl.shared.module;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;

import java.util.Vector;

/**
 * Enables a module to obtain 
 * information about other modules management configurations.
 * 
 * <p>
 * In addition it enables to obtain value of variable defenied in 
 * this module configurations extended properties.
 * 
 *
 */
public interface UamsMContextLoader extends UamsService { 

	/**
	 * Returns module configurations.
	 * 
	 * @return module configurations. 
	 * @throws UamsOperationException
	 */
	public Vector getModuleCofigurations() throws UamsOperationException;
	
	/**
	 * Sets global module configurations.
	 * 
	 * @param configs module configurations.
	 * @throws UamsOperationException
	 */
	public void setModuleConfigurations(Vector configs) throws UamsOperationException;
	
	/**
	 * Gets configuration property value.
	 * 
	 * @param mcc module management context configuration.
	 * @param property property name.
	 * @return Value of the property.
	 */
	public String getVariable(UamsModuleContext mcc, String property);
	
	/**
	 * Gets configuration property value.
	 * 
	 * @param property property name.
	 * @return Value of the property.
	 */
	public String getVariable(String property);
}
