package mellano.uams;

import mellano.uamscore.io.UamsExternalizable;
import mellano.uamscore.io.UamsObjectInput;
import mellano.uamscore.io.UamsObjectOutput;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.MessageFormat;

/**
 * The base class of UAMS exceptions.
 * <p>This exception may have the error code parameter. This error code
 * is used as a key for retrieving text description/explanation.
 */
public class UamsException extends Exception implements UamsExternalizable, Serializable {

    /**
     *  Indicates version compatibility.
     */
    private static final long serialVersionUID = -1885087408516349881L;


    /**
     *  Constant.
     */
    public static final transient int UNKNOWN_ERROR = -1;


    /**
     *  The error code that caused this exception.
     *  If error code was not used when creating this exception, the default one is used.
     *  @see #UamsException()
     *  @see #UamsException(String)
     *  @see #UamsException(String, Throwable)
     */
    protected int errorCode = UNKNOWN_ERROR;


    /**
     *  Default constructor that uses the default error code, the unknown one.
     */
    public UamsException() {

        super();
    }


    /**
     *  Constructs an <code>UamsException</code> with and explanation of the thrown problem and
     *  the default error code.
     *  @param msg The explanation of the problem.
     */
    public UamsException(String msg) {

        super(msg);
    }


    /**
     *  Constructs an <code>UamsException</code> with and explanation of the thrown problem and
     *   the default error code. In addition, the cause exception is included.
     *  @param msg The explanation of the problem
     *  @param cause What caused this exception.
     */
    public UamsException(String msg, Throwable cause) {

        super(msg, cause);
    }

    /**
     *  Constructs an <code>UamsException</code> using its error key.
     *  The explanation of this error can be retrieved using the error code.
     *  
     *  @param errCode The error code. Used to retrieve the explanation.
     */
    public UamsException(int errCode) {

        // The message is built at construction time, so the first coded exception may trigger
        // loading of the error resource.
        super(createMessage(errCode, null));
        errorCode = errCode;
    }

    /**
     *  This constructor is the same as the previous constructor,
     *  plus the inclusion of the explanation of the error occurred prior to this one
     *  that caused the exception.
     *  
     *  @param errCode The error code. Used to retrieve the explanation.
     *  @param cause What caused this exception.
     */
    public UamsException(int errCode, Throwable cause) {

        super(createMessage(errCode, null), cause);
        errorCode = errCode;
    }

    /**
     *  Constructs an <code>UamsException</code> using its error key, the message associated,
     *  and the parameters related to the exception.
     *  The explanation of this error can be retrieved using the error code.
     *  @param errCode The error code. Used to retrieve the explanation.
     *  @param parameters The values formatted into the error message.
     */
    public UamsException(int errCode, String[] parameters) {

        super(createMessage(errCode, parameters));
        errorCode = errCode;
    }

    /**
     *  This constructor is the same as the previous constructor,
     *  plus the inclusion of the explanation of the error occurred prior to this one
     *  that caused the exception.
     *  @param errCode The error code. Used to retrieve the explanation.
     *  @param parameters The values formatted into the error message.
     *  @param cause What caused this exception.
     */
    public UamsException(int errCode, String[] parameters, Throwable cause) {

        super(createMessage(errCode, parameters), cause);
        errorCode = errCode;
    }


    /**
     *  Return the error code that caused this exception.
     *  If error code was not used when creating this exception, the default one is used.
     *  @return errorCode The error code key.
     *  @see #createMessage(int, String[])
     *  @see #UamsException(int)
     *  @see #UamsException(int, Throwable)
     *  @see #UamsException(int, String[])
     *  @see #UamsException(int, String[], Throwable)
     */
    public int getErrorCode() {

        return errorCode;
    }


    /**
     *  Create the explanation message for this exception.
     *  This message should be a readable and easily comprehensible text.
     *  @param errCode The error key that indicates the message.
     *  @param parameters A list of the parameters related to the exception.
     *  @return message The readable explanation message string.
     */
    private static String createMessage(int errCode, String[] parameters) {

        String uamsErr = "<<UAMS ";
        String err = "";

        // The result looks like "<<UAMS 100001: " followed by the message text and ">>". Unknown
        // codes show the generic entry with the code appended.
        err = uamsErr.concat(UamsErrorCodeResource.getMsg(errCode)).concat(">>");


        if (parameters != null) {
            // The whole message, prefix included, is a MessageFormat pattern. {0} and {1} in the
            // resource text take parameters[0] and parameters[1]; single quotes stay as they are.
            MessageFormat errMsg = new MessageFormat(err.replace("'", "''"));
            err = new String(errMsg.format(parameters));
        }

        return err;
    }


