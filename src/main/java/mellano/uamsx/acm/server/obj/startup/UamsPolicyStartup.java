/*
 * Sets up authorization for a data manager when the server starts: it takes the manager from the
 * startup context, reads the numeric ids of nine object types, then builds four rule-tree policies
 * and six resources that tie manager methods to those policies. onStartup fills every field first,
 * because each create method reads the manager, the type ids, typesCount, the two role names and
 * deleteFirst. Each policy combines a role check with an object-type switch, and the switch sends
 * each type through namespace switch rules that end in grant or deny leaves. The two enum policies
 * also mark each rule with a PRIOR or POST direction and wrap their checks in an
 * EnumObjectFilterRule. Policies are stored before the resources, which refer to them by name.
 */
package mellano.uamsx.acm.server.obj.startup;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsDuplicationException;
import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.obj.UamsNamespace;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.authz.policy.UamsAndRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsOrRulePolicyStrategy;
import mellano.uamsimpl.shared.authz.policy.UamsStrategyPolicySpec;
import mellano.uamsimpl.shared.authz.policy.rule.UamsMultiRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.authz.policy.rule.basic.UamsDenyRule;
import mellano.uamsimpl.shared.authz.policy.rule.basic.UamsGrantRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.EnumObjectFilterRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.MarkUpdateableObjectRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.NamespaceSwitchRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.ObjectTypeSwitchRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.SeparateNamespaceSwitchRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.SharedObjectSwitchRule;
import mellano.uamsimpl.shared.authz.policy.rule.manager.UamsNamespaceRule;
import mellano.uamsimpl.shared.obj.impl.resource.UamsClassResourceSpec;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMEnvironmentItem;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;
import mellano.uamsx.acm.shared.obj.ACMRole;

/**
 * A startup callback to initialize the UAMS - creates the UAMS policies and data manager resources after startup.
 */

public class UamsPolicyStartup implements UamsStartupCallback {
  
  /**
   * Config key whose value becomes secRoot, the role checked by every SecRootroleRule in the four
   * policies.
   */
  public static final String PN_SEC_ROOT_ROLE = "acm.sec.root.role";
  /**
   * Config key whose value becomes uamsSecRoot, the role checked by every UamsSuperuserRoleRule;
   * onStartup stops with a configuration error if either key is missing.
   */
  public static final String PN_UAMS_SEC_ROOT_ROLE = "uams.sec.root.role";
  /**
   * Config key read in onStartup. When it is true, every policy and resource is removed by name
   * and added again, even if it already exists.
   */
  public static final String PN_DELETE_POLICY_FIRST = "delete.policy.first";
  
  /**
   * Same value as the default that onStartup passes when the key is absent.
   */
  public static final boolean DEFAULT_DELETE_POLICY_FIRST = false;
  
  /**
   * Name of the read policy. ifCreatePolicies looks it up, createReadPolicy stores it, and the
   * dataManager_read resource points to it.
   */
  public static final String readPolicyName = "readPolicy";
  /**
   * Name of the write policy. The remove, add and set resources all point to it.
   */
  public static final String writePolicyName = "writePolicy";
  /**
   * Name of the policy for name enumeration, attached to the dataManager_getNames resource;
   * ifCreatePolicies also checks for it.
   */
  public static final String enumPolicyName = "enumNamesPolicy";
  /**
   * Name of the policy for object enumeration, attached to the dataManager_getObjs resource;
   * ifCreatePolicies does not look it up.
   */
  public static final String enumObjPolicyName = "enumObjectsPolicy";
  
  /**
   * Numeric type ids from manager.getTypeId, set in onStartup. Each ObjectTypeSwitchRule uses them
   * as flow keys, so every policy picks its branch by the type of the object.
   */
  protected int userType;
  protected int roleType;
  protected int namespaceType;
  protected int resourceType;
  protected int policyType;
  protected int acmRoleType;
  protected int envItemType;
  protected int envType;
  protected int logicalEnvType;
  
  /**
   * Taken from the startup context under the key "UamsDataManager"; every lookup, create, remove
   * and add below goes through it.
   */
  protected UamsDataManager manager = null;
  /**
   * Type count reported by the manager, passed to each ObjectTypeSwitchRule as its allowed switch
   * length.
   */
  protected int typesCount = 0;
  
  /**
   * Read only after ifCreatePolicies says policies are needed, so it stays null when startup
   * returns early.
   */
  protected String secRoot = null;
  protected String uamsSecRoot = null;
  
  /**
   * Nothing shown assigns this field, so every manager call in this class gets null as its first
   * argument.
   */
  protected Object caller = null;
  
  /**
   * Copied from the delete.policy.first property; defaults to false.
   */
  protected boolean deleteFirst = false;
  
  /**
   * Does no work; all state is set in onStartup.
   */
  public UamsPolicyStartup() {
    
  }

