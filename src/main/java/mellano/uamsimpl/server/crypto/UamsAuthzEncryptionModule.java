/*
 * Adds authorization checks to an encryption module: before encrypting, and before and after
 * decrypting. init resolves an authorization service by its configured name and then runs the
 * superclass init; the inner implementation overrides three permission hooks of the base
 * encryption implementation. Each hook returns at once for resources the authorization service
 * does not mark as protected. Otherwise it builds an authorization context with subject
 * "UamsSystem", an action, a direction and optional attributes, and throws an operation exception
 * when the decision is 2. Other UAMS exceptions are wrapped with a separate error code for each
 * phase, and operation exceptions pass through unchanged.
 */
package mellano.uamsimpl.server.crypto;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsException;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSecurityException;
import mellano.uams.UamsService;
import mellano.uams.authz.pdp.UamsAuthorizationService;
import mellano.uams.authz.pdp.UamsDirection;
import mellano.uams.crypto.UamsCryptoResource;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.shared.authz.pdp.UamsAccessContextImpl;
import mellano.uamsimpl.shared.authz.pdp.UamsAuthorizationContextImpl;
import mellano.uamsimpl.shared.utils.text.PropertiesFormatter;

/**
 * Crypto service UAMS Module.
 */

public class UamsAuthzEncryptionModule extends UamsEncryptionModule {
  public static final String PN_AUTHZ_SERVICE = "authz.service";
  protected UamsAuthorizationService authzService = null;
  

  public void init(UamsModuleManagmentContext ctx, UamsConfigProperties config) throws UamsOperationException {


    String name = config.getString(PN_AUTHZ_SERVICE, null);
    if (name == null) {
      throw new UamsConfigurationException("Service " + PN_AUTHZ_SERVICE
        + " was not configured.");
    }

    // Resolved before super.init, so authzService is already set while the superclass initializes.
    authzService = (UamsAuthorizationService)ctx.lookup(name);
    if (authzService == null) {
      throw new UamsConfigurationException("Service " + name
        + " was not found.");
    }

    super.init(ctx, config);

  }

  public void terminate() throws UamsOperationException {
    // Superclass shutdown runs before the authorization reference is dropped.
    super.terminate();
    authzService = null;
  }

  public UamsService createService() {
    return new UamsAuthzEncryptionImpl();
  }

  protected class UamsAuthzEncryptionImpl extends UamsEncryptionImpl {
    protected UamsAuthzEncryptionImpl() {
      super();
    }

    /**
     * Encryption is checked with no attribute context and the ONCE direction.
     */
    protected void checkEncryptPermissions(Object session, UamsCryptoResource resource, UamsProperties resourceHeader)
      throws UamsSecurityException, UamsOperationException {
      try {
        // If the resource isn't defined as protected resource -> do nothing.
        if( !authzService.isProtectedResource(session, resource)) return;

        UamsAuthorizationContextImpl authzContext = new UamsAuthorizationContextImpl
            ("UamsSystem", resource, "encrypt", session, null, UamsDirection.ONCE);

        int decision = authzService.checkAccess(authzContext).getDecision();

        // 2 means access denied
        if(decision == 2){
          // Code 1600021 marks an encryption denial, as opposed to 1600020 for a failure while
          // checking.
          throw new UamsOperationException(1600021, new String[]{session+"", resource.getName()});
        }
      }
      catch(UamsOperationException ke){
        // Operation exceptions, including the denial thrown above, leave unchanged rather than
        // being wrapped by the catch below.
        throw ke;
      }
      catch(UamsException e){
        throw new UamsOperationException(1600020, new String[]{session+"", resource.getName()}, e);
      }
    }


    /**
     * The pre-decryption check uses only the expiration read from the resource header, with the
     * PRIOR direction; denial uses 1600023 and other failures use 1600022, the same codes as the
     * post-decryption check.
     */
    protected void checkPreDecryptPermissions(Object session, UamsCryptoResource resource, UamsProperties resourceHeader, UamsProperties reqHeader)
        throws UamsSecurityException, UamsOperationException{

      try {
        // If the resource isn't defined as protected resource -> do nothing.
        if( !authzService.isProtectedResource(session, resource)) return;

        String[] names = {"resource.expiration"};
        // The expiration comes from the header's E entry, which is readable before decryption.
        Object[] values = {resourceHeader.get("E")};
        UamsAccessContextImpl ac = new UamsAccessContextImpl(names, values);

        UamsAuthorizationContextImpl authzContext = new UamsAuthorizationContextImpl
            ("UamsSystem", resource, "decrypt", session, ac, UamsDirection.PRIOR);
        
        int decision = authzService.checkAccess(authzContext).getDecision();

        // 2 means access denied
        if(decision == 2){
          throw new UamsOperationException(1600023, new String[]{session + "", resource.getName()});
        }
      }
      catch(UamsOperationException ke){
        throw ke;
      }
      catch(UamsException e){
        throw new UamsOperationException(1600022, new String[]{session + "", resource.getName()}, e);
      }
    }

    /**
     * After decryption, attributes come from the decrypted metadata, not the header: E becomes
     * resource.expiration, U becomes resource.owner and R becomes resource.permission.role, and
     * the check uses the POST direction. The metadata bytes are decoded with the platform default
     * charset and parsed separately for each key.
     */
    protected void checkPostDecryptPermissions(Object session, UamsCryptoResource resource, byte[] encrData, byte[] meta, UamsProperties resourceHeader, UamsProperties reqHeader)
        throws UamsSecurityException, UamsOperationException{

        try {
          // If the resource isn't defined as protected resource -> do nothing.
          if( !authzService.isProtectedResource(session, resource)) return;
          
          String[] names = new String[3];
          Object[] values = new Object[3];
          
          names[0] = new String("resource.expiration");          
          values[0] = PropertiesFormatter.unformatProperties(new String(meta)).get("E");
          names[1] = new String("resource.owner");
          values[1] = PropertiesFormatter.unformatProperties(new String(meta)).get("U");
          names[2] = new String("resource.permission.role");
          values[2] = PropertiesFormatter.unformatProperties(new String(meta)).get("R");
         
          UamsAccessContextImpl ac = new UamsAccessContextImpl(names, values);

          UamsAuthorizationContextImpl authzContext = new UamsAuthorizationContextImpl
            ("UamsSystem", resource, "decrypt", session, ac, UamsDirection.POST);
  
          int decision = authzService.checkAccess(authzContext).getDecision();
  
          // 2 means access denied
          if(decision == 2){
        	  StringBuffer sb = new StringBuffer(resource.getName());
        	  Object headerExpiration = resourceHeader.get("E");
        	  // A null-safe comparison: two nulls count as equal. If the metadata holds E=100 and
        	  // the header holds E=200, the note is appended to the resource name in the error.
        	  if(values[0] == null ? headerExpiration != null : !values[0].equals(headerExpiration)) sb.append(". Note: Probably expiration time was changed in the header");
        	  throw new UamsOperationException(1600023, new String[]{session + "", sb.toString()});
          }
        }
        catch(UamsOperationException ke){
          throw ke;
        }
        catch(UamsException e){
          // Wrapping keeps the cause and reports the plain resource name, without the expiration
          // note.
          throw new UamsOperationException(1600022, new String[]{session + "", resource.getName()}, e);
        }      
    }

  }

}
