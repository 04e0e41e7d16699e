/*
 * Builds ACM role objects for the storage layer from a name and an optional spec, after init has
 * read the role defaults and an optional name mangler from the module configuration. newObject
 * takes type and scope from three sources, each overriding the one before: the configured
 * defaults, what the mangler derives from the raw name, and an ACMRoleSpec when one is passed. The
 * mangler then rebuilds the name from the chosen type and scope. A hashtable spec is finally
 * applied to the new role through ACMUamsDefRoleUpdator.
 */
package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsimpl.shared.utils.UamsInitializable;
import mellano.uamsx.acm.shared.obj.manage.impl.ACMUamsDefRoleUpdator;

public class ACMUamsDefRoleConstructor implements UamsObjectConstructor, UamsInitializable {

	//Configuration parameters
	public static final String PN_ROLENAME_MANGLER    = "rolename.mangler";
	public static final String PN_DEFAULT_ROLE_TYPE   = "default.role.type";
	public static final String PN_DEFAULT_ROLE_SCOPE  = "default.role.scope";

	//Default values
	protected int     DEFAULT_DEFAULT_ROLE_TYPE  = 0;
	protected String  DEFAULT_DEFAULT_SCOPE      = "";
	protected boolean DEFAULT_NAME_CONVENTIONS   = true;

	/**
	 * Static, so each init call sets the mangler for every instance of this class; it stays null
	 * when no mangler is configured.
	 */
	protected static ACMRoleNameMangler nameMangler = null;
	protected static Object m_secret = null;
	protected int defaultRoleType;
	protected String defaultRoleScope;

	/**
	 * newObject
	 *
	 * @param name                  role name
	 * @param spec                  object spec
	 * @return                      UamsObject
	 * @exception UamsIllegalArgumentException an illegal name was given.
	 */
	public UamsObject newObject(String name, UamsObjectSpec spec)
					throws UamsIllegalArgumentException, UamsException {

		if (name == null || name.trim().equals("")) {
			throw new UamsIllegalArgumentException(
							"Illegal BusinessEntity name.");
		}
		// Local copies let per-call overrides change type and scope without touching the
		// configured defaults.
		String defaultRoleScope = this.defaultRoleScope;
		int defaultRoleType = this.defaultRoleType;
		

		if (nameMangler != null) {
			defaultRoleType = nameMangler.getType(name);
			defaultRoleScope = nameMangler.getScope(name);
		}

		// An ACMRoleSpec wins even when its scope is null; a scope of " app " is trimmed to "app".
		if (spec instanceof ACMRoleSpec) {
			ACMRoleSpec acmrs = (ACMRoleSpec) spec;
			defaultRoleScope = acmrs.getScope();
			if (defaultRoleScope!= null)
				defaultRoleScope = defaultRoleScope.trim();
			defaultRoleType = acmrs.getType();
		}


		// Runs only after type and scope are settled, so the generated name reflects the final
		// values.
		if (nameMangler != null) {
			name = nameMangler.createName(name, defaultRoleType,
							defaultRoleScope);
		}
		//Create Ums role
		ACMUamsRoleImpl role = new ACMUamsRoleImpl(name, defaultRoleType, defaultRoleScope);
		if (spec instanceof UamsObjectHashtableSpec) {
			new ACMUamsDefRoleUpdator().update(role, spec);
		}

		return role;
	}

	/**
	 * init
	 *
	 * @param context                    module management context
	 * @param configProps                configuration properties
	 * @exception UamsOperationException the configured name mangler was not found.
	 */
	public void init(UamsModuleManagmentContext context,
					UamsConfigProperties configProps)
					throws UamsOperationException {
		String nameManglerName = configProps.getString(PN_ROLENAME_MANGLER,
						null);
		if (nameManglerName != null) {
			nameMangler = (ACMRoleNameMangler) context.lookup(
							nameManglerName);
			if (nameMangler == null) {
				throw new UamsOperationException(
								"ACM Role Name mangler " + nameManglerName +
								" not found.");
			}
		}
		// Without these keys the type is 0 and the scope is empty; before init runs the fields
		// hold 0 and null.
		defaultRoleType = configProps.getInt(PN_DEFAULT_ROLE_TYPE, DEFAULT_DEFAULT_ROLE_TYPE);
		defaultRoleScope = configProps.getString(PN_DEFAULT_ROLE_SCOPE, DEFAULT_DEFAULT_SCOPE);
	}
}