  /**
   * Runs the whole setup. It checks the manager, reads the type ids, decides whether anything must
   * be built, checks the role names, then creates the policies and resources. Type lookup comes
   * before ifCreatePolicies because that check searches by policyType.
   */
  @Override
  public void onStartup(UamsProperties context, UamsConfigProperties configProperties)
              throws UamsOperationException, UamsSecurityException {
    
    // The cast assumes the context value under this key is a UamsDataManager; a missing entry
    // gives null and is reported just below.
    manager = (UamsDataManager)context.get("UamsDataManager");
    
    if (manager==null) {
      throw new UamsConfigurationException("data manager UamsObjectFactory not found.");
    }
    
    // Read before ifCreatePolicies, because a true value skips the existence check entirely.
    deleteFirst = configProperties.getBoolean(PN_DELETE_POLICY_FIRST, false);
    
    // If any one type id lookup fails, startup stops, because the switch rules in every policy are
    // keyed by these ids.
    try {
      typesCount = manager.getTypeCount();
      userType = manager.getTypeId(UamsUser.class.getName());
      roleType = manager.getTypeId(UamsRole.class.getName());
      namespaceType = manager.getTypeId(UamsNamespace.class.getName());
      resourceType = manager.getTypeId(UamsResource.class.getName());
      policyType = manager.getTypeId(UamsPolicy.class.getName());
      acmRoleType = manager.getTypeId(ACMRole.class.getName());
      envItemType = manager.getTypeId(ACMEnvironmentItem.class.getName());
      envType = manager.getTypeId(ACMEnvironment.class.getName());
      logicalEnvType = manager.getTypeId(ACMLogicEnvironment.class.getName());
    } catch (UamsException ex) {
      // Only the message text of the original exception goes into the new one.
      throw new UamsOperationException("Failed to get object type "+ex.getMessage());
    }
    
    // Returning here leaves secRoot and uamsSecRoot null and creates no resources. That is safe
    // only because nothing else reads them afterwards.
    if (!ifCreatePolicies()) {
      return;
    }
    
    secRoot = configProperties.getString(PN_SEC_ROOT_ROLE, null);
    uamsSecRoot = configProperties.getString(PN_UAMS_SEC_ROOT_ROLE, null);
    // Both role names are needed because every policy contains a rule for each. Missing either one
    // stops startup before any object is written.
    if (secRoot==null || uamsSecRoot==null) {
        throw new UamsConfigurationException("Failed to obtain security role names");
    }

    // Runs in a fixed order: read, write, enum-names and enum-objects policies, then resources. A
    // failure in one step stops the steps after it, but objects already stored stay in place.
    createReadPolicy();
    createWritePolicy();
    createEnumReadPolicy();
    createEnumObjectPolicy();
    createResources();
    
  }
  
