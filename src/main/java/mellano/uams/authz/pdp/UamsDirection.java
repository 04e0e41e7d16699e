package mellano.uams.authz.pdp;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * Direction for authorization check points: <br>
 * - ONCE. Checked only once.<br>
 * - PRIOR to invocation.<br>
 * - POST invocation. For returning and inout parameters.
 * 
 */
public final class UamsDirection implements Serializable, UamsSerializable
{
	/** authorized only once **/
	public static final UamsDirection ONCE = new UamsDirection( 0 );
	/** is authorized to be invoked (must be checked prior to any invocation) **/
	public static final UamsDirection PRIOR = new UamsDirection( 1 ); 
	/** all done, post invocation activities must be authorized **/ 
	public static final UamsDirection POST = new UamsDirection( 2 );

	private static final String[] tags = {"ONCE", "PRIOR", "POST"};

	private int ix;
	
	/**
	 * Public no-argument constructor; the instance represents ONCE.
	 */
	public UamsDirection()
	{
	}

	private UamsDirection( int ix )
	{		
		this.ix = ix;
	}
		
    /**
     * Returns the tag name of this direction.
     */
    @Override public String toString()
    {
		return tags[ix];
    }
   
    @Override public int hashCode()
    {
		return ix;
    }

    @Override public boolean equals( Object o )
    {
		if( this == o )
		{
	    	return true;
	    }
		
		if( !(o instanceof UamsDirection) ) return false;
		
		UamsDirection model = (UamsDirection)o;
		if( ix != model.ix ) return false;
		return true;
    }
}
