package mellano.uamsimpl.server.ejb.wl7.util;

import mellano.uams.UamsVerificationException;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

import weblogic.security.spi.Resource;

/**
 * This object holds the EJB resource according to UAMS resouce specifications.
 * Object is initialized by BEA resource. 
 * 
 */
public class UamsEjbWL7ResourceSpec extends UamsEjbResourceSpec
{
	/****************************************************************************
	 * consts for wl resource
	 ****************************************************************************/
	// the BEA type value for ejb resources
	public static final String EJB_TYPE			= "<ejb>";
	public static final String MODULE_NAME_KEY	= "module";
	public static final String EJB_NAME_KEY		= "ejb";
	public static final String METHOD_NAME_KEY	= "method";

	/*
	 *******************************************************************************************
	 * public methods
	 *******************************************************************************************
	 */

	/**
	 * Initialize the resource element from a BEA resource
	 * @param resource BEA resource to initialize from
	 * @throws UamsVerificationException
	 */
	public UamsEjbWL7ResourceSpec(Resource resource) throws UamsVerificationException
	{
		// The fields start from the three-null superclass constructor and are then filled from the
		// resource below.
		super(null, null, null);

		// resource and its type must be non-null; either one being null ends in
		// NullPointerException.
		String type = resource.getType();
		
		// the type must be ejbType
		if(!type.equals(EJB_TYPE))
		{
			// Any type other than EJB_TYPE, compared case-sensitively, is logged and rejected with
			// this code before any field is set.
			UamsVerificationException e = new UamsVerificationException(1400001);
			DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_CONNECTIVITY, e);
			throw e;
		}//end of if
		
		// store the rest of the information
		long id = resource.getID();
		String[] keys = resource.getKeys();
		String[] values = resource.getValues();
		
		// initialize the object fields from the bea resource
		this.id = id;
		// keys and values must be non-null. Keys match case-insensitively, and by index against
		// values. A key with no value at its index is skipped, a repeated key keeps its last
		// value, and a missing key leaves its field unset.
		for(int j=0; j<keys.length; j++)
		{
			String key = keys[j];
			if(key.equalsIgnoreCase(MODULE_NAME_KEY) && j<values.length)
				moduleName = values[j];
			if(key.equalsIgnoreCase(EJB_NAME_KEY) && j<values.length)
				ejbName = values[j];
			if(key.equalsIgnoreCase(METHOD_NAME_KEY) && j<values.length)
				method = values[j];
		}//end of for
	}/*end of method*/
	
}/*end of class*/
