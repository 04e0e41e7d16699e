package mellano.uams.infra.fsm;

/**
 * Exception thrown on transition error to represent why a transition was rejected.
 * 
 */

public class TransitionException extends Exception
{
    /**
     * A fixed serialVersionUID keeps serialized instances readable while the class stays
     * compatible.
     */
    private static final long serialVersionUID = -3936672809107293594L;

    /**
     * All constructors only pass through to Exception. This is a checked exception, so callers
     * must catch or declare it.
     */
    public TransitionException()
    {
        super();
    }

    /**
     * @param message
     */
    public TransitionException(String message)
    {
        super(message);
    }

    /**
     * @param message
     * @param cause
     */
    public TransitionException(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * @param cause
     */
    public TransitionException(Throwable cause)
    {
        super(cause);
    }
}
