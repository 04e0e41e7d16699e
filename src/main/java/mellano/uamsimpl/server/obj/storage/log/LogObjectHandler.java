/*
 * Declares the audit callbacks for one object type's storage operations, a success and a failure
 * method for each of add, remove, get, set, listing and name listing. Each failure method takes
 * its success method's arguments plus the failure object.
 */
package mellano.uamsimpl.server.obj.storage.log;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uamsimpl.shared.utils.UamsInitializable;

/**
 * Reports the outcome of each storage operation of one object type to the audit log.
 */
public interface LogObjectHandler extends UamsInitializable {
	public void logAddObjectSuccess(Object caller, UamsObject object) throws UamsOperationException;
	public void logAddObjectFailure(Object caller, UamsObject object, Object failure) throws UamsOperationException;
	public void logRemoveObjectSuccess(Object caller, String objectName) throws UamsOperationException;
	public void logRemoveObjectFailure(Object caller, String objectName, Object failure) throws UamsOperationException;
	public void logGetObjectSuccess(Object caller, String objectName) throws UamsOperationException;
	public void logGetObjectFailure(Object caller, String objectName, Object failure) throws UamsOperationException;
	/**
	 * The set callbacks receive both the object as passed and the updated object.
	 */
	public void logSetObjectSuccess(Object caller, UamsObject object, UamsObject updatedObject) throws UamsOperationException;
	public void logSetObjectFailure(Object caller, UamsObject object, UamsObject updatedObject, Object failure) throws UamsOperationException;
	/**
	 * The listing and name-listing callbacks take a count next to the name, and every callback may
	 * throw UamsOperationException.
	 */
	public void logGetObjectsSuccess(Object caller, String objectName, long objectCount) throws UamsOperationException;
	public void logGetObjectsFailure(Object caller, String objectName, long objectCount, Object failure) throws UamsOperationException;
	public void logGetNamesSuccess(Object caller, String objectName, long objectCount) throws UamsOperationException;
	public void logGetNamesFailure(Object caller, String objectName, long objectCount, Object failure) throws UamsOperationException;
}
