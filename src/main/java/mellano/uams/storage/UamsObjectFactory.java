/*
 * Creates new UAMS objects by int type id inside a session.
 */
package mellano.uams.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;

/**
 * Creates UAMS objects by type.
 */
public interface UamsObjectFactory extends UamsService {

	/**
	 * getTypes, getTypeCount and getTypeId let a caller find the type id that every newObject
	 * overload needs.
	 */
	public int getTypeCount() throws UamsException;

	public int getTypeId(String typeName) throws UamsException;

	public String[] getTypes() throws UamsException;

	public UamsObject newObject(Object session, String name, int typeId) throws UamsException;

	public UamsObject newObject(Object session, String name, int typeId, UamsObjectView view)
		throws UamsException;

	/**
	 * The spec is the kind a UamsObjectConstructor takes, and UamsObjectView.getSpec can produce
	 * one from a view.
	 */
	public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId)
		throws UamsException;

	public UamsObject newObject(Object session, String name, UamsObjectSpec spec, int typeId,
		UamsObjectView view) throws UamsException;
}
