/*
 * Validates a single sign-on token with the agent API that the parent module sets up, reusing its
 * agentAPI, initDef and m_initSucceeded state. Each login first retries the agent connection if it
 * has not yet succeeded. It then decodes the token, which arrives as the credential password, into
 * an attribute list and copies the session spec and id out of that list. Finally it asks the agent
 * to log in with that session. A non-zero decode status or any login answer other than 1 ends the
 * step with status 3 and an exception that names the returned code.
 */
package mellano.uamsimpl.server.login.step.auth;

import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsService;
import mellano.uams.login.UamsLoginInputData;
import mellano.uams.login.UamsLoginSPResponse;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.login.SPResponse;
import mellano.uamsimpl.shared.login.step.AbstractStepModule;
import mellano.uamsimpl.shared.login.step.StepLoginContext;

import netegrity.siteminder.javaagent.Attribute;
import netegrity.siteminder.javaagent.AttributeList;
import netegrity.siteminder.javaagent.RealmDef;
import netegrity.siteminder.javaagent.ResourceContextDef;
import netegrity.siteminder.javaagent.SessionDef;
import netegrity.siteminder.javaagent.TokenDescriptor;
import netegrity.siteminder.javaagent.UserCredentials;

/**
 * 
 * SiteMinder5AuthStepModule will read the token, 
 * check if its a SSO Token, if so, it will verify it and see if its valid.
 * 
 */
public class SiteMinder5AuthStepModule extends SiteMinderAuthStepModule{
    
    public SiteMinder5AuthStepModule(){
    	super();
    }
    
    /**
     * Initialization of the SiteMinder authentication step.
     */
    public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException{
		// All configuration and the first connection attempt happen in the parent; this class
		// reads no properties of its own.
		super.init(ctx, props);
    }
    
	/**
	 * Overrides the parent, so the service handed out decodes a token before the session login
	 * instead of treating the credential as a ready-made session.
	 */
	protected UamsService createService()
	{
		return(new SiteMinder5AuthStep());
	}

	/**
	 * SiteMinderAuth Login step. 
	 */
	protected class SiteMinder5AuthStep extends AbstractStep
	{
		protected SiteMinder5AuthStep()
		{
		}

		public UamsLoginSPResponse login(
			StepLoginContext ctx,
			UamsLoginInputData data)
		{
    		
			int loginErr = 0;
			
			//Try to initiate a connection
			if(!m_initSucceeded){
				// m_initSucceeded is shared with the module, so a successful retry here also lets
				// terminate() call unInit on the agent.
				int initErr = agentAPI.init(initDef);
				if (initErr != 0)	
					return new SPResponse(
						setStatus(ctx, 3),
						new UamsOperationException("Cannot establish connection to SiteMinder Server."));
				else
					m_initSucceeded = true;   				
			}			
						
			//Retrieve the session ticket from the credential.
			SessionDef session = new SessionDef();
			// These first id and spec values are replaced below when the decoded attributes carry
			// id 205 or 209; until then the spec is the raw token passed to decodeSSOToken.
			session.id = data.getName();
			session.spec = ((UamsPasswordCredential)data.getCredential()).getPassword();
	        
	        //decode the SSO token to get the attributeList
			AttributeList attrList = new AttributeList();
		    // Fills attrList in place; the list is read only after the return status is found to
		    // be 0.
		    int statusCode = agentAPI.decodeSSOToken(session.spec, new TokenDescriptor((byte)1, false), attrList, false, null);
			
		    if (statusCode != 0) 
			{
	        	// Any other non-zero status keeps this generic text; for example, status -7 gives
	        	// "unexpected return status -7 returned.".
	        	String errString = "unexpected return status " + statusCode + " returned.";
            	if (statusCode == -1)
	            {
					errString = "The token was not decoded.";
	            }
	            else if (statusCode == -3)
				{
					errString = "There was no connection to the Policy Server.";
				}
				else if (statusCode == -55)
				{
					errString = "The attribute list is invalid.";
				}
            	return new SPResponse(
            		setStatus(ctx, 3),
            		new UamsOperationException("Call to agentAPI.decodeSSOToken failed: " + errString));
			}
			
			//Go through attList and take the session spec (209) and id (205) from it
			for (int i = 0; i < attrList.getAttributeCount(); i++) 
			{
				Attribute attr = attrList.getAttributeAt(i);
				// substring drops the final character of each attribute value, so a value of
				// length 5 keeps only its first 4 characters.
				String key = new String(attr.value);
				if(attr.id==209){
					session.spec= key.substring(0,key.length()-1);
				}
				if(attr.id==205){
					session.id=key.substring(0,key.length()-1);
				}
			}
			
	    	//Validate the session ticket
			loginErr = agentAPI.login("", new ResourceContextDef("", "", "", ""), new RealmDef(), new UserCredentials("",""), session, attrList);

			// Unlike decodeSSOToken, login signals success with 1, so a 0 here is a failure and
			// gets the generic message; the attribute list passed to login is the decoded one.
			if (loginErr != 1)
			{
				String errString = "unexpected return status " + loginErr + " returned.";
				if (loginErr == -1)
				{
					errString = "FAILURE";
				}
				else if (loginErr == -51)
				{
					errString = "INVALID_REALMDEF";
				}
				else if (loginErr == -53)
				{
					errString = "INVALID_SESSIONDEF";
				}
				else if (loginErr == -50)
				{
					errString = "INVALID_RESCTXDEF";
				}
				else if (loginErr == -52)
				{
					errString = "INVALID_USERCREDS";
				}
				else if (loginErr == -55)
				{
					errString = "INVALID_ATTRLIST";
				}
				else if (loginErr == -3)
				{
					errString = "NOCONNECTION";
				}
				else if (loginErr == -2)
				{
					errString = "TIMEOUT";
				}
				else if (loginErr == 2)
				{
					errString = "NO";
				}
				else if (loginErr == 3)
				{
					errString = "CHALLENGE";
				}
				// Every failed answer, whether a bad definition, a timeout or a challenge, maps to
				// the same status 3; only the message text tells them apart.
				return new SPResponse(
					setStatus(ctx, 3),
					new UamsOperationException("Session re-login failed with SiteMinder Server. It returned " + errString + "."));
			}
			else
				return new SPResponse(ctx, null);
		
		}		
	}
}
