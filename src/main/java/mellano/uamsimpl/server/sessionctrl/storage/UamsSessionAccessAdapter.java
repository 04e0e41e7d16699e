/*
 * Resolves a filter attribute name on a session to its value, wrapped as a one-element
 * Enumeration. The known names are sid, uid, expiration, idle, clientHost and accessHost. Any
 * other name throws a UamsException naming the query and the object's class.
 */
package mellano.uamsimpl.server.sessionctrl.storage;

import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.sessionctrl.UamsSession;
import mellano.uamsimpl.shared.filter.UamsObjectAccessAdapter;

/**
 *  Adaptation of the accessable attributes in the Session-Object.
 *  Instances of this class are used in the construction of a 
 *  Session Storage Service
 * 
 */


public class UamsSessionAccessAdapter
	implements UamsObjectAccessAdapter {

	public java.util.Enumeration getAttributeByName (UamsObject obj, String queryString) throws UamsException {
		java.util.Enumeration enumer = null;
		// The cast throws ClassCastException for an object that is not a UamsSession.
		UamsSession object = (UamsSession)obj;
		String attrVal = null;
		Object attrObj = null;
		if(queryString.equals("sid")){
			java.util.Vector vs = new java.util.Vector(1, 1);
			vs.addElement(object.getName());
			enumer = vs.elements();
		}
		else if (queryString.equals("uid")) {
			java.util.Vector vs = new java.util.Vector(1, 1);
			vs.addElement(object.getUserName());
			enumer = vs.elements();
		}
		else if(queryString.equals("expiration")){
			Long curLong = new Long(object.getExpiration());
			java.util.Vector vs = new java.util.Vector(1, 1);
			vs.addElement(curLong);
			enumer = vs.elements();
		}
		else if(queryString.equals("idle")){
			// Like expiration, this returns getExpiration boxed as a Long.
			Long curLong = new Long(object.getExpiration());
			java.util.Vector vs = new java.util.Vector(1, 1);
			vs.addElement(curLong);
			enumer = vs.elements();
		}
		else if(queryString.equals("clientHost")){
			attrVal = (String)object.getProperty("clientHost");
			// A missing property yields an empty string rather than null, so the value compared is
			// "".
			if(attrVal == null)
				attrVal = "";
			java.util.Vector vs = new java.util.Vector(1, 1);
			vs.addElement(attrVal);
			enumer = vs.elements();
		}
		else if(queryString.equals("accessHost")){
			attrVal = (String)object.getProperty("accessHost");
			if(attrVal == null)
				attrVal = "";
			java.util.Vector vs = new java.util.Vector(1, 1);
			vs.addElement(attrVal);
			enumer = vs.elements();
		}
		else
			throw new UamsException("Irrelevant query :: "+queryString+ 
				":: for adapted class " + object.getClass().getName());

		return enumer;
		
	}

}
