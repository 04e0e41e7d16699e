package mellano.uamsimpl.shared.obj.impl.resource;

import mellano.uams.storage.UamsObjectSpec;

/**
 * Resource specification interface. 
 * All resource specs must implement this.
 */
public interface UamsResourceSpec extends UamsObjectSpec 
{
    /** 
     * Represents the default delimiter for resources. 
     */
    public static final char DEFAULT_DELIM = '.';
	
    /**
     * Returns the resource delimiter.
     * 
     * @return char Represents the resource delimiter. 
     */
    public char getDelim();
}
