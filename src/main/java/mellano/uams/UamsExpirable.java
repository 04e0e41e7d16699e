package mellano.uams;

/**
 * An object with an expiration time (milliseconds).
 */
public interface UamsExpirable {

	public long getExpiration();

	public void setExpiration(long expiration);
}
