/*
 * Seeds the UAMS store at startup with a fixed set of authorization test data, using one data
 * manager taken from the startup properties. onStartup first resolves type ids. It then writes, in
 * order: optional ACM environment objects, three roles, two role-based policies, GUI, URL and
 * crypto resources, rule flows and time rules on five existing EJB policies, and finally the test
 * users. Nearly every object goes through a remove-then-add step, so running startup again
 * replaces earlier copies instead of clashing with them. Policies are stored before the resources
 * that name them, and any UamsException raised in the main block leaves the method as a
 * UamsOperationException.
 */
package mellano.uamsimpl.shared.startup.test;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsPasswordCredential;
import mellano.uams.UamsProperties;
import mellano.uams.UamsRole;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.UamsUser;
import mellano.uams.authz.policy.UamsPolicy;
import mellano.uams.authz.policy.UamsPolicyRule;
import mellano.uams.authz.policy.UamsRulePolicy;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.obj.UamsResource;
import mellano.uams.storage.UamsDataManager;
import mellano.uamsimpl.shared.authz.policy.rule.UamsInputFieldRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsInputMethodRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsInputObjectRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsLessParamRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsMultiComplexParamRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsRoleRule;
import mellano.uamsimpl.shared.authz.policy.rule.UamsTimeRule;
import mellano.uamsimpl.shared.obj.impl.resource.UamsCryptoResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsGuiResourceSpec;
import mellano.uamsimpl.shared.obj.impl.resource.UamsUrlResourceSpec;
import mellano.uamsimpl.shared.startup.UamsStartupCallback;
import mellano.uamsimpl.shared.utils.timechk.TimePeriod;
import mellano.uamsx.acm.shared.obj.ACMEnvironment;
import mellano.uamsx.acm.shared.obj.ACMLogicEnvironment;

/**
 * Startup callback whose work all happens in onStartup. The public constants expose the seeded
 * user names and the shared rule values, so other code can match exactly what this callback
 * writes.
 */
public class UamsSanityStartup implements UamsStartupCallback
{
	public static final String StamUser = "StamUser";

	public static final String AmUser = "AmUser";

	public static final String PmUser = "PmUser";

	public static final String DisabledUser = "DisabledUser";

	public static final String LockedUser = "LockedUser";

	public static final String UserNoEnvs = "UserNoEnvs";

	public static final String LoginDateUser = "LoginDateUser";

	public static final String CTCUser = "CTCUser";

	public static final String TestUser = "TestUser";

	public static final String SuperUser = "TestSuperUser";

	public static final String AccessUser = "AccessUser";

	/**
	 * Key shared by both steps of each parameter rule flow built below, which ties the input step
	 * at index 0 to the comparison step at index 1.
	 */
	public static final String PolicyCtxExternalKey = "PolicyCtxExternalKey";

	/**
	 * Internal value handed to the single less rule that all three parameter flows share.
	 */
	public static final Integer ParamIntValue = new Integer(500);

	public static final String Password = "Unix11";

	public static final String PN_DATA_MANAGER = "data.manager";

	protected UamsDataManager manager = null;

	protected UamsService service = null;

