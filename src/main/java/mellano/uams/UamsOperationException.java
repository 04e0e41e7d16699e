package mellano.uams;

import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.io.Serializable;

/**
 * UamsOperationException extends UamsException 	  
 * UamsOperationException explains why an operation
 * failed. This error occurs during an operation on a 
 * service interface. 
 */
public class UamsOperationException extends UamsException implements Serializable {
	private static final long serialVersionUID = -3251474537174310234L;

	public static final transient int NO_ERROR              = 0;
	public static final transient int IO_ERROR              = 1;
	public static final transient int JDBC_ERROR            = 2;
	public static final transient int COMMUNICATION_ERROR   = 3;
	public static final transient int INITIATION_ERROR      = 4;
        public static final transient int UNKNOWN_ERROR         = -1;
        public static final transient int RAC_ERROR	     = 5;

	protected int errorType = UNKNOWN_ERROR;

	/**
	 * Creates a <code>UamsOperationException</code> with no detail message.
	 */
	public UamsOperationException() {
		super();
	}

	/**
	 * Creates a <code>UamsOperationException</code> with
	 * the specified message.
	 * @param msg			 the detail message
	 */
	public UamsOperationException(String msg) {
		super(msg);
	}

	/**
	 * Creates a <code>UamsOperationException</code> with
	 * the specified message and cause.
	 * @param msg			 the detail message
	 * @param cause		 the cause of the exception
	 */
	public UamsOperationException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Creates a <code>UamsOperationException</code> with the given code.
	 * @param code the error code
	 */
	public UamsOperationException(int code) {
		super(code);
	}

	/**
	 * Creates a <code>UamsOperationException</code> with the given code and params.
	 * @param code the error code
	 * @param params the parameters
	 */
	public UamsOperationException(int code, String[] params) {
		super(code, params);
	}

        /**
         * Creates a <code>UamsOperationException</code> with the given error code
         * @param code the reason code
         * @param errorType type of the error
         */
        public UamsOperationException(int code, int errorType) {
                super(code);
                this.errorType = errorType;
        }

	/**
	 * Creates a <code>UamsOperationException</code> with the given error code and cause.
	 * @param code the reason code
	 * @param cause the cause of the exception
	 */
	public UamsOperationException(int code, Throwable cause) {
		super(code, cause);
	}

	/**
	 * Creates a <code>UamsOperationException</code> with the given code, params and cause.
	 * @param code the error code
	 * @param params the parameters
	 * @param cause the cause of the exception
	 */
	public UamsOperationException(int code, String[] params,
			Throwable cause) {
		super(code, params, cause);
	}


        /**
         * Creates a <code>UamsOperationException</code> with the given code, params, error type and cause.
         * @param code the error code
         * @param errorType type of the error
         * @param params the parameters
         * @param cause the cause of the exception
         */
        public UamsOperationException(int code, int errorType, String[] params,
                        Throwable cause) {
                super(code, params, cause);
                this.errorType = errorType;
        }

        /**
        * Creates a <code>UamsOperationException</code> with the given code, error type and cause.
        * @param code the error code
        * @param errorType type of the error
        * @param cause the cause of the exception
        */
        public UamsOperationException(int code, int errorType,  Throwable cause) {
                super(code, cause);
                this.errorType = errorType;
        }

	/**
	 * Creates a <code>UamsOperationException</code> with
	 * the specified message and error type.
	 * @param msg	the detail message
	 * @param errType the error type
	 */
	public UamsOperationException( int errType, String msg) {
		super(msg);
		errorType = errType;
	}

        /**
         * get the error type of the exception
         * @return the error type code
         */
        public int getErrorType(){
                return this.errorType;
        }


	/**
	 * Writes the content of this object into the stream.
	 * @param out the stream
	 * @exception java.io.IOException If an I/O error has occurred.
	 */
	public void writeExternal(UamsObjectOutput out) throws IOException {
		super.writeExternal(out);
		out.writeCode(101);
		out.writeInt(errorType);
	}

	/**
	 * Reads the content of the stream.
	 * @param in  the stream
	 * @exception java.io.IOException If an I/O error has occurred.
	 */
	public Object readExternal (UamsObjectInput in) throws IOException {
		super.readExternal(in);
		byte	code = in.readCode();
		if (code != 101) throw(
			new EOFException("unexpected code: "+code)
		);
		errorType = in.readInt();
		return this;
	}

}
