/*
 * Sets the business entity and environment of an ACM logic environment from the spec's
 * "businessEntity" and "environment" entries; any spec that is not a hashtable spec returns false.
 */
package mellano.uamsx.acm.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

public class ACMUamsDefLogicEnvUpdator implements  UamsObjectCallbackHandler
  {
	  public boolean update(UamsObject uamsobject, UamsObjectSpec uamsobjectspec)
	        throws UamsOperationException, UamsVerificationException
	    {
	  		
	  		if(!(uamsobjectspec instanceof UamsObjectHashtableSpec))
	  			return false;
	  		ACMLogicEnvironment so = (ACMLogicEnvironment)uamsobject;
	  		UamsObjectHashtableSpec spec = (UamsObjectHashtableSpec)uamsobjectspec;
	  		
	  		// There is no null check, so a missing entry passes null to the setter and both fields
	  		// are overwritten on every call.
	  		so.setBusinessEntity((String)spec.get("businessEntity"));
	  		so.setEnvironment((String)spec.get("environment"));
	  		return true;
	    	
	    }
  }
