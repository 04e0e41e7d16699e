package mellano.uamscore.io;

/**
 * Externalizable wrapper of a class that cannot implement the UAMS stream interfaces
 * itself (see UamsObjectStreamConstans.WRAPPERS_NAME).
 */
public interface UamsExternalizableWrapper extends UamsExternalizable {
}
