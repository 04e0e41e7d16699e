package mellano.uamsimpl.server.storage.rdbms;

/**
 * Default user link of RdbmsManagerImpl: serialized users in the relation UAMS_USERS
 * (name, length, info).
 */
public class UserObjectSchemaLink extends DefObjectSchemaLink {

    public UserObjectSchemaLink() {
        super("UAMS_USERS");
    }
}
