/*
 * Contract for sources that first report how many objects they hold, then return them one at a
 * time.
 */
package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;

public interface ObjectHelper {    
    long UNEXPIRED_DATE = 32503672800000l; //is represented by 3000
    long getObjectsCount() throws UamsOperationException;
    UamsObject getNext() throws UamsOperationException;
}
