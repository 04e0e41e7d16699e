package mellano.uamsimpl.server.storage.rdbms;

/**
 * Default role link of RdbmsManagerImpl: serialized roles in the relation UAMS_ROLES
 * (name, length, info).
 */
public class RoleObjectSchemaLink extends DefObjectSchemaLink {

    public RoleObjectSchemaLink() {
        super("UAMS_ROLES");
    }
}
