package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;

/**
 * A view over a stored object: it is read from and written to the whole object.
 */
public interface UamsObjectView extends UamsObject {

	/** Fill this view from the object. */
	public UamsObject get(UamsObject obj) throws UamsException;

	/** Write this view into the object. */
	public UamsObject set(UamsObject obj) throws UamsException;

	/** @return the specification to create a whole object from this view */
	public UamsObjectSpec getSpec() throws UamsException;
}
