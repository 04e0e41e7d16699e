package mellano.uamsimpl.server.obj.storage.policy.resource;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * The implementation of CryptoResource entity lifecycle. 
 */
public class CryptoResourceRemovingPolicy extends AbstractObjectPolicy implements
    InitializableObjectPolicy {
  /**
   * Name of the property that configures what object control service is
   * responsible for KeyStorage.
   */
  public static final String PN_KEY_STORAGE_CONTROL = "key.manager";

  /**
   * Key store that is initialized from configuration.
   * @see CryptoResourceRemovingPolicy#PN_KEY_STORAGE_CONTROL
   */
  protected UamsObjectManager keyObjectMan = null;
  
  /**
   * @see InitializableObjectPolicy#init(mellano.uams.module.UamsModuleManagmentContext, mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
    // The key.manager property is required, since the keys to flag are reached through that
    // service.
    String keyStorageControl = props.getString(PN_KEY_STORAGE_CONTROL, null);
    if (keyStorageControl == null) {
      throw new UamsConfigurationException(
        "KeyStorage control service " + PN_KEY_STORAGE_CONTROL + " not configured.");
    }
    // lookup the object manager object.
    keyObjectMan = (UamsObjectManager) ctx.lookup(keyStorageControl);
    // A name that resolves to nothing also fails init, so keyObjectMan is not left null.
    if (keyObjectMan == null) {
      throw new UamsConfigurationException(
        "KeyStorage control service " + keyStorageControl + " was not found.");
    }
  }

  /**
   * @see AbstractObjectPolicy#getPolicyEvents()
   */
  public int getPolicyEvents() {
    return 16;
  }

  /**
   * @see AbstractObjectPolicy#onRemoveObject(java.lang.Object, mellano.uams.UamsObject)
   */
  protected UamsObject onRemoveObject(Object caller, UamsObject anObject)
    throws UamsVerificationException, UamsOperationException {

    // Only crypto resources are handled here; anything else returns without the superclass
    // handling.
    if (!(anObject instanceof UamsCryptoResource))
      return anObject;
    UamsCryptoResource cr = (UamsCryptoResource)anObject;

    // The history array must not be null; null entries in it are skipped.
    String[] keyHistory = cr.getKeyHistory();
    UamsCryptoKey key = null;
    for (int i = 0; i < keyHistory.length; i++) {
      if (keyHistory[i] != null)
        try {
          key = (UamsCryptoKey) keyObjectMan.getObject(caller, keyHistory[i]);
          // Each key gets flags 2 and 4 cleared and flag 8 set, and is then written back through
          // the key manager.
          key.clearFlags(2L);
          key.clearFlags(4L);
          key.setFlags(8L);
          keyObjectMan.setObject(caller, key);
        }
        catch (UamsNotFoundException nfe) {
          // The key was not found; log it and go on with the other keys
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, new UamsOperationException(
            900014, new String[] {keyHistory[i], cr.getName(), caller + ""}));
        }
        catch (UamsException uamse) {
          // The key could not be updated; log it and go on with the other keys
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, new UamsOperationException(
            900015, new String[] {keyHistory[i], cr.getName(), caller + ""}));
        }
    }
    // This is reached even when keys were missing or failed to update. Those failures are only
    // logged, and the underlying cause is not attached to the log entry.
    return super.onRemoveObject(caller, anObject);
  }
}
