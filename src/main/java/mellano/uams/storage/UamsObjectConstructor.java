package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;

/**
 * Creates the objects of one type for the object factory.
 */
public interface UamsObjectConstructor {

	public UamsObject newObject(String name, UamsObjectSpec spec) throws UamsException;
}
