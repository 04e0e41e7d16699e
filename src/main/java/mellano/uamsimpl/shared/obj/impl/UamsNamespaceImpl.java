/*
 * Represents a namespace as a named property owner whose equality is limited to other namespace
 * objects.
 */
package mellano.uamsimpl.shared.obj.impl;

import mellano.uams.obj.UamsNamespace;

public class UamsNamespaceImpl 
	extends AbstractPropertiesOwnerImpl
	implements UamsNamespace
{
	static final long serialVersionUID = 777786276707706322L;
	
	public UamsNamespaceImpl(String name)
	{
		super(name);
	}
	
	public boolean equals(Object obj)
	{
            // Any object that is not a UamsNamespaceImpl is unequal. For namespace objects, the
            // inherited comparison decides.
            if(!(obj instanceof UamsNamespaceImpl))
                return false;

            return super.equals(obj);
	}
}
