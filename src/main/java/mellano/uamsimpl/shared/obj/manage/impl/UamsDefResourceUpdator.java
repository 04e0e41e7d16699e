/*
 * Applies a hashtable spec to a resource. The resource's type string selects a type-specific spec
 * wrapper and update step, and then a policy name and a role list from the spec are applied for
 * every type. For crypto resources the wrapper's values are copied onto the crypto implementation,
 * skipping absent or non-positive ones.
 */
package mellano.uamsimpl.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsVerificationException;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.server.crypto.UamsCryptoResourceImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsClassResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsCryptoResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsEjbResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsGuiResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsUrlResourceSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;

public class UamsDefResourceUpdator implements UamsObjectCallbackHandler
{
    public boolean update(UamsObject o, UamsObjectSpec spec) throws UamsOperationException, UamsVerificationException
    {
        UamsClassResourceSpec crspec = null;
        UamsEjbResourceSpec ejbspec = null;
        
        // check that the spec is in the right type
        if(!(spec instanceof UamsObjectHashtableSpec)) { return false; }
        
        UamsObjectHashtableSpec ohspec = (UamsObjectHashtableSpec)spec;
        
        // The roles value must be a String array and policy a String; other types fail with
        // ClassCastException.
        String[] roles = (String[])ohspec.get("roles");
        String policy = (String)ohspec.get("policy");
        
        UamsResource r = (UamsResource)o;
        // Makes sure a property set exists before roleList is stored below.
        if(r.getProperties() == null) { r.setProperties(new UamsProperties()); }
        
        // Types are compared as exact strings, so an unrecognised type skips the type-specific
        // step but still gets policy and roles.
        if("<class>".equals(r.getType()))
        {
            updateClassResource(r, new UamsClassResourceSpec(ohspec));
        }
        else if("<ejb>".equals(r.getType()))
        {
            updateEjbResource(r, new UamsEjbResourceSpec(ohspec));
        }
        else if("<url>".equals(r.getType()))
        {
            updateUrlResource(r, new UamsUrlResourceSpec(ohspec));
        }
        else if("<gui>".equals(r.getType()))
        {
            updateGuiResource(r, new UamsGuiResourceSpec(ohspec));
        }
        else if("<crypto>".equals(r.getType()))
        {
            // Unlike the other wrappers, the crypto spec also receives the resource name.
            updateCryptoResource(r, new UamsCryptoResourceSpec(r.getName(), ohspec));
        }
        
        if(policy != null)
        {
            r.setPolicy(policy);
        }
                
        if(roles != null)
        {
            // Stored as a property named roleList rather than through a dedicated setter.
            r.setProperty("roleList",roles);
        }
        
        return true;
    }
    
    /**
     * The resource must be a UamsCryptoResourceImpl, or the cast throws ClassCastException. Only
     * non-null text and positive numbers are copied, so a key length of 0 keeps the current length
     * while 256 replaces it; a value can never be cleared or set to zero through this path.
     */
    private void updateCryptoResource(UamsResource r, UamsCryptoResourceSpec crss)
    {
        UamsCryptoResourceImpl crsi = (UamsCryptoResourceImpl)r;
        if(crss.getAlgorithmName() != null) 
        	crsi.setAlgorithmName(crss.getAlgorithmName());
        if(crss.getAlgorithmMode() != null) 
        	crsi.setAlgorithmMode(crss.getAlgorithmMode());
        if(crss.getAlgorithmPadding() != null) 
        	crsi.setAlgorithmPadding(crss.getAlgorithmPadding());
        if(crss.getMessageExpiration() > 0) 
        	crsi.setMessageExpiration(crss.getMessageExpiration());
        if(crss.getKeyLength() > 0) 
        	crsi.setKeyLength(crss.getKeyLength());
        if(crss.getKeyExpiration() > 0) 
        	crsi.setKeyExpiration(crss.getKeyExpiration());
        if(crss.getKeyUsageLimit() > 0) 
        	crsi.setKeyUsageLimit(crss.getKeyUsageLimit());
        if(crss.getKeyHistoryLength() > 0) 
        	crsi.setKeyHistoryLength(crss.getKeyHistoryLength());
        // Key history and current key follow the null rule, so omitting them keeps the existing
        // values.
        if(crss.getKeyHistory() != null) 
        	crsi.setKeyHistory(crss.getKeyHistory());
        if(crss.getCurrentKey() != null) 
        	crsi.setCurrentKeyId(crss.getCurrentKey());
        if(crss.getHeaderAttributes() > 0) 
        	crsi.setHeaderAttributes(crss.getHeaderAttributes());
        if(crss.getTrailerAttributes() > 0) 
        	crsi.setTrailerAttributes(crss.getTrailerAttributes());
    }
    
    private void updateGuiResource(UamsResource r, UamsGuiResourceSpec guispec)
    {
        
    }
    
    private void updateUrlResource(UamsResource r, UamsUrlResourceSpec urlspec)
    {
        
    }
    
    private void updateClassResource(UamsResource r, UamsClassResourceSpec crspec)
    {
        
    }

    private void updateEjbResource(UamsResource r, UamsEjbResourceSpec ejbspec)
    {
        
    }
}
