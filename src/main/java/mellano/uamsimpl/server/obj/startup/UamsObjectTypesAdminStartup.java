/*
 * Gives every object type known to the data manager an admin role and wires those roles into the
 * stored admin policy at startup. onStartup walks the list from getTypes once, making sure a role
 * named after each type exists in the store, wrapping it in a role rule, and placing that rule in
 * one ObjectTypeSwitchRule under the type's id. The switch rule is then added to the policy named
 * by AdminPolicyFromObject1XML, which is written back with setObject.
 */
package mellano.uamsimpl.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsVerificationException;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsRulePolicyImpl;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.ObjectTypeSwitchRule;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;

/**
 * Creates an admin role for every object type and adds a type switch
 * rule granting each role to the admin policy.
 */
public class UamsObjectTypesAdminStartup implements UamsStartupCallback {

    /**
     * Name of a policy that must already be in the store; onStartup reads it and does not create
     * it, so a missing policy ends onStartup with an exception.
     */
    public static final String AdminPolicyFromObject1XML = "AdminPolicy";
    public static final String AdminRoleSuffix = "AdminRole";
    public static final String AdminRoleRuleSuffix = "RoleRule";
    
    protected UamsDataManager manager = null;
    protected UamsService service = null;
    
    /* (non-Javadoc)
     * @see mellano.uamsimpl.shared.startup.UamsStartupCallback#onStartup(mellano.uams.UamsProperties, mellano.uams.module.UamsConfigProperties)
     */
    public void onStartup(UamsProperties context, UamsConfigProperties prop) throws UamsOperationException, UamsSecurityException {
        
        // The service comes from the startup context under the key UamsDataManager; this local
        // shadows the manager field, which stays null.
        UamsDataManager manager = (UamsDataManager) context.get("UamsDataManager");
        if (manager == null)
            throw new UamsConfigurationException("Failed to obtain UAMS Data Manager.");
        
        try {
            Object caller = null;
            String[] objectTypes = manager.getTypes();
            ObjectTypeSwitchRule switchRule = new ObjectTypeSwitchRule();
            // Sized to the number of types before any flow is set, with one flow per type.
            switchRule.setSwitchLength(objectTypes.length);
            
            String objectName = null;
            int objectTypeId = manager.getTypeId(UamsRole.class.getName());
            int policyID = manager.getTypeId(UamsPolicy.class.getName());
            UamsRole role = null;
            UamsRoleRule roleRule = null;
            for (int index=0; index<objectTypes.length; index++){
                // Example: "mellano.uams.UamsRole" gives "UamsRoleAdminRole". A type name with no
                // dot is used whole, because lastIndexOf returns -1.
                objectName = objectTypes[index].substring(objectTypes[index].lastIndexOf(".")+1) + AdminRoleSuffix;
                
                role = (UamsRole) manager.newObject(caller, objectName, objectTypeId);
                // newObject only builds the role in memory; getObject probes the store, and only a
                // not-found answer leads to addObject, so a stored role is left as is.
                try {
                    manager.getObject(caller, role.getName(), objectTypeId);
                } catch (UamsNotFoundException unfe) {
                    manager.addObject(caller, role, objectTypeId);
                }
                
                // Example: role UamsRoleAdminRole gives the rule UamsRoleAdminRoleRoleRule,
                // holding that single role.
                roleRule = new UamsRoleRule(role.getName() + AdminRoleRuleSuffix);
                roleRule.addRole(role.getName());

                try {
                    switchRule.setFlow(manager.getTypeId(objectTypes[index]), new UamsPolicyRule[]{roleRule});
                } catch(UamsIllegalArgumentException iae) {
                    throw new UamsOperationException("Failed to setFlow " + iae.getMessage());
                } catch(UamsVerificationException uve) {
                    throw new UamsOperationException("Failed to setFlow " + uve.getMessage());
                }
            }
            UamsRulePolicyImpl policy = (UamsRulePolicyImpl) manager.getObject(caller, AdminPolicyFromObject1XML, policyID);
            // The stored policy is cast to UamsRulePolicyImpl, and its adjudication strategy is
            // replaced on every startup, whatever was stored before.
            policy.setPolicyAdjudicationStrategy(new UamsOrRulePolicyStrategy());
            // A switch rule already in the policy raises UamsDuplicationException, which is
            // ignored so that repeated startups still reach setObject.
            try {
                policy.addRule(switchRule);
            } catch (UamsDuplicationException de) {
            }
            manager.setObject(caller, policy, policyID);
            
        }catch (UamsOperationException uoe){
            // Operation failures pass through unchanged; other UAMS errors, such as those from the
            // data manager calls, are wrapped with their nested message.
            throw uoe;
        }catch (UamsException ue){
            throw new UamsOperationException(mellano.uams.UamsException.getNestedMessage(ue));
        }
    }
}
