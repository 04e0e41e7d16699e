/*
 * Holds a fixed array of target entries for one remote service, searchable by connection reference
 * or by position. Lookup by reference compares identity with ==, not equals, and returns the first
 * match or null.
 */
package mellano.uamsimpl.client.comm.impl;

import mellano.uamsimpl.client.comm.generic.UamsGenericTargetEntry;
import mellano.uamsimpl.client.comm.generic.UamsRemoteTarget;

public class UamsRemoteTargetImpl extends UamsRemoteTarget{

		protected UamsTargetEntry[] targetEntries ;

		
		public UamsRemoteTargetImpl(UamsTargetEntry[] e ){
			
				targetEntries = e ; 	

		}
				
		public UamsGenericTargetEntry getTargetEntry(Object connRef ) 
		{
			for (int i = 0 ; i<targetEntries.length ; i++ )
			{
				UamsTargetEntry e = targetEntries[i]; 
			
				if (e.getServerConnRef() == connRef )
						return e ; 
				
			}

			return null ;
		}

		public int getSize()
		{
			return targetEntries.length;
		}


		public UamsGenericTargetEntry getTargetEntry(int i) throws IndexOutOfBoundsException 
		{
			// Indexes the array directly, so valid positions run from zero to getSize() minus one.
			return targetEntries[i] ;
		}

}
