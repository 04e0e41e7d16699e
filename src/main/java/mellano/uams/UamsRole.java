package mellano.uams;

/**
 * A UAMS role; a role may itself be a member of other roles.
 */
public interface UamsRole extends UamsObject, UamsRolePlayer, UamsPropertiesOwner {
}