	/**
	 * Runs once per startup and builds the whole data set in a fixed order. Roles and policies are
	 * written before the resources and users that refer to them by name.
	 */
	@Override
	public void onStartup(UamsProperties prop, UamsConfigProperties globalPrivateConfigs)
		throws UamsOperationException, UamsSecurityException
	{
		// Looks up the manager under this exact key. Only the local variable is used from here on;
		// the protected field of the same name is never assigned by this method.
		UamsDataManager manager = (UamsDataManager) prop.get("UamsDataManager");

		// A missing manager stops startup with a configuration error before anything is written.
		// This throw sits outside the try block, so it is not rewrapped.
		if (manager == null)
		{
			throw new UamsConfigurationException("Failed to obtain UAMS Data Manager.");
		}

		try
		{
			// Null is passed as the root for every read, write and removal below.
			Object rootId = null;
			// The four core type ids are resolved once, up front. A failure here aborts the method
			// before any object is written.
			int uTypeId = manager.getTypeId(UamsUser.class.getName());
			int roleTypeId = manager.getTypeId(UamsRole.class.getName());
			int resourceTypeId = manager.getTypeId(UamsResource.class.getName());
			int policyTypeId = manager.getTypeId(UamsPolicy.class.getName());
			// Zero serves as the marker that the ACM environment types could not be found.
			int EnvironmentTypeId = 0;
			int LogicEnvironmentTypeId = 0;
			UamsRole role;
			UamsUser user;
			UamsUser user1 = null;
			UamsUser user2 = null;
			UamsUser user3 = null;
			UamsUser user4 = null;
			UamsUser user5 = null;
			UamsUser user6 = null;
			// The environment lookups get their own try, so a not-found error only leaves the ids
			// at zero and the rest of the seeding still runs.
			try
			{

				EnvironmentTypeId = manager.getTypeId(ACMEnvironment.class.getName());
				LogicEnvironmentTypeId = manager.getTypeId(ACMLogicEnvironment.class.getName());

			}
			catch (UamsNotFoundException e)
			{
				// environment types are optional
			}
			ACMEnvironment environment;

			if (EnvironmentTypeId != 0)
			{
				// The environment is marked time restricted before it is stored.
				environment = (ACMEnvironment) manager.newObject(rootId, "Test_Env", EnvironmentTypeId);
				environment.setProperty("TimeRestricted", "true");
				// Removing by the object's own name before adding lets a rerun replace the
				// previous copy. On a first run nothing exists, so the not-found error is ignored.
				// The same pattern repeats for almost every object below.
				try
				{
					manager.removeObject(rootId, environment.getName(), EnvironmentTypeId);
				}
				catch (UamsNotFoundException ex)
				{
				}

				manager.addObject(rootId, environment, EnvironmentTypeId);

				ACMLogicEnvironment logicEnvironment;

				// The logic environment name is LE_ followed by the environment name, giving
				// LE_Test_Env. AmUser and PmUser reference that name in their composite roles.
				logicEnvironment = (ACMLogicEnvironment) manager.newObject(rootId, "LE_" + "Test_Env", LogicEnvironmentTypeId);
				try
				{
					manager.removeObject(rootId, logicEnvironment.getName(), LogicEnvironmentTypeId);
				}
				catch (UamsNotFoundException ex)
				{
				}

				// Business entity "0" and environment "Test_Env" link this logic environment to
				// the environment stored just above.
				logicEnvironment.setBusinessEntity("0");
				logicEnvironment.setEnvironment("Test_Env");

				manager.addObject(rootId, logicEnvironment, LogicEnvironmentTypeId);

			}

			// -------------------------------------------------------------
			// Construct role named ExampleUser:
			// -------------------------------------------------------------
			role = (UamsRole) manager.newObject(rootId, "ExampleUser", roleTypeId);
			// The role variable is reused for all three roles. Each one is fully stored before the
			// variable is overwritten.
			try
			{
				manager.removeObject(rootId, role.getName(), roleTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, role, roleTypeId);

			// -------------------------------------------------------------
			// Construct role named SuperUser:
			// -------------------------------------------------------------
			role = (UamsRole) manager.newObject(rootId, "SuperUser", roleTypeId);
			try
			{
				manager.removeObject(rootId, role.getName(), roleTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, role, roleTypeId);

			// -------------------------------------------------------------
			// Construct role named AccessRole:
			// -------------------------------------------------------------

			role = (UamsRole) manager.newObject(rootId, "AccessRole", roleTypeId);
			try
			{
				manager.removeObject(rootId, role.getName(), roleTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, role, roleTypeId);

			// -------------------------------------------------------------
			// Construct Gui policy for Sanity testing - roles are
			// AccessRole and SuperUser:
			// -------------------------------------------------------------
			UamsRoleRule ruleGuiTest = new UamsRoleRule("UamsExampleGuiComponentTestRule");

			// The rule carries two roles, AccessRole and SuperUser, and both roles were stored
			// just above.
			ruleGuiTest.addRole("AccessRole");
			ruleGuiTest.addRole("SuperUser");
			// Created through the manager rather than constructed directly, then cast to a rule
			// policy so rules can be attached.
			UamsRulePolicy policyGuiTest = (UamsRulePolicy) manager.newObject(rootId, "UamsExampleGuiComponentTestPolicy",
																			  policyTypeId);
			try
			{
				manager.removeObject(rootId, policyGuiTest.getName(), policyTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			// The rule is attached before addObject, so the stored policy already contains it.
			policyGuiTest.addRule(ruleGuiTest);
			manager.addObject(rootId, policyGuiTest, policyTypeId);

			// The name argument is empty, so removal below uses whatever name getName reports
			// after newObject, not a literal. Each spec combines a widget type, a page path, an
			// element id and '/' as a separator.
			UamsResource resourceGuiTest = (UamsResource) manager.newObject(rootId, "",
																			new UamsGuiResourceSpec("<text-box>",
																									"UamsTest/content/guiauthz/guiauthz.jsp",
																									"gui_textbox", '/'),
																			resourceTypeId);
			// The resource points to the policy by name only, and that policy was stored before
			// this resource.
			resourceGuiTest.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiTest, resourceTypeId);

			// The same variable is reused for five widget types on the same page, each with its
			// own element id and each bound to the same policy.
			resourceGuiTest = (UamsResource) manager.newObject(rootId, "",
															   new UamsGuiResourceSpec("<drop-down>",
																					   "UamsTest/content/guiauthz/guiauthz.jsp",
																					   "gui_dropdown", '/'),
															   resourceTypeId);
			resourceGuiTest.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiTest, resourceTypeId);

			resourceGuiTest = (UamsResource) manager.newObject(rootId, "",
															   new UamsGuiResourceSpec("<radio-button>",
																					   "UamsTest/content/guiauthz/guiauthz.jsp",
																					   "gui_radio", '/'),
															   resourceTypeId);
			resourceGuiTest.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiTest, resourceTypeId);

			resourceGuiTest = (UamsResource) manager.newObject(rootId, "",
															   new UamsGuiResourceSpec("<check-box>",
																					   "UamsTest/content/guiauthz/guiauthz.jsp",
																					   "gui_checkbox", '/'),
															   resourceTypeId);
			resourceGuiTest.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiTest, resourceTypeId);

			resourceGuiTest = (UamsResource) manager.newObject(rootId, "",
															   new UamsGuiResourceSpec("<push-button>",
																					   "UamsTest/content/guiauthz/guiauthz.jsp",
																					   "gui_button", '/'),
															   resourceTypeId);
			resourceGuiTest.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiTest, resourceTypeId);

			// Repeats the same five widget specs for the UamsExample page path, bound to the same
			// policy.
			UamsResource resourceGuiExample = (UamsResource) manager.newObject(rootId, "",
																			   new UamsGuiResourceSpec("<text-box>",
																									   "UamsExample/content/guiauthz/guiauthz.jsp",
																									   "gui_textbox",
																									   '/'), resourceTypeId);
			resourceGuiExample.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiExample.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiExample, resourceTypeId);

			resourceGuiExample = (UamsResource) manager.newObject(rootId, "",
																  new UamsGuiResourceSpec("<drop-down>",
																						  "UamsExample/content/guiauthz/guiauthz.jsp",
																						  "gui_dropdown", '/'),
																  resourceTypeId);
			resourceGuiExample.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiExample.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiExample, resourceTypeId);