    /**
     *  Retrieves the nested exception or error, together with the stack trace information from it,
     *  for logging purposes.
     *
     *  @param messageLog Message, provided by the caller.
     *  @param throwable Exception or error that was originally thrown.
     *  @return String Message text + stack trace information.
     */
    public static String getNestedMessage(String messageLog, Throwable throwable) {

        StringWriter stringWriter = new StringWriter();

        // A null messageLog is omitted, and the result then starts with the "Nested
        // Exception/Error" header.
        if (messageLog != null)
            stringWriter.write(messageLog);

        stringWriter.write("\nNested Exception/Error:\n");

        //Collect the nested exception/error stack trace.
        throwable.printStackTrace(new PrintWriter(stringWriter));

        // The closing marker follows the stack trace directly, with no extra newline.
        return stringWriter.getBuffer().toString() + "End of Nested Exception/Error.";
    }


    /**
     *  Retrieves the nested exception or error, together with the stack trace information from it,
     *  for logging purposes.
     *
     *  @param throwable Exception or error that was originally thrown.
     *  @return String Message text + stack trace information.
     */
    public static String getNestedMessage(Throwable throwable) {

        return getNestedMessage(null, throwable);
    }


    /**
     * Returns the message as stored by the superclass.
     */
    private String getInternalMessage() {
        // This bypasses any getMessage override in subclasses, so exactly the stored text is
        // written.
        return super.getMessage();
    }


    // Writes the message (if any) and the error code.
    public void writeExternal(UamsObjectOutput out) throws IOException {
        // Stream layout: 's' plus the UTF message, or '{' for a null message, then 'e' plus the
        // int code. readExternal reads in the same order. The cause and stack trace are not
        // written.
        String internalMessage = getInternalMessage();
        if (internalMessage != null) {
            out.writeCode('s');
            out.writeUTF(internalMessage);
        }
        else
            out.writeCode('{');
        out.writeCode('e');
        out.writeInt(errorCode);
    }


    public Object readExternal(UamsObjectInput in) throws IOException
    {
        // The internalMessage string
        byte ics = in.readCode();
        String internalMessage;
        switch (ics) {
        case 's':
            internalMessage = in.readUTF();
            break;
        case '{':
            internalMessage = null;
            break;
        default:
            // Any other leading code means the stream is not positioned on an exception record.
            throw new EOFException("unexpected code: " + ics);
        }
        byte ecs = in.readCode();
        if (ecs != 'e')
            throw new EOFException("unexpected code: " + ecs);
        errorCode = in.readInt();
        // Retrieve the fields declared by the Throwable class.
        Field[] fields = getFields();
        // The result is null only when no Throwable ancestor is found, which cannot happen for an
        // Exception subclass. Fewer than two fields means the message slot is not available.
        if (fields == null || fields.length < 2) {
            throw new IOException("Failed to obtain fields.");
        }
        // Assign the message to Throwable's message field (found by its name; the order of the
        // declared fields differs between JDKs).
        try {
        	Field message = fields[1];
        	for (int i = 0; i < fields.length; i++)
        		if (fields[i].getName().equals("detailMessage")) message = fields[i];
        	// Reflection is needed because Throwable's message has no setter; accessibility is
        	// restored afterwards.
        	message.setAccessible(true);
        	message.set(this, internalMessage);
        	message.setAccessible(false);
        } catch (Exception ex) {
            throw new IOException(getNestedMessage(ex));
        }
        return this;
    }

    private Field[] getFields() {


        Class cls = getClass();
        // Start upward search from current class.
        while (cls != null) {
            // Stop when reach Throwable class.
            if (cls.getName().equals(Throwable.class.getName())) {
                break;
            }
            // Advance to next superclass of parent.
            cls = cls.getSuperclass();
        }
        return (cls != null) ? cls.getDeclaredFields() : null;
    }


    public boolean equals(Object thatObject) {

        // Optimize.
        if (this == thatObject)
            return true;

        // instanceof also implies that param can't be null
        if (!(thatObject instanceof UamsException))
            return false;

        UamsException theObj = (UamsException) thatObject;

        // Equality uses only the error code and the message; the cause and stack trace are
        // ignored.
        if (errorCode != theObj.getErrorCode())
            return false;

        String msg = getMessage();
        if (msg == null ? theObj.getMessage() != null : !msg.equals(theObj.getMessage()))
            return false;

        return true;
    }


    public int hashCode() {

        String msg = getMessage();
        return 31 * errorCode + (msg == null ? 0 : msg.hashCode());
    }
}
