package mellano.uamsx.acm.shared.obj;

import mellano.uamscore.io.UamsSerializable;

import java.io.Serializable;

/**
 * This class represents the Default Implementation of the
 * <code>ACMRoleSpec</code>
 * Role Attributes
 * Role Scope ID
 *
 */
public class ACMRoleSpecImpl implements ACMRoleSpec, UamsSerializable, Serializable
{
    /**
     * The no-argument constructor leaves scope null and type 0.
     */
    static final long serialVersionUID = 386278365360864727L;
    
    /**
     * Application ID - Application that the role is belong to
     */
    private String scope;

    /**
     * The Role Type: Private, Public, etc.. 
     */
    private int type;

    /**
     * Object Constructor
     */
    public ACMRoleSpecImpl()
    {
    }

    /**
     * Creates a Role Object Specification.
     * @param type the role type
     * @param appID the scope ID of the application
     */
    public ACMRoleSpecImpl(int type, String appID)
    {
        // The type and scope are stored as given, without checks.
        this.scope = appID;
        this.type = type;
    }

    /**
     * Returns application scope ID
     * @return The scope ID of the Role's Application.
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * Returns role type
     * @return the type of the ACM Role
     */
    public int getType()
    {
        return type;
    }
}