			resourceGuiExample = (UamsResource) manager.newObject(rootId, "",
																  new UamsGuiResourceSpec("<radio-button>",
																						  "UamsExample/content/guiauthz/guiauthz.jsp",
																						  "gui_radio", '/'),
																  resourceTypeId);
			resourceGuiExample.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiExample.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiExample, resourceTypeId);

			resourceGuiExample = (UamsResource) manager.newObject(rootId, "",
																  new UamsGuiResourceSpec("<check-box>",
																						  "UamsExample/content/guiauthz/guiauthz.jsp",
																						  "gui_checkbox", '/'),
																  resourceTypeId);
			resourceGuiExample.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiExample.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiExample, resourceTypeId);

			resourceGuiExample = (UamsResource) manager.newObject(rootId, "",
																  new UamsGuiResourceSpec("<push-button>",
																						  "UamsExample/content/guiauthz/guiauthz.jsp",
																						  "gui_button", '/'),
																  resourceTypeId);
			resourceGuiExample.setPolicy(policyGuiTest.getName());
			try
			{
				manager.removeObject(rootId, resourceGuiExample.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceGuiExample, resourceTypeId);

			// -------------------------------------------------------------
			// Construct Web policy for Sanity testing - it reuses the Gui
			// rule, so roles are AccessRole and SuperUser:
			// -------------------------------------------------------------
			UamsRoleRule ruleUrlTest = new UamsRoleRule("UamsExampleUrlComponentTestRule");

			ruleUrlTest.addRole("AccessRole");
			UamsRulePolicy policyUrlTest = (UamsRulePolicy) manager.newObject(rootId, "UamsExampleUrlComponentTestPolicy",
																			  policyTypeId);
			try
			{
				manager.removeObject(rootId, policyUrlTest.getName(), policyTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			policyUrlTest.addRule(ruleGuiTest);
			manager.addObject(rootId, policyUrlTest, policyTypeId);

			// port 0 matches any port
			UamsResource resourceUrlTest = (UamsResource) manager.newObject(rootId, "",
																			new UamsUrlResourceSpec("<any-protocol>",
																									"<any-host>",
																									0,
																									"UamsTest/content/webauthz/protected.jsp"),
																			resourceTypeId);
			// The URL resource is bound to the URL test policy by name.
			resourceUrlTest.setPolicy(policyUrlTest.getName());
			try
			{
				manager.removeObject(rootId, resourceUrlTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			// With protocol and host given as the any markers and port 0, only the path narrows
			// the match.
			manager.addObject(rootId, resourceUrlTest, resourceTypeId);

			// -------------------------------------------------------------
			// Construct crypto resource for Sanity testing, resource
			// has a policy associated with it
			// -------------------------------------------------------------
			UamsResource resourceCryptoTest = (UamsResource) manager.newObject(rootId, "",
																			   new UamsCryptoResourceSpec("test.crypto.policy"),
																			   resourceTypeId);
			// Refers by name to AdminPolicy, which this method does not create.
			resourceCryptoTest.setPolicy("AdminPolicy");
			try
			{
				manager.removeObject(rootId, resourceCryptoTest.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceCryptoTest, resourceTypeId);

			// -------------------------------------------------------------
			// Construct crypto resource for Sanity testing, resource
			// has no policy associated with it
			// -------------------------------------------------------------
			UamsResource resourceCryptoTestNoPolicy = (UamsResource) manager.newObject(rootId, "",
																					   new UamsCryptoResourceSpec("test.crypto.nopolicy"),
																					   resourceTypeId);
			// No setPolicy call is made, so this resource is stored without a policy.
			try
			{
				manager.removeObject(rootId, resourceCryptoTestNoPolicy.getName(), resourceTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, resourceCryptoTestNoPolicy, resourceTypeId);

			// -------------------------------------------------------------
			// Construct Rule Policy for Sanity testing of policy parameters
			// This policy input param - one param - 500, allow
			// -------------------------------------------------------------
			UamsRulePolicy amountParamPolicy = (UamsRulePolicy) manager.getObject(rootId,
																				  "policy.<ejb>.TestEjb.jar.UamsTestEJB.getAmountParam",
																				  policyTypeId);
			// Unlike the earlier policies, the five EJB policies are fetched with getObject rather
			// than created, so they must already exist in storage. This method only adds a rule to
			// each one and saves it.
			UamsMultiComplexParamRule amountParam = new UamsMultiComplexParamRule("Primitive");

			// Order matters in the flow. The input step at index 0 reads access-context key
			// Parameter1, and the less step at index 1 holds the internal value 500. Both use the
			// same policy-context key.
			UamsPolicyRule[] rules = new UamsPolicyRule[2];
			// This single less-rule instance is later placed in all three parameter flows, so any
			// change to it affects every one of them.
			UamsLessParamRule sub = new UamsLessParamRule("lessRule");
			sub.setPolicyCtxExternalKey(PolicyCtxExternalKey);
			sub.setInternalValue(ParamIntValue);
			rules[1] = sub;
			UamsInputObjectRule sub1 = new UamsInputObjectRule("inputFieldRule");
			sub1.setPolicyCtxExternalKey(PolicyCtxExternalKey);
			sub1.setAccessCtxExternalKey("Parameter1");
			rules[0] = sub1;
			amountParam.setFlow(rules);

			// Removing the rule first keeps a rerun from stacking the same rule twice. A missing
			// rule is ignored.
			try
			{
				amountParamPolicy.removeRule(amountParam);
			}
			catch (UamsNotFoundException ex)
			{
			}

			amountParamPolicy.addRule(amountParam);
			// Written back with setObject because the policy was fetched, not newly created.
			manager.setObject(rootId, amountParamPolicy, policyTypeId);

			// -------------------------------------------------------------
			// Construct Rule Policy for Sanity testing of policy parameters
			// This policy input param - bean field type - 500, allow
			// -------------------------------------------------------------
			UamsRulePolicy amountFieldPolicy = (UamsRulePolicy) manager.getObject(rootId,
																				  "policy.<ejb>.TestEjb.jar.UamsTestEJB.getAmountField",
																				  policyTypeId);
			UamsMultiComplexParamRule fieldNameParam = new UamsMultiComplexParamRule("FieldName");

			UamsPolicyRule[] rules1 = new UamsPolicyRule[2];
			// Reuses the less rule from the first flow, so the value 500 and the shared key apply
			// here as well.
			rules1[1] = sub;

			UamsInputFieldRule sub2 = new UamsInputFieldRule("inputFieldRule");
			// Instead of the whole parameter, this step reads the field named "value" from
			// Parameter1.
			sub2.setFieldName("value");
			sub2.setPolicyCtxExternalKey(PolicyCtxExternalKey);
			sub2.setAccessCtxExternalKey("Parameter1");
			rules1[0] = sub2;
			fieldNameParam.setFlow(rules1);

			try
			{
				amountFieldPolicy.removeRule(fieldNameParam);
			}
			catch (UamsNotFoundException ex)
			{
			}

			// The rule is added to the fetched policy and saved back with setObject, following the
			// same remove-first pattern.
			amountFieldPolicy.addRule(fieldNameParam);
			manager.setObject(rootId, amountFieldPolicy, policyTypeId);

			// -------------------------------------------------------------
			// Construct Rule Policy for Sanity testing of policy parameters
			// This policy input param - bean method type - 500, allow
			// -------------------------------------------------------------
			UamsRulePolicy amountMethodPolicy = (UamsRulePolicy) manager.getObject(rootId,
																				   "policy.<ejb>.TestEjb.jar.UamsTestEJB.getAmountMethod",
																				   policyTypeId);
			UamsMultiComplexParamRule methodNameParam = new UamsMultiComplexParamRule("MethodName");

			UamsPolicyRule[] rules2 = new UamsPolicyRule[2];
			// The shared less rule again fills index 1.
			rules2[1] = sub;

			UamsInputMethodRule sub3 = new UamsInputMethodRule("inputMethodRule");
			// This step reads Parameter1 through its method named getValue.
			sub3.setMethodName("getValue");
			sub3.setPolicyCtxExternalKey(PolicyCtxExternalKey);
			sub3.setAccessCtxExternalKey("Parameter1");
			rules2[0] = sub3;
			methodNameParam.setFlow(rules2);

			try
			{
				amountMethodPolicy.removeRule(methodNameParam);
			}
			catch (UamsNotFoundException ex)
			{
			}

			// The edited policy is saved back in the same way as the two above.
			amountMethodPolicy.addRule(methodNameParam);
			manager.setObject(rootId, amountMethodPolicy, policyTypeId);

			// -------------------------------------------------------------
			// Construct Rule Policy for Sanity testing of time restrects
			// This policy works between 00:00 and 11:59 every day
			// -------------------------------------------------------------
			UamsRulePolicy accessTimeAmPolicy = (UamsRulePolicy) manager.getObject(rootId,
																				   "policy.<ejb>.TestEjb.jar.UamsTestEJB.getAccessTimeAM",
																				   policyTypeId);

			UamsTimeRule AmRule = new UamsTimeRule("AmRule");
			// The period string uses the same format as the WorkingHours property given to AmUser
			// below.
			AmRule.setTimePeriod(new TimePeriod("(*)00:00-11:59"));

			try
			{
				accessTimeAmPolicy.removeRule(AmRule);
			}
			catch (UamsNotFoundException ex)
			{
			}

			// Removing first and then adding keeps exactly one copy of the rule on reruns.
			accessTimeAmPolicy.addRule(AmRule);
			manager.setObject(rootId, accessTimeAmPolicy, policyTypeId);

			// -------------------------------------------------------------
			// Construct Rule Policy for Sanity testing of time restrects
			// This policy works between 12:00 and 23:59 every day
			// -------------------------------------------------------------
			UamsRulePolicy accessTimePmPolicy = (UamsRulePolicy) manager.getObject(rootId,
																				   "policy.<ejb>.TestEjb.jar.UamsTestEJB.getAccessTimePM",
																				   policyTypeId);

			UamsTimeRule PmRule = new UamsTimeRule("PmRule");
			// The PM rule uses the same format as the AM rule, covering the other half of the day.
			PmRule.setTimePeriod(new TimePeriod("(*)12:00-23:59"));

			try
			{
				accessTimePmPolicy.removeRule(PmRule);
			}
			catch (UamsNotFoundException ex)
			{
			}

			accessTimePmPolicy.addRule(PmRule);
			manager.setObject(rootId, accessTimePmPolicy, policyTypeId);

			// -------------------------------------------------------
			// Remove user named StamUser:
			// -------------------------------------------------------
			user = (UamsUser) manager.newObject(rootId, StamUser, uTypeId);
			// newObject is used here only to obtain the name. The object is never added, so after
			// startup no StamUser exists.
			try
			{
				manager.removeObject(rootId, user.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			// -------------------------------------------------------
			// Construct user named DisabledUser:
			// -------------------------------------------------------
			user2 = (UamsUser) manager.newObject(rootId, DisabledUser, uTypeId);
			// Every user from here on follows the same steps: build the object, remove any stored
			// copy, then add.
			user2.setCredentials(new UamsPasswordCredential(Password));
			// Composite roles join a logic environment name and a role name with &. LE_Env_admin
			// is not created by this method.
			user2.addRole("LE_" + "Env_admin" + "&" + "ExampleUser");
			user2.addRole("ExampleUser");
			// The flags are set before storing, so the account is saved already disabled.
			user2.setFlags(UamsUser.ACCOUNT_DISABLED);
			try
			{
				manager.removeObject(rootId, user2.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user2, uTypeId);

			// -------------------------------------------------------
			// Construct user named LockedUser:
			// -------------------------------------------------------
			user3 = (UamsUser) manager.newObject(rootId, LockedUser, uTypeId);
			user3.addRole("LE_" + "Env_admin" + "&" + "ExampleUser");
			user3.addRole("ExampleUser");
			// LockedUser gets its own password instead of the shared constant, and no flags are
			// set on it.
			user3.setCredentials(new UamsPasswordCredential("$Never0To0Guess$"));
			try
			{
				manager.removeObject(rootId, user3.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user3, uTypeId);

			// -------------------------------------------------------
			// Construct user named LoginDateUser:
			// -------------------------------------------------------
			user4 = (UamsUser) manager.newObject(rootId, LoginDateUser, uTypeId);
			user4.setCredentials(new UamsPasswordCredential(Password));
			// Login-date settings and an explicit active flag are both applied before the user is
			// stored.
			user4.setLoginDate(true, 10L);
			user4.setFlags(UamsUser.ACCOUNT_ACTIVE);
			user4.addRole("LE_" + "Env_admin" + "&" + "ExampleUser");
			user4.addRole("ExampleUser");
			try
			{
				manager.removeObject(rootId, user4.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user4, uTypeId);

			// -------------------------------------------------------
			// Construct user named AmUser:
			// -------------------------------------------------------
			user5 = (UamsUser) manager.newObject(rootId, AmUser, uTypeId);
			user5.setCredentials(new UamsPasswordCredential(Password));
			// Gives the user a fresh, empty property set before the WorkingHours entry is added.
			user5.setProperties(new UamsProperties());
			// This WorkingHours value matches the AM time rule's period, and the role ties the
			// user to LE_Test_Env.
			user5.setProperty("WorkingHours", "(*)00:00-11:59");
			user5.addRole("LE_" + "Test_Env" + "&" + "ExampleUser");
			user5.addRole("ExampleUser");
			try
			{
				manager.removeObject(rootId, user5.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user5, uTypeId);

			// -------------------------------------------------------
			// Construct user named PmUser:
			// -------------------------------------------------------
			user6 = (UamsUser) manager.newObject(rootId, PmUser, uTypeId);
			user6.setCredentials(new UamsPasswordCredential(Password));
			user6.setProperties(new UamsProperties());
			// Same setup as AmUser, but with the afternoon period that matches the PM rule.
			user6.setProperty("WorkingHours", "(*)12:00-23:59");
			user6.addRole("LE_" + "Test_Env" + "&" + "ExampleUser");
			user6.addRole("ExampleUser");
			try
			{
				manager.removeObject(rootId, user6.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user6, uTypeId);

			// -------------------------------------------------------
			// Construct user named CTCUser:
			// -------------------------------------------------------
			user = (UamsUser) manager.newObject(rootId, CTCUser, uTypeId);
			user.setCredentials(new UamsPasswordCredential(Password));
			// The property value is a Boolean, not a String. Unlike AmUser and PmUser, no empty
			// property set is assigned first.
			user.setProperty("CreateWithCtc", Boolean.TRUE);
			user.addRole("LE_" + "Env_admin" + "&" + "ExampleUser");
			user.addRole("ExampleUser");
			try
			{
				manager.removeObject(rootId, user.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user, uTypeId);

			// -------------------------------------------------------
			// Construct user without environments named UserNoEnvs:
			// -------------------------------------------------------
			user = (UamsUser) manager.newObject(rootId, UserNoEnvs, uTypeId);
			// This user gets only a password and no roles at all.
			user.setCredentials(new UamsPasswordCredential(Password));
			try
			{
				manager.removeObject(rootId, user.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user, uTypeId);

			// -------------------------------------------------------
			// Construct user named TestUser:
			// -------------------------------------------------------
			user = (UamsUser) manager.newObject(rootId, TestUser, uTypeId);
			// Holds ExampleUser both on its own and combined with LE_Env_admin.
			user.addRole("LE_" + "Env_admin" + "&" + "ExampleUser");
			user.addRole("ExampleUser");
			user.setCredentials(new UamsPasswordCredential(Password));
			try
			{
				manager.removeObject(rootId, user.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user, uTypeId);

			// -------------------------------------------------------
			// Construct user named TestSuperUser:
			// -------------------------------------------------------
			user = (UamsUser) manager.newObject(rootId, SuperUser, uTypeId);
			// Holds SuperUser, which is one of the two roles the GUI rule accepts.
			user.addRole("LE_" + "Env_admin" + "&" + "SuperUser");
			user.addRole("SuperUser");
			user.setCredentials(new UamsPasswordCredential(Password));
			try
			{
				manager.removeObject(rootId, user.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user, uTypeId);

			// -------------------------------------------------------
			// Construct user named AccessUser:
			// -------------------------------------------------------
			user = (UamsUser) manager.newObject(rootId, AccessUser, uTypeId);
			// Holds AccessRole, the other role the GUI rule accepts.
			user.addRole("LE_" + "Env_admin" + "&" + "AccessRole");
			user.addRole("AccessRole");
			user.setCredentials(new UamsPasswordCredential(Password));
			try
			{
				manager.removeObject(rootId, user.getName(), uTypeId);
			}
			catch (UamsNotFoundException ex)
			{
			}

			manager.addObject(rootId, user, uTypeId);

		}
		catch (UamsOperationException ex)
		{
			// Caught before the broader UamsException, so an operation failure is rethrown
			// unchanged.
			throw ex;
		}
		catch (UamsException ex)
		{
			// Any other UamsException is turned into an operation exception that carries only the
			// nested message, not the original exception object. Exceptions outside the
			// UamsException family, such as a failed cast, pass through unwrapped.
			throw new UamsOperationException(UamsException.getNestedMessage(ex));
		}
	}
}
