/*
 * Parses a named setting's text as a boolean using fixed true and false word lists. When neither
 * list matches, it raises UamsOperationException with code 1600042 and the name, value and target
 * type as parameters.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsOperationException;

/**
 * Static helper.
 */
public class UamsBooleanHelper {
	
	private static final String[] trueStringValues = {"true", "yes", "y", "1", 
		     											Boolean.TRUE.toString()};
	private static final String[] falseStringValues = {"false", "no", "n", "0", 
			 											  Boolean.FALSE.toString()};
	
	public static boolean parseBoolean(String name, String val) throws UamsOperationException 
	{
		// check for true
	 	for (int i = 0; i < trueStringValues.length; i++) {
            // Matching ignores case but does not trim, so " yes" fails; a null val matches
            // nothing, because equalsIgnoreCase returns false for null, so it reaches the
            // exception.
            if (trueStringValues[i].equalsIgnoreCase(val)) {
                return true;
            }
        }
        // check for false
        for (int i = 0; i < falseStringValues.length; i++) {
            if (falseStringValues[i].equalsIgnoreCase(val)) {
                return false;
            }
        }
        
		String[] msgParams  = {name, val, "boolean"}; 		
        throw new UamsOperationException	
            (1600042, msgParams);
        }
		
}
