package mellano.uamsimpl.shared.obj.generator;

import mellano.uams.UamsException;
import mellano.uams.storage.UamsDataManager;

import java.util.Hashtable;

import org.w3c.dom.Document;

/**
 * Creates the objects described by uamsObject tags of an XML document in a data manager.
 */
public interface UamsObjectGenerator {
	public void init(UamsDataManager dataManager, Object caller, Hashtable handlers, boolean deleteFirst);

	public void generateObjects(Document doc) throws UamsException;
}
