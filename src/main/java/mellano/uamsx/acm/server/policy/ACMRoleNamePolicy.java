package mellano.uamsx.acm.server.policy;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsx.acm.shared.obj.ACMRole;
import mellano.uamsx.acm.shared.obj.ACMRoleNameMangler;

import java.util.Enumeration;

/**
 * check role names against name mangler to match type and scope
 */
public class ACMRoleNamePolicy implements InitializableObjectPolicy
{
    /**
     * role name mangler property name
     */
    public static final String PN_ROLE_NAME_MANGLER = "rolename.mangler";
    
    /**
     * role name mangler 
     */
    protected ACMRoleNameMangler nameMangler;
    
    /**
     * called by the entity manager.
     * add and set roles are checked for correctness
     */
    @Override
    public int getPolicyEvents()
    {
        return 6;
    }

    /**
     * Verify the role against name mangler
     * @param id repository-specific identifier for an object.
     * @param object a reference to a UamsObject to get/set/add.
     * @param oldObject the current UamsObject
     * @param policyEventType a modifier specifying verification state(before/after).
     * @return the UamsObject sparse to the caller (optional).
     * @exception UamsVerificationException a policy denies this operation.
     * @exception UamsOperationException a persistency error has occurred.
     */
    @Override
    public UamsObject verify(Object id, UamsObject object, UamsObject oldObject, int policyEventType) throws UamsVerificationException, UamsOperationException
    {
        ACMRole role = (ACMRole)object;
        String name = role.getName();
            
        // type and scope are checked only when a name mangler is set
        if (nameMangler != null)
        {
            // A type mismatch is always rejected. Scope is compared only for non-zero types, so a
            // type-0 role's scope is never checked against its name.
            if (nameMangler.getType(name) != role.getType())
                throw new UamsVerificationException("Role type does not apply to the name convention.");
            if ((role.getType()!= 0) && (!role.getScope().equals(nameMangler.getScope(name))))
                throw new UamsVerificationException("Role scope does not apply to the name convention.");
        }
        
        // verify inner roles
        verifyInnerRoles(role);
        
        //no change
        return null;
    }

    /**
     * verify inner roles
     * @param role name
     * @exception UamsVerificationException illigle role
     */
    protected void verifyInnerRoles(ACMRole role) throws UamsVerificationException
    {
        Enumeration inRoles = role.getRoles();
        while (inRoles.hasMoreElements())
        {
            String innerRoleName = (String)inRoles.nextElement();
            //check naming convention
            int innerRoleType = nameMangler.getType(innerRoleName);
            String innerRoleScope = nameMangler.getScope(innerRoleName);
            
            // A missing inner scope is treated as "" so that the comparisons below cannot throw on
            // null.
            if(innerRoleScope == null)
                innerRoleScope = "";
            switch(role.getType())
            {
                // A type-1 role may contain type-1 or type-2 roles, and only those with its own
                // scope.
                case 1:                
                    if (! ((innerRoleType == 1 || innerRoleType == 2)
                         && (innerRoleScope.equals(role.getScope()))))
                        throw new UamsVerificationException ("Illegal inner role "+innerRoleName);
                    break;
                // A type-2 role may contain only type-2 roles with its own scope.
                case 2:
                    if (innerRoleType != 2)
                        throw new UamsVerificationException ("Illegal inner role "+innerRoleName);
                    if (!innerRoleScope.equals(role.getScope()))
                        throw new UamsVerificationException ("Illegal inner role "+innerRoleName);
                    break;
                // Every other role type may contain anything except type-2 roles, and the scope is
                // not compared.
                default:
                    if (innerRoleType == 2)
                        throw new UamsVerificationException ("Illegal inner role "+innerRoleName);
                    break;
                }
         }   
    }
    
    /**
     * Initializes the module.<p>
     * Looks up the configured role name mangler.
     * @param context module context to use.
     * @param configData The data source for the configuration properties.
     * @exception UamsOperationException a persistency error has occurred.
     */
    @Override
    public void init(UamsModuleManagmentContext context, UamsConfigProperties configData) throws UamsOperationException
    {
        // The mangler name has no default and must resolve in the module context. If either step
        // fails, init fails.
        String nameManglerName = configData.getString(PN_ROLE_NAME_MANGLER, null);
        if (nameManglerName == null)
            throw new UamsConfigurationException("ACM Role Name mangler not configured.");
        nameMangler = (ACMRoleNameMangler)context.lookup(nameManglerName);
        if (nameMangler == null)
            throw new UamsOperationException("ACM Role Name mangler "+nameManglerName+" not found.");
    }


}
