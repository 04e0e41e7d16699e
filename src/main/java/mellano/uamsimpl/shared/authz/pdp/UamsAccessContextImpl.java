/*
 * Gives the access context type the named-value storage of UamsContextImpl, passing each
 * constructor's arguments, such as parallel name and value arrays, straight to it.
 */
package mellano.uamsimpl.shared.authz.pdp;

import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.authz.pdp.UamsAccessContext;
import mellano.uamsimpl.shared.obj.impl.UamsContextImpl;

public class UamsAccessContextImpl extends UamsContextImpl
    implements UamsAccessContext
{

	public UamsAccessContextImpl()
	{
	}

	public UamsAccessContextImpl(UamsAccessContext c)
	{
		super(c);
	}

	public UamsAccessContextImpl(String names[], Object objects[]) throws UamsIllegalArgumentException
	{
		super(names, objects);
	}
}
