/*
 * Checks incoming string parameters: null and strings over 2000 characters are rejected with
 * different error codes.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsIllegalArgumentException;

public class FieldLengthValidator {
    // returns true if the string is longer than the maximal allowed length of 2000
    public static boolean checkStrMaxLen(String str){
        boolean rv = false;
        // A null string is treated as not too long, and a string of exactly 2000 characters
        // passes.
        if(str!=null && str.length()>2000){
            rv = true;
        }
        return rv;
    }

    /**
     * Null is reported with code 1700002, an over-long value with code 1700005; in both cases
     * paramName is the only message argument.
     */
    public static void verifyStringParameter(String paramName, String paramVal)
            throws UamsIllegalArgumentException {
        if (paramVal == null) {
            throw new UamsIllegalArgumentException(1700002, new String[]{paramName});
        } else {
            if(mellano.uamsimpl.shared.utils.FieldLengthValidator.checkStrMaxLen(paramVal)){
                throw new UamsIllegalArgumentException(1700005, new String[]{paramName}); 
            }
        }
    }

}
