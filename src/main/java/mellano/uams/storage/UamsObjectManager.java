package mellano.uams.storage;

import mellano.uams.UamsEnumeration;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsService;

/**
 * Storage of UAMS objects of one type, by name.
 */
public interface UamsObjectManager extends UamsService {

	public void addObject(Object session, UamsObject obj) throws UamsException;

	public void removeObject(Object session, String name) throws UamsException;

	public UamsObject getObject(Object session, String name) throws UamsException;

	public void setObject(Object session, UamsObject obj) throws UamsException;

	/** @return the objects whose names match the filter, at most maxToReturn of them */
	public UamsEnumeration getObjects(Object session, String filter, long maxToReturn) throws UamsException;

	/** @return the names of the objects that match the filter, at most maxToReturn of them */
	public UamsEnumeration getNames(Object session, String filter, long maxToReturn) throws UamsException;
}
