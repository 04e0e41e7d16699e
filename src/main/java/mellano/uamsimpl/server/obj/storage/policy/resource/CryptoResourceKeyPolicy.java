package mellano.uamsimpl.server.obj.storage.policy.resource;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsVerificationException;
import mellano.uams.crypto.UamsCryptoKey;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uams.storage.UamsObjectManager;
import mellano.uamsimpl.server.crypto.UamsCryptoResourceImpl;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.debug.DebugLog;
import mellano.uams.log.UamsLog;

/**
 * This class implements crypto resource handling.
 */
public class CryptoResourceKeyPolicy extends AbstractObjectPolicy implements
    InitializableObjectPolicy {
  /**
   * Name of the property that configures what object control service is
   * responsible for KeyStorage.
   */
  public static final String PN_KEY_STORAGE_CONTROL = "key.manager";

  /**
   * Key store that is initialized from configuration (from the PN_KEY_STORAGE_CONTROL).
   */
  protected UamsObjectManager keyObjectMan = null;

  /**
   * @see InitializableObjectPolicy#init(mellano.uams.module.UamsModuleManagmentContext, 
   * mellano.uams.module.UamsConfigProperties)
   */
  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties props) throws UamsOperationException {
    // The key.manager property is required, since the keys this policy flags are reached through
    // that service.
    String keyStorageControl = props.getString(PN_KEY_STORAGE_CONTROL, null);
    if (keyStorageControl == null) {
      throw new UamsConfigurationException(
          "KeyStorage control service " + PN_KEY_STORAGE_CONTROL + " not configured.");
    }
    // lookup the object manager object.
    keyObjectMan = (UamsObjectManager) ctx.lookup(keyStorageControl);
    // A name that resolves to nothing also fails init, so keyObjectMan is non-null once init has
    // returned.
    if (keyObjectMan == null) {
      throw new UamsConfigurationException(
          "KeyStorage control service " + keyStorageControl + " was not found.");
    }
  }

  /**
   * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#getPolicyEvents()
   */
  public int getPolicyEvents() {
    return 20;
  }

  /**
   * @see AbstractObjectPolicy#onRemoveObject(java.lang.Object, mellano.uams.UamsObject)
   */
  protected UamsObject onRemoveObject(Object caller, UamsObject anObject)
      throws UamsVerificationException, UamsOperationException {

    // Objects that are not crypto resources are returned as they are, without the superclass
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
          // Every key in the history gets flags 2 and 4 cleared and flag 8 set. This is the same
          // change onSetObject makes to keys trimmed from the history.
          key.clearFlags(2L);
          key.clearFlags(4L);
          key.setFlags(8L);
          keyObjectMan.setObject(caller, key);
        }
        catch (UamsException uamse) {
          // Log the failure and go on with the other keys
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, new UamsOperationException(
            900015, new String[] {keyHistory[i], cr.getName(), caller + ""}, uamse));
        }
    }
    // This is reached even when some keys failed, so removing the resource never stops on a key
    // error.
    return super.onRemoveObject(caller, anObject);
  }

  /**
   * @see mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy#onSetObject(java.lang.Object, 
   * mellano.uams.UamsObject, mellano.uams.UamsObject)
   */
  protected UamsObject onSetObject(Object caller, UamsObject newObject, UamsObject previous)
      throws UamsVerificationException, UamsOperationException {

    if (!(newObject instanceof UamsCryptoResource))
      return super.onSetObject(caller, newObject, previous);
    // Crypto resources that reach this point must be UamsCryptoResourceImpl, because setKeyHistory
    // is called on that class.
    UamsCryptoResourceImpl cr = (UamsCryptoResourceImpl)newObject;
    String[] keyHistory = cr.getKeyHistory();
    int histLen = keyHistory.length;
    int keyHisLen = cr.getKeyHistoryLength();
    if (keyHisLen >= histLen) // Nothing to do - the history length is not smaller, no keys should be removed
      return super.onSetObject(caller, newObject, previous);

    // first fix the key history
    String[] newKeyHistory = new String[keyHisLen];
    // Only the front of the history is kept. With 5 entries and a history length of 3, indexes 0
    // to 2 stay and indexes 3 and 4 are dropped.
    System.arraycopy(keyHistory, 0, newKeyHistory, 0, keyHisLen);
    // The shortened history is set before any key is touched, so a key that fails to update still
    // leaves the history shortened.
    cr.setKeyHistory(newKeyHistory);
    
    // then mark the keys dropped from the history as obsolete
    UamsCryptoKey key = null;
    // keyHistory still refers to the old array, so the dropped ids are reached here from the end
    // down; in the example that is index 4, then index 3.
    for (int i = keyHistory.length - 1; i >= keyHisLen; i--) {
      if (keyHistory[i] != null)
        try {
          key = (UamsCryptoKey) keyObjectMan.getObject(caller, keyHistory[i]);
          key.clearFlags(2L);
          key.clearFlags(4L);
          key.setFlags(8L);
          keyObjectMan.setObject(caller, key);
        }
        catch (UamsException uamse) {
          // Log the failure and go on with the other keys
          DebugLog.log(UamsLog.S_UAMS_ERROR, UamsLog.F_UAMS_ENCRYPTION_SERVICE, new UamsOperationException(
            900015, new String[] {keyHistory[i], cr.getName(), caller + ""}, uamse));        
        }
    }
  
    return super.onSetObject(caller, newObject, previous);
  }
}
