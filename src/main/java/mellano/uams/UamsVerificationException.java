package mellano.uams;

import java.io.Serializable;

/** exception thrown in case of verification failure */

public class UamsVerificationException extends UamsException implements Serializable {
  /**
   * Default constructor for  exception for verification
   */
  public UamsVerificationException () {
     super();
  }

  /**
   * Constructor for exception for verification, takes error Message
   */
  public UamsVerificationException(String msg) {
    super(msg);
  }

  /**
   * Constructor with the UAMS error code.
   */
  public UamsVerificationException(int p_ErrorCode) {
	super(p_ErrorCode);
  }

  /**
   * Constructor for the given UAMS error code with corresponding error parameters.
  */
  public UamsVerificationException(int p_ErrorCode, String[] p_Params) {
  	// UamsUserImpl.verify uses this form, passing code 800001 with the user name as the only
  	// parameter.
  	super(p_ErrorCode, p_Params);
  }

}
