package mellano.uams;

/**
 * Enumeration whose steps may fail with a UAMS error.
 */
public interface UamsEnumeration {

	public boolean hasMore() throws UamsException;

	public Object next() throws UamsException;
}