  /**
   * Returns true to rebuild everything when deleteFirst is set. Otherwise it returns false only if
   * all three lookups succeed. Example: readPolicy and writePolicy exist but enumNamesPolicy does
   * not; the third getObject throws UamsNotFoundException, the method returns true, and all four
   * policies are built again.
   */
  protected boolean ifCreatePolicies() throws UamsOperationException {
    
    if (deleteFirst) {
      return true;
    }
    
    try {
      manager.getObject(caller, readPolicyName, policyType);
      manager.getObject(caller, writePolicyName, policyType);
      manager.getObject(caller, enumPolicyName, policyType);
      return false;
    } catch (UamsNotFoundException ex) {
      return true;
    } catch (UamsException ex) {
      // Any other lookup error is turned into an operation error, so startup fails rather than
      // guessing.
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
  }
  
  /**
   * Creates six resources. Each ties one UamsDataManager method name to a policy: getObject to
   * read, removeObject, addObject and setObject to write, getObjects to enum-objects, and getNames
   * to enum-names. Each block has its own try, so a duplicate in one block does not stop the next.
   * An operation exception is rethrown as it is, and other UAMS exceptions are wrapped.
   */
  protected void createResources() throws UamsOperationException {
    
    try {
      // The spec names the class and the method this resource covers; here that is the manager's
      // getObject.
      UamsClassResourceSpec spec = new UamsClassResourceSpec(UamsDataManager.class.getName(), "getObject");
      // The object returned here is set up and then passed to addObject below under the same
      // resource type.
      UamsResource resource = (UamsResource)manager.newObject(caller, "dataManager_read", spec, resourceType);
      // Reads through getObject are checked by the read policy.
      resource.setPolicy(readPolicyName);
      // With deleteFirst set, any stored resource with this name is removed first so that
      // addObject adds it again. The not-found case covers a first run where nothing is stored
      // yet.
      if (deleteFirst) {
        try {
          manager.removeObject(caller, resource.getName(), resourceType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      // Without deleteFirst, a stored resource with this name causes a UamsDuplicationException,
      // which is ignored, so the existing resource and its policy link stay as they are.
      manager.addObject(caller, resource, resourceType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // removeObject is covered by the write policy.
      UamsClassResourceSpec spec = new UamsClassResourceSpec(UamsDataManager.class.getName(), "removeObject"); 
      UamsResource resource = (UamsResource)manager.newObject(caller, "dataManager_remove", spec, resourceType);
      resource.setPolicy(writePolicyName);
      if (deleteFirst) {
        try {
          manager.removeObject(caller, resource.getName(), resourceType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      manager.addObject(caller, resource, resourceType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // addObject is also covered by the write policy.
      UamsClassResourceSpec spec = new UamsClassResourceSpec(UamsDataManager.class.getName(), "addObject"); 
      UamsResource resource = (UamsResource)manager.newObject(caller, "dataManager_add", spec, resourceType);
      resource.setPolicy(writePolicyName);
      if (deleteFirst) {
        try {
          manager.removeObject(caller, resource.getName(), resourceType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      manager.addObject(caller, resource, resourceType); 
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // setObject is the third method covered by the write policy.
      UamsClassResourceSpec spec = new UamsClassResourceSpec(UamsDataManager.class.getName(), "setObject"); 
      UamsResource resource = (UamsResource)manager.newObject(caller, "dataManager_set", spec, resourceType);
      resource.setPolicy(writePolicyName);
      if (deleteFirst) {
        try {
          manager.removeObject(caller, resource.getName(), resourceType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      manager.addObject(caller, resource, resourceType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // getObjects is covered by the policy with the updateable marks, enumObjectsPolicy.
      UamsClassResourceSpec spec = new UamsClassResourceSpec(UamsDataManager.class.getName(), "getObjects"); 
      UamsResource resource = (UamsResource)manager.newObject(caller, "dataManager_getObjs", spec, resourceType);
      resource.setPolicy(enumObjPolicyName);
      if (deleteFirst) {
        try {
          manager.removeObject(caller, resource.getName(), resourceType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      manager.addObject(caller, resource, resourceType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // getNames is covered by enumNamesPolicy, which differs from the objects policy only in how
      // namespaces are handled.
      UamsClassResourceSpec spec = new UamsClassResourceSpec(UamsDataManager.class.getName(), "getNames"); 
      UamsResource resource = (UamsResource)manager.newObject(caller, "dataManager_getNames", spec, resourceType);
      resource.setPolicy(enumPolicyName);
      if (deleteFirst) {
        try {
          manager.removeObject(caller, resource.getName(), resourceType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      manager.addObject(caller, resource, resourceType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
  }
  
  /**
   * Builds readPolicy. The policy gets a superuser role rule first, then an AND rule that needs
   * both the secRoot role and a pass through the object-type switch. The one deny leaf and one
   * grant leaf are reused at every end of this tree. The method ends by storing the policy.
   */
  protected void createReadPolicy() throws UamsOperationException, UamsSecurityException {
    
    // Both leaves are shared by every switch in this method; the enum policies instead make
    // separate leaves for each sub-tree.
    UamsDenyRule denyRule = new UamsDenyRule();
    UamsGrantRule grantRule = new UamsGrantRule();
    
    //nested namespace rule : deny - 1, grant - 0
    SeparateNamespaceSwitchRule separateNsSwitchRule = new SeparateNamespaceSwitchRule();
    try {
      separateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{denyRule});
      separateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{grantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //shared object rule : deny - 0, grant - 1
    SharedObjectSwitchRule sharedObjSwitchRule = new SharedObjectSwitchRule();
    try {
      sharedObjSwitchRule.setFlow(0, new UamsPolicyRule[]{denyRule});
      sharedObjSwitchRule.setFlow(1, new UamsPolicyRule[]{grantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //namespace rule : deny - 0, grant - 1, nested namespace rule - 2, shared object rule - 3
    NamespaceSwitchRule nsSwitchRule = new NamespaceSwitchRule();
    try {
      // Flow keys 2 and 3 do not end in a leaf. They hand control to the nested switch rules built
      // above, so those rules must exist before this point.
      nsSwitchRule.setFlow(1, new UamsPolicyRule[]{grantRule});
      nsSwitchRule.setFlow(0, new UamsPolicyRule[]{denyRule});
      nsSwitchRule.setFlow(3, new UamsPolicyRule[]{sharedObjSwitchRule});
      nsSwitchRule.setFlow(2, new UamsPolicyRule[]{separateNsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    UamsNamespaceRule nsRule = new UamsNamespaceRule();
    // The same pair of relation codes is used in all four policies.
    int allowedRelations[] = new int[]{1, 2};
    nsRule.setAllowedRelations(allowedRelations);
    
    //main flow switch rule : condition - object type
    ObjectTypeSwitchRule typeSwitchRule = new ObjectTypeSwitchRule();
    try {
      // The switch length comes from the manager's type count. Each flow below is keyed by a type
      // id found in onStartup, and a setFlow failure is turned into an operation error.
      typeSwitchRule.setAllowedSwithLength(typesCount);
      // Users and resources run two rules in turn, the namespace rule and then the
      // nested-namespace switch. Namespaces themselves are always granted here. The role, policy
      // and environment types go through nsSwitchRule. A type not listed gets no flow.
      typeSwitchRule.setFlow(userType, new UamsPolicyRule[]{nsRule, separateNsSwitchRule});
      typeSwitchRule.setFlow(roleType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(acmRoleType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(namespaceType, new UamsPolicyRule[]{grantRule});
      typeSwitchRule.setFlow(policyType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(resourceType, new UamsPolicyRule[]{nsRule, separateNsSwitchRule});
      typeSwitchRule.setFlow(envItemType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(envType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(logicalEnvType, new UamsPolicyRule[]{nsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //role rule - roles : sec root role
    UamsRoleRule secRootRoleRule = new UamsRoleRule(
        "SecRootroleRule",
        "allow only users with role "+secRoot+"to use data manager"
    );
    // Role rule for the ACM root role; the AND rule below requires it.
    secRootRoleRule.addRole(secRoot);
    
    //and rule
    UamsMultiRule multiRule = new UamsMultiRule();
    // With the AND strategy, the secRoot role check and the type switch must both pass for the
    // multi-rule to pass.
    UamsAndRulePolicyStrategy strategy = new UamsAndRulePolicyStrategy();
    try {
      multiRule.setPolicyAdjudicationStrategy(strategy);
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set strategy to multiRule"+ex.getMessage());
    }
    try {
      multiRule.setFlow(new UamsPolicyRule[]{secRootRoleRule, typeSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    }
    
    // Policy spec given to newObject together with the policy name and type.
    UamsStrategyPolicySpec spec = new UamsStrategyPolicySpec(1);
    UamsRulePolicy policy = null;
    try {
      // The cast assumes the manager returns a rule-based policy for this spec; creation errors
      // keep only their message.
      policy = (UamsRulePolicy)manager.newObject(caller, readPolicyName, spec, policyType);
    } catch (UamsException ex) {
      throw new UamsOperationException("Failed to create a new object "+ex.getMessage());
    }
    
    //add super user rule
    UamsRoleRule superuserRoleRule = new UamsRoleRule(
        "UamsSuperuserRoleRule",
        "allow only users with uams super role "+uamsSecRoot+"to use data manager"
    );
    superuserRoleRule.addRole(uamsSecRoot);
    try {
      // The superuser rule is added before the AND rule, so the policy holds it first.
      policy.addRule(superuserRoleRule);
      policy.addRule(multiRule);
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // With deleteFirst set, the stored read policy is removed so the newly built tree replaces
      // it; not-found is ignored.
      if (deleteFirst) {
        try {
          manager.removeObject(caller, readPolicyName, policyType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      // If the policy already exists and deleteFirst is off, the duplicate error is ignored and
      // the stored tree is kept.
      manager.addObject(caller, policy, policyType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
  }
  
  /**
   * Builds writePolicy, which has the same shape as readPolicy with two differences. Namespace
   * flow 3 ends in deny instead of the shared-object switch. The namespace type itself is denied
   * instead of granted.
   */
  protected void createWritePolicy() throws UamsOperationException, UamsSecurityException {
    
    UamsDenyRule denyRule = new UamsDenyRule();
    UamsGrantRule grantRule = new UamsGrantRule();
    
    //nested namespace rule : deny - 1, grant - 0
    SeparateNamespaceSwitchRule separateNsSwitchRule = new SeparateNamespaceSwitchRule();
    try {
      separateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{denyRule});
      separateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{grantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //namespace rule : deny - 0 and 3, grant - 1, nested namespace rule - 2
    NamespaceSwitchRule nsSwitchRule = new NamespaceSwitchRule();
    try {
      nsSwitchRule.setFlow(1, new UamsPolicyRule[]{grantRule});
      nsSwitchRule.setFlow(0, new UamsPolicyRule[]{denyRule});
      // In the read policy this key goes to the shared-object switch; here it denies directly.
      nsSwitchRule.setFlow(3, new UamsPolicyRule[]{denyRule});
      nsSwitchRule.setFlow(2, new UamsPolicyRule[]{separateNsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    UamsNamespaceRule nsRule = new UamsNamespaceRule();
    int allowedRelations[] = new int[]{1, 2};
    nsRule.setAllowedRelations(allowedRelations);
    
    //main flow switch rule : condition - object type
    ObjectTypeSwitchRule typeSwitchRule = new ObjectTypeSwitchRule();
    try {
      typeSwitchRule.setAllowedSwithLength(typesCount);
      typeSwitchRule.setFlow(userType, new UamsPolicyRule[]{nsRule, separateNsSwitchRule});
      typeSwitchRule.setFlow(roleType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(acmRoleType, new UamsPolicyRule[]{nsSwitchRule});
      // Namespaces cannot be written under this policy, while the read policy grants them.
      typeSwitchRule.setFlow(namespaceType, new UamsPolicyRule[]{denyRule});
      typeSwitchRule.setFlow(policyType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(resourceType, new UamsPolicyRule[]{nsRule, separateNsSwitchRule});
      typeSwitchRule.setFlow(envItemType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(envType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(logicalEnvType, new UamsPolicyRule[]{nsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //role rule - roles : sec root role
    UamsRoleRule secRootRoleRule = new UamsRoleRule(
        "SecRootroleRule",
        "allow only users with role "+secRoot+"to use data manager"
    );
    secRootRoleRule.addRole(secRoot);
    
    //and rule
    UamsMultiRule multiRule = new UamsMultiRule();
    UamsAndRulePolicyStrategy strategy = new UamsAndRulePolicyStrategy();
    try {
      multiRule.setPolicyAdjudicationStrategy(strategy);
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set strategy to multiRule "+ex.getMessage());
    }
    try {
      multiRule.setFlow(new UamsPolicyRule[]{secRootRoleRule, typeSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    }
    
    // Same spec value as the other three policies.
    UamsStrategyPolicySpec spec = new UamsStrategyPolicySpec(1);
    UamsRulePolicy policy = null;
    try {
      policy = (UamsRulePolicy)manager.newObject(caller, writePolicyName, spec, policyType);
    } catch (UamsException ex) {
      throw new UamsOperationException("Failed to create a new object "+ex.getMessage());
    }
    
    //add super user rule
    UamsRoleRule superuserRoleRule = new UamsRoleRule(
        "UamsSuperuserRoleRule",
        "allow only users with uams super role "+uamsSecRoot+"to use data manager"
    );
    superuserRoleRule.addRole(uamsSecRoot);
    try {
      policy.addRule(superuserRoleRule);
      policy.addRule(multiRule);
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      if (deleteFirst) {
        try {
          manager.removeObject(caller, writePolicyName, policyType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      // The same add-or-ignore-duplicate handling as the read policy, but for writePolicy.
      manager.addObject(caller, policy, policyType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
  }
  
  /**
   * Builds enumNamesPolicy. Every rule gets a direction. The two role rules at the top of the
   * policy are PRIOR. Everything inside the filter rule is POST, including separate copies of both
   * role rules. Grant and deny leaves are made again for each sub-tree instead of shared, and each
   * copy gets its POST direction.
   */
  protected void createEnumReadPolicy() throws UamsOperationException, UamsSecurityException {
        
    //super user role rule
    UamsRoleRule superuserRoleRule = new UamsRoleRule(
        "UamsSuperuserRoleRule",
        "allow only users with uams super role "+uamsSecRoot+"to use data manager"
    );
    superuserRoleRule.addRole(uamsSecRoot);
    // The PRIOR copy of the superuser rule sits directly in the policy; a second POST copy is
    // built later for the filter rule.
    superuserRoleRule.addAuthzDirection(UamsDirection.PRIOR);
    
    //acm super user rule
    UamsRoleRule secRootRoleRule = new UamsRoleRule(
        "SecRootroleRule",
        "allow only users with role "+secRoot+"to use data manager"
    );
    secRootRoleRule.addRole(secRoot);
    secRootRoleRule.addAuthzDirection(UamsDirection.PRIOR);
    
    
    //================
    //namespace rules
    //================
        
    UamsDenyRule denyRule = new UamsDenyRule();
    // These POST leaves serve the nested-namespace switch and the namespace type's grant flow.
    denyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule grantRule = new UamsGrantRule();
    grantRule.addAuthzDirection(UamsDirection.POST);
    
    //nested namespace rule : deny - 1, grant - 0
    SeparateNamespaceSwitchRule separateNsSwitchRule = new SeparateNamespaceSwitchRule();
    separateNsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      separateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{denyRule});
      separateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{grantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //shared object rule : deny - 0, grant - 1
    UamsDenyRule sharedDenyRule = new UamsDenyRule();
    sharedDenyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule sharedGrantRule = new UamsGrantRule();
    sharedGrantRule.addAuthzDirection(UamsDirection.POST);
    
    SharedObjectSwitchRule sharedObjSwitchRule = new SharedObjectSwitchRule();
    sharedObjSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      sharedObjSwitchRule.setFlow(0, new UamsPolicyRule[]{sharedDenyRule});
      sharedObjSwitchRule.setFlow(1, new UamsPolicyRule[]{sharedGrantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //namespace rule : deny - 0, grant - 1, nested namespace rule - 2, shared object rule - 3
    UamsDenyRule nsDenyRule = new UamsDenyRule();
    nsDenyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule nsGrantRule = new UamsGrantRule();
    nsGrantRule.addAuthzDirection(UamsDirection.POST);
    
    NamespaceSwitchRule nsSwitchRule = new NamespaceSwitchRule();
    nsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      nsSwitchRule.setFlow(1, new UamsPolicyRule[]{nsGrantRule});
      nsSwitchRule.setFlow(0, new UamsPolicyRule[]{nsDenyRule});
      nsSwitchRule.setFlow(3, new UamsPolicyRule[]{sharedObjSwitchRule});
      nsSwitchRule.setFlow(2, new UamsPolicyRule[]{separateNsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    UamsNamespaceRule nsRule = new UamsNamespaceRule();
    int allowedRelations[] = new int[]{1, 2};
    nsRule.setAllowedRelations(allowedRelations);
    nsRule.addAuthzDirection(UamsDirection.POST);
    
    // This second nested-namespace switch and its own leaves serve only the user and resource
    // flows. It is kept apart from the one reached through nsSwitchRule flow 2.
    UamsDenyRule objDenyRule = new UamsDenyRule();
    objDenyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule objGrantRule = new UamsGrantRule();
    objGrantRule.addAuthzDirection(UamsDirection.POST);
    
    SeparateNamespaceSwitchRule objSeparateNsSwitchRule = new SeparateNamespaceSwitchRule();
    objSeparateNsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      objSeparateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{objDenyRule});
      objSeparateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{objGrantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //main flow switch rule : condition - object type
    ObjectTypeSwitchRule typeSwitchRule = new ObjectTypeSwitchRule();
    typeSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      typeSwitchRule.setAllowedSwithLength(typesCount);
      typeSwitchRule.setFlow(userType, new UamsPolicyRule[]{nsRule, objSeparateNsSwitchRule});
      typeSwitchRule.setFlow(roleType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(acmRoleType, new UamsPolicyRule[]{nsSwitchRule});
      // Namespaces are granted through the POST grant leaf, with no namespace check.
      typeSwitchRule.setFlow(namespaceType, new UamsPolicyRule[]{grantRule});
      typeSwitchRule.setFlow(policyType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(resourceType, new UamsPolicyRule[]{nsRule, objSeparateNsSwitchRule});
      typeSwitchRule.setFlow(envItemType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(envType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(logicalEnvType, new UamsPolicyRule[]{nsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //role rule - roles : sec root role
    UamsRoleRule secRootAuthzRule = new UamsRoleRule(
        "SecRootroleRule",
        "allow only users with role "+secRoot+"to use data manager"
    );
    // A POST copy of the secRoot role rule, used inside the AND rule; the PRIOR copy stays at the
    // top of the policy.
    secRootAuthzRule.addRole(secRoot);
    secRootAuthzRule.addAuthzDirection(UamsDirection.POST);
    
    //and rule
    UamsMultiRule multiRule = new UamsMultiRule();
    // This AND rule is the second choice of the filter below: secRoot role and the type switch
    // together.
    multiRule.addAuthzDirection(UamsDirection.POST);
    UamsAndRulePolicyStrategy strategy = new UamsAndRulePolicyStrategy();
    try {
      multiRule.setPolicyAdjudicationStrategy(strategy);
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set strategy to multiRule "+ex.getMessage());
    }
    try {
      multiRule.setFlow(new UamsPolicyRule[]{secRootAuthzRule, typeSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    }
    
    //super user rule
    UamsRoleRule superuserAuthzRule = new UamsRoleRule(
        "UamsSuperuserRoleRule",
        "allow only users with uams super role "+uamsSecRoot+"to use data manager"
    );
    superuserAuthzRule.addRole(uamsSecRoot);
    superuserAuthzRule.addAuthzDirection(UamsDirection.POST);
    
    //enum filter rule
    EnumObjectFilterRule enumObjectFilterRule = new EnumObjectFilterRule();
    enumObjectFilterRule.addAuthzDirection(UamsDirection.POST);
    // The OR strategy lets the filter pass when either the POST superuser rule or the AND rule
    // passes. So a superuser skips the type switch, and anyone else needs both secRoot and a
    // passing switch branch.
    UamsOrRulePolicyStrategy orStrategy = new UamsOrRulePolicyStrategy();
    try {
      enumObjectFilterRule.setPolicyAdjudicationStrategy(orStrategy);
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set strategy to enumFilterRule "+ex.getMessage());
    }
    try {
      enumObjectFilterRule.setFlow(new UamsPolicyRule[]{superuserAuthzRule, multiRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    }
    
    // The policy object is created only after its whole rule tree is built.
    UamsStrategyPolicySpec spec = new UamsStrategyPolicySpec(1);
    UamsRulePolicy policy = null;
    try {
      policy = (UamsRulePolicy)manager.newObject(caller, enumPolicyName, spec, policyType);
    } catch (UamsException ex) {
      throw new UamsOperationException("Failed to create a new object "+ex.getMessage());
    }
    
    //add role rules and enum filter rule
    try {
      // The policy holds three rules in order: the PRIOR superuser check, the PRIOR secRoot check,
      // then the POST filter.
      policy.addRule(superuserRoleRule);
      policy.addRule(secRootRoleRule);
      policy.addRule(enumObjectFilterRule);
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      // With deleteFirst set, the stored enumNamesPolicy is removed first; not-found is ignored.
      if (deleteFirst) {
        try {
          manager.removeObject(caller, enumPolicyName, policyType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      manager.addObject(caller, policy, policyType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
  }
  
  /**
   * Builds enumObjectsPolicy, which matches enumNamesPolicy except for the namespace type. Instead
   * of a plain grant, namespaces go through a switch that runs a MarkUpdateableObjectRule set to
   * true or false before granting. The top-level PRIOR role rules, the POST filter with its OR
   * strategy and the storing step are the same.
   */
  protected void createEnumObjectPolicy()  throws UamsOperationException, UamsSecurityException {
        
    //super user role rule
    UamsRoleRule superuserRoleRule = new UamsRoleRule(
        "UamsSuperuserRoleRule",
        "allow only users with uams super role "+uamsSecRoot+"to use data manager"
    );
    superuserRoleRule.addRole(uamsSecRoot);
    superuserRoleRule.addAuthzDirection(UamsDirection.PRIOR);
    
    //acm super user rule
    UamsRoleRule secRootRoleRule = new UamsRoleRule(
        "SecRootroleRule",
        "allow only users with role "+secRoot+"to use data manager"
    );
    secRootRoleRule.addRole(secRoot);
    secRootRoleRule.addAuthzDirection(UamsDirection.PRIOR);
    
    
    //================
    //namespace rules
    //================
        
    UamsDenyRule denyRule = new UamsDenyRule();
    denyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule grantRule = new UamsGrantRule();
    grantRule.addAuthzDirection(UamsDirection.POST);
    
    //nested namespace rule : deny - 1, grant - 0
    SeparateNamespaceSwitchRule separateNsSwitchRule = new SeparateNamespaceSwitchRule();
    separateNsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      separateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{denyRule});
      separateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{grantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //shared object rule : deny - 0, grant - 1
    UamsDenyRule sharedDenyRule = new UamsDenyRule();
    sharedDenyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule sharedGrantRule = new UamsGrantRule();
    sharedGrantRule.addAuthzDirection(UamsDirection.POST);
    
    SharedObjectSwitchRule sharedObjSwitchRule = new SharedObjectSwitchRule();
    sharedObjSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      sharedObjSwitchRule.setFlow(0, new UamsPolicyRule[]{sharedDenyRule});
      sharedObjSwitchRule.setFlow(1, new UamsPolicyRule[]{sharedGrantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //namespace rule : deny - 0, grant - 1, nested namespace rule - 2, shared object rule - 3
    UamsDenyRule nsDenyRule = new UamsDenyRule();
    nsDenyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule nsGrantRule = new UamsGrantRule();
    nsGrantRule.addAuthzDirection(UamsDirection.POST);
    
    NamespaceSwitchRule nsSwitchRule = new NamespaceSwitchRule();
    nsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      nsSwitchRule.setFlow(1, new UamsPolicyRule[]{nsGrantRule});
      nsSwitchRule.setFlow(0, new UamsPolicyRule[]{nsDenyRule});
      nsSwitchRule.setFlow(3, new UamsPolicyRule[]{sharedObjSwitchRule});
      nsSwitchRule.setFlow(2, new UamsPolicyRule[]{separateNsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    UamsNamespaceRule nsRule = new UamsNamespaceRule();
    int allowedRelations[] = new int[]{1, 2};
    nsRule.setAllowedRelations(allowedRelations);
    nsRule.addAuthzDirection(UamsDirection.POST);
    
    UamsDenyRule objDenyRule = new UamsDenyRule();
    objDenyRule.addAuthzDirection(UamsDirection.POST);
    
    UamsGrantRule objGrantRule = new UamsGrantRule();
    objGrantRule.addAuthzDirection(UamsDirection.POST);
    
    SeparateNamespaceSwitchRule objSeparateNsSwitchRule = new SeparateNamespaceSwitchRule();
    objSeparateNsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      objSeparateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{objDenyRule});
      objSeparateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{objGrantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //main flow switch rule : condition - object type
    ObjectTypeSwitchRule typeSwitchRule = new ObjectTypeSwitchRule();
    typeSwitchRule.addAuthzDirection(UamsDirection.POST);
    
    // Two mark rules, one setting the updateable mark to false and one to true; each namespace
    // branch below pairs one of them with the POST grant leaf.
    MarkUpdateableObjectRule markNotUpdateableRule = new MarkUpdateableObjectRule("NotUpdateableNs");
    markNotUpdateableRule.setUpdateableMark(false);
    markNotUpdateableRule.addAuthzDirection(UamsDirection.POST);
    
    MarkUpdateableObjectRule markUpdateableRule = new MarkUpdateableObjectRule("UpdateableNs");
    markUpdateableRule.setUpdateableMark(true);
    markUpdateableRule.addAuthzDirection(UamsDirection.POST);
    
    SeparateNamespaceSwitchRule markSeparateNsSwitchRule = new SeparateNamespaceSwitchRule();
    markSeparateNsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      // Nested-namespace key 1 marks the namespace not updateable and key 0 marks it updateable;
      // both then run grantRule.
      markSeparateNsSwitchRule.setFlow(1, new UamsPolicyRule[]{markNotUpdateableRule, grantRule});
      markSeparateNsSwitchRule.setFlow(0, new UamsPolicyRule[]{markUpdateableRule, grantRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    NamespaceSwitchRule markNsSwitchRule = new NamespaceSwitchRule();
    markNsSwitchRule.addAuthzDirection(UamsDirection.POST);
    try {
      // Key 1 marks updateable. Keys 0 and 3 mark not updateable. Key 2 uses the nested switch
      // above, which must already have its flows set.
      markNsSwitchRule.setFlow(1, new UamsPolicyRule[]{markUpdateableRule, grantRule});
      markNsSwitchRule.setFlow(0, new UamsPolicyRule[]{markNotUpdateableRule, grantRule});
      markNsSwitchRule.setFlow(3, new UamsPolicyRule[]{markNotUpdateableRule, grantRule});
      markNsSwitchRule.setFlow(2, new UamsPolicyRule[]{markSeparateNsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    try {
      typeSwitchRule.setAllowedSwithLength(typesCount);
      typeSwitchRule.setFlow(userType, new UamsPolicyRule[]{nsRule, objSeparateNsSwitchRule});
      typeSwitchRule.setFlow(roleType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(acmRoleType, new UamsPolicyRule[]{nsSwitchRule});
      // This is the only branch that differs from enumNamesPolicy: namespaces go through the
      // marking switch instead of a bare grant.
      typeSwitchRule.setFlow(namespaceType, new UamsPolicyRule[]{markNsSwitchRule});
      typeSwitchRule.setFlow(policyType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(resourceType, new UamsPolicyRule[]{nsRule, objSeparateNsSwitchRule});
      typeSwitchRule.setFlow(envItemType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(envType, new UamsPolicyRule[]{nsSwitchRule});
      typeSwitchRule.setFlow(logicalEnvType, new UamsPolicyRule[]{nsSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to setFlow "+ex.getMessage());
    }
    
    //role rule - roles : sec root role
    UamsRoleRule secRootAuthzRule = new UamsRoleRule(
        "SecRootroleRule",
        "allow only users with role "+secRoot+"to use data manager"
    );
    secRootAuthzRule.addRole(secRoot);
    secRootAuthzRule.addAuthzDirection(UamsDirection.POST);
    
    //and rule
    UamsMultiRule multiRule = new UamsMultiRule();
    multiRule.addAuthzDirection(UamsDirection.POST);
    UamsAndRulePolicyStrategy strategy = new UamsAndRulePolicyStrategy();
    try {
      multiRule.setPolicyAdjudicationStrategy(strategy);
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set strategy to multiRule "+ex.getMessage());
    }
    try {
      // As in the names policy, the secRoot check and the type switch must both pass.
      multiRule.setFlow(new UamsPolicyRule[]{secRootAuthzRule, typeSwitchRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    }
    
    //super user rule
    UamsRoleRule superuserAuthzRule = new UamsRoleRule(
        "UamsSuperuserRoleRule",
        "allow only users with uams super role "+uamsSecRoot+"to use data manager"
    );
    superuserAuthzRule.addRole(uamsSecRoot);
    superuserAuthzRule.addAuthzDirection(UamsDirection.POST);
    
    //enum filter rule
    EnumObjectFilterRule enumObjectFilterRule = new EnumObjectFilterRule();
    enumObjectFilterRule.addAuthzDirection(UamsDirection.POST);
    UamsOrRulePolicyStrategy orStrategy = new UamsOrRulePolicyStrategy();
    try {
      enumObjectFilterRule.setPolicyAdjudicationStrategy(orStrategy);
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set strategy to enumFilterRule "+ex.getMessage());
    }
    try {
      // Same OR choice as in the names policy: either the POST superuser rule or the AND rule.
      enumObjectFilterRule.setFlow(new UamsPolicyRule[]{superuserAuthzRule, multiRule});
    } catch (UamsIllegalArgumentException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    } catch (UamsVerificationException ex) {
      throw new UamsOperationException("Failed to set rules to multiRule "+ex.getMessage());
    }
    
    UamsStrategyPolicySpec spec = new UamsStrategyPolicySpec(1);
    UamsRulePolicy policy = null;
    try {
      policy = (UamsRulePolicy)manager.newObject(caller, enumObjPolicyName, spec, policyType);
    } catch (UamsException ex) {
      throw new UamsOperationException("Failed to create a new object "+ex.getMessage());
    }
    
    //add role rules and enum filter rule
    try {
      // Same three-rule order as enumNamesPolicy: PRIOR superuser check, PRIOR secRoot check, POST
      // filter.
      policy.addRule(superuserRoleRule);
      policy.addRule(secRootRoleRule);
      policy.addRule(enumObjectFilterRule);
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
    try {
      if (deleteFirst) {
        try {
          manager.removeObject(caller, enumObjPolicyName, policyType);
        } catch (UamsNotFoundException ex) {
          //ignored
        }
      }
      // ifCreatePolicies never looks up this policy, so without deleteFirst a stored copy is kept
      // silently through the ignored duplicate error.
      manager.addObject(caller, policy, policyType);
    } catch (UamsDuplicationException ex) {
      //ignored
    } catch (UamsOperationException ex){
      throw ex;
    } catch (UamsException ex) {
      throw new UamsOperationException(UamsException.getNestedMessage(ex));
    }
    
  }
  
}
