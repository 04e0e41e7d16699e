package mellano.uams;

/**
 * A credential with an expiration time.
 */
public interface UamsExpirableCredential extends UamsCredential, UamsExpirable {
}
