/*
 * Strips the login name up to and including the last configured delimiter before later login steps
 * read it. init reads the delimiter and rejects a missing or blank value, so the step that
 * createService hands out depends on init having run first. login then writes the shortened name
 * back into the shared input data.
 */
package mellano.uamsimpl.server.login.step.utils;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleDescriptor;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

public class ParseLoginNameStepModule extends AbstractStepModule
{
	/**
	 * Configuration Parameter: delimiter after which the user name starts.
	 */
	public static final String 	PN_USER_NAME_DELIMITER	= "user.name.delimiter";
	
	protected String delim = null;
	
public UamsModuleDescriptor introduce()
	{
		return null;
	}
	
/**
 * Initialize this module. 
 */
public void init(UamsModuleManagmentContext mMgr, UamsConfigProperties cfg) throws UamsOperationException
	{
		super.init(mMgr, cfg);

		delim = cfg.getString(PN_USER_NAME_DELIMITER, null);
		// A whitespace-only value is rejected, but an accepted delimiter keeps any surrounding
		// spaces and is matched exactly as configured.
		if(delim == null || delim.trim().length() == 0) throw new UamsConfigurationException("User Name delimiter not defined: "+PN_USER_NAME_DELIMITER);
	}

protected UamsService createService()
	{
		return new ParseLoginNameStep();
	}
	
	/**
	 * Terminate this module.
	 */
	public void terminate() throws UamsOperationException {
		super.terminate();
	}

protected class ParseLoginNameStep extends AbstractStep
	{	
	protected ParseLoginNameStep()
		{
		}
		
	public UamsLoginSPResponse login(StepLoginContext ctx, UamsLoginInputData inData)
		{
			int 		ndx 	= 0;
		 	
		 	String userName = inData.getName();	
		 	if (userName == null || userName.trim().equals("")) {			
				return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("User name was not supplied."));
			}
		 	
		 	//
		 	// Keep only the part after the last delimiter.
		 	//
		 	ndx = userName.lastIndexOf(delim);
		 	// Example with delimiter "/": in "corp/user1" ndx is 4, which is below 10-1, so the
		 	// name becomes "user1". A name without the delimiter skips both branches and stays as
		 	// it is.
		 	if(ndx > -1 && ndx < userName.length()-delim.length()) userName = userName.substring(ndx+delim.length());
		 	else {
		 		// Here the delimiter ends the name, as in "corp/", which would leave an empty
		 		// name, so the step fails instead of passing it on.
		 		if(ndx > -1 && ndx == userName.length()-delim.length()) {
		 			return new SPResponse(setStatus(ctx, 3), new UamsVerificationException("After delimiter removed User name's length is zero:"+userName));
		 		}
		 	}
		 	inData.setName(userName);
		 	 
		 	setStatus(ctx, 1);
		 	return new SPResponse(ctx, null);		 		
		}
	}

}
