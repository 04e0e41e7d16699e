/*
 * Applies a hashtable spec to a crypto key. Each recognised attribute that is present is parsed
 * and passed to the matching key setter, and absent ones leave the key unchanged. Date attributes
 * go through dateToLong, which accepts either epoch milliseconds as a Long or a day/month/year
 * string parsed by the shared formatter.
 */
package mellano.uamsimpl.shared.obj.manage.impl;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.server.crypto.UamsCryptoKeyImpl;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;
import mellano.uamsimpl.shared.utils.NonRFCBase64;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class UamsDefCryptoKeyUpdator implements UamsObjectCallbackHandler
{
    /**
     * Shared by every call and thread, so parsing is done under a lock on this instance; update
     * makes it strict, so impossible days such as a thirty-second are rejected.
     */
    private static final SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    
    public boolean update(UamsObject o, UamsObjectSpec spec) throws UamsOperationException, UamsVerificationException
    {
        // check that the spec is in the right type
        if(!(spec instanceof UamsObjectHashtableSpec)) { return false; }

        try
        {
            // fail on properties that are not dates
            format.setLenient(false);
            
            // update all the properties
            UamsObjectHashtableSpec ohspec = (UamsObjectHashtableSpec)spec;
            UamsCryptoKeyImpl keyImpl = (UamsCryptoKeyImpl)o;
            
            String v;
            
            if((v = (String)ohspec.get("cryptoAlgorithm")) != null) { keyImpl.setAlgorithm(v); }
            // Any value type is accepted by turning it into text first, so an Integer 128 and the
            // string "128" both set length 128; non-numeric text throws NumberFormatException,
            // which is not wrapped.
            if((ohspec.get("length")) != null) { keyImpl.setLength(Integer.parseInt((ohspec.get("length")+""))); }
            if((v = (String)ohspec.get("cryptoAlgorithmMode")) != null) { keyImpl.setAlgorithmMode(v); }
            if((v = (String)ohspec.get("cryptoAlgorithmPadding")) != null) { keyImpl.setAlgorithmPadding(v); }
            if((v = (String)ohspec.get("cryptoFormat")) != null) { keyImpl.setFormat(v); }
            if((v = (String)ohspec.get("formattedKey")) != null) { keyImpl.setFormattedKey(NonRFCBase64.decode(v)); }
            // The value must already be a Long; any other type fails with ClassCastException.
            if((ohspec.get("flags")) != null) { keyImpl.setFlags((Long)ohspec.get("flags")); }
            if((ohspec.get("creationDate")) != null) 
            { 
            	Object d = ohspec.get("creationDate"); 
            	try
        		{
    				// Any parse or setter failure is rethrown as UamsOperationException carrying
    				// the original exception's text.
    				keyImpl.setCreationDate(dateToLong(d));
    			} catch (Exception e)
    			{
    				throw new UamsOperationException(e.toString());
    			} 
            }
            if((ohspec.get("expiration")) != null) 
            { 
            	Object d = ohspec.get("expiration"); 
            	try
        		{
    				keyImpl.setExpiration(dateToLong(d));
    			} catch (Exception e)
    			{
    				throw new UamsOperationException(e.toString());
    			} 
            }
            if((ohspec.get("usageCounter")) != null) 
            { keyImpl.setUsageCounter(Long.parseLong(ohspec.get("usageCounter")+"")); }
            
            // return the success
            return true;
        }
        catch(UamsIllegalArgumentException iae)
        {
            // Setter rejections are converted so that callers only see the declared exception
            // types.
            throw new UamsOperationException(iae.getMessage());
        }
    }
    
    /**
     * Null gives 0 and a Long is returned unchanged. Anything else is parsed from its toString as
     * day/month/year, giving milliseconds at midnight of that day in the default time zone.
     */
    public static long dateToLong(Object date) throws ParseException
    {
    	if(date == null) return 0;
    	
    	if(date instanceof  java.lang.Long) return (Long)date;
    	
    	synchronized (format) {
    		return format.parse(date.toString()).getTime();
    	}
    }
}
