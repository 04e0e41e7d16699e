/*
 * Single storage point for every object type: each call names the type by an int id, the kind that
 * the inherited getTypeId turns a type name into. Apart from that id, add, remove, get and set
 * match the per-type UamsObjectManager calls. The overloads that take a UamsObjectView work
 * through that view. getObjects returns objects and getNames only their names, both filtered and
 * capped at maxToReturn.
 */
package mellano.uams.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;

/**
 * Object factory and storage of every object type, the type given by its id.
 */
public interface UamsDataManager extends UamsObjectFactory {

	public void addObject(Object session, UamsObject obj, int typeId) throws UamsException;

	public void removeObject(Object session, String name, int typeId) throws UamsException;

	public UamsObject getObject(Object session, String name, int typeId) throws UamsException;

	public UamsObject getObject(Object session, String name, int typeId, UamsObjectView view)
		throws UamsException;

	public void setObject(Object session, UamsObject obj, int typeId) throws UamsException;

	public UamsEnumeration getObjects(Object session, String filter, long maxToReturn, int typeId)
		throws UamsException;

	public UamsEnumeration getObjects(Object session, String filter, long maxToReturn, int typeId,
		UamsObjectView view) throws UamsException;

	/**
	 * getNames has no view overload, since it returns names and not objects.
	 */
	public UamsEnumeration getNames(Object session, String filter, long maxToReturn, int typeId)
		throws UamsException;
}
