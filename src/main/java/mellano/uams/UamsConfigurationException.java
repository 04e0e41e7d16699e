package mellano.uams;

/**
 *  Used for exceptions related to Uams configuration issues.
 */
public class UamsConfigurationException extends UamsOperationException {


    /**
     *  Constructor.
     *  @param error description of the error.
     */
    public UamsConfigurationException(String error) {

        // The message-only form always carries the fixed code 4. Use the code-taking constructors
        // for any other code.
        super(UamsOperationException.INITIATION_ERROR, error);
    }


    /**
     *  Constructor that receives only the error code.
     */
    public UamsConfigurationException(int errorCode) {

        super(errorCode);
    }


    /**
     *  Constructor.
     *  @param errorCode The error code. Describes the error.
     *  @param parameters The whole exception is contained inside them.
     */
    public UamsConfigurationException(int errorCode, String[] parameters) {

        super(errorCode, parameters);
    }
}
