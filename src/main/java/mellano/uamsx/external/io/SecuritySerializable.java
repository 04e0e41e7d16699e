package mellano.uamsx.external.io;

/**
 * This interface is an empty marker interface for objects passed to and from the security callback.
 *
 * <p>Objects implementing this interface include:
 * <p> <code>StringAdditionalLoginParameter</code>
 * <p> <code>NumberAdditionalLoginParameter</code>
 * <p> <code>AdditionalLoginDataImpl</code>
 * <p> <code>SecurityLoginContext</code>
 * <p> <code>SecurityLoginResponse</code>
 * <p> <code>SecurityLoginInputData</code>
 */
public interface SecuritySerializable {
}
