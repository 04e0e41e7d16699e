package mellano.uamsimpl.client.ejb.admin;

import mellano.uams.UamsObject;

/**
 * A user or role of the console tree, with the mark that it was changed and not yet saved.
 */
interface WUamsObject {

	UamsObject getObject();

	boolean getChanged();

	void setChanged(boolean flag);
}
