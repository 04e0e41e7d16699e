package mellano.uamsimpl.shared.authz.policy.rule;

/**
 * Class provide constants that used by UamsRule(s).
 *
 */
public interface UamsRuleConstants {

	/**
	 * These keys name entries that rules read and write in a shared context. A rule that spells a
	 * key differently will not see the value.
	 */
	public static final String SUBJECT_FULLNAME_KEY = "subject.fullname";
	
	public static final String OBJECT_FULLNAME_KEY = "object.fullname";

	public static final String OBJECT_TYPE_KEY = "object.type";
	
	public static final String NAMESPACE_RELATION_KEY = "namespace.relation";
	
	/**
	 * Key of filtered-object in uas.UamsRule's context.
     * It is passed from filter's check to the  related
     * uas.UamsRule check method implementation.
	 */
	public static final String FILTERED_OBJECT_KEY = "filtered.object";
	
	/**
	 * Key name that is used by the expiration rule.
	 */
	public static final String KEY_EXPIRATION = "resource.expiration";
	
	/**
	 * Key for property name of resource owner.
	 */
	public static final String RESOURCE_OWNER = "resource.owner";
	
	/**
	 * Key for property name of role name that is required for resource permissions.
	 */
	public static final String RESOURCE_PERMISSION_ROLE = "resource.permission.role";
}
