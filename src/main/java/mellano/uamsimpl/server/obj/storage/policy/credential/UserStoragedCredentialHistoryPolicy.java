/*
 * Keeps a per-user history of credential digests in the user's own properties and rejects a
 * credential change whose digest is already in that history. init reads the history size and
 * builds one digest factory per credential class. On add, a new history seeded with the first
 * credential's digest is stored in the user's properties. On set, the history is read from the
 * stored user, checked, extended and written into the incoming user's properties, so it carries
 * over across updates.
 */
package mellano.uamsimpl.server.obj.storage.policy.credential;

import mellano.uams.UamsConfigurationException;
import mellano.uams.UamsCredential;
import mellano.uams.UamsException;
import mellano.uams.UamsNotFoundException;
import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsProperties;
import mellano.uams.UamsSystem;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.module.UamsConfigProperties;
import mellano.uams.module.UamsModuleManagmentContext;
import mellano.uamsimpl.server.obj.storage.policy.AbstractObjectPolicy;
import mellano.uamsimpl.server.obj.storage.policy.InitializableObjectPolicy;
import mellano.uamsimpl.shared.utils.UamsInitializable;

import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Extends {@link AbstractObjectPolicy}, keeps a history of credential digests
 * in the user properties and rejects credentials already in that history.
 */
public class UserStoragedCredentialHistoryPolicy extends AbstractObjectPolicy implements InitializableObjectPolicy {
    /**
     * The history size is read from system properties, not from the module configuration.
     */
    public static String PN_CREDHISTORY_SIZE = "credhistory.size";

    public static String PN_CREDDIGEST_FACTORY = "credhistory.digest.factory";

    public static String PN_CREDHISTORY_KEY = "credHistKey";

    /**
     * Used as the history size when the system property is absent.
     */
    protected int DEFAULT_CREDHISTORY_SIZE = 6;

    protected int credHistorySize = 0;

    /**
     * Maps a credential's class name to the CredentialDigestFactory that digests it.
     */
    protected HashMap factoriesMap = new HashMap();

    //the object used to map credhistory and user objects
    protected CredDigestHistoryHashScheme scheme = new CredDigestHistoryHashScheme () { // hash mapping objects name

        // Both overrides return the same constant, so each user's history sits under one fixed key
        // within that user's properties.
        protected String entryKey (UamsObject uobj){
            return PN_CREDHISTORY_KEY;
        }
        protected String entryKey (String key){
            return PN_CREDHISTORY_KEY;
        }
    };

    public UserStoragedCredentialHistoryPolicy() throws UamsOperationException {
    }

    public void init(UamsModuleManagmentContext muams, UamsConfigProperties cprops) throws UamsOperationException {
        // get size of credentials history for user update
        credHistorySize = UamsSystem.getPropertyInt(PN_CREDHISTORY_SIZE, DEFAULT_CREDHISTORY_SIZE);
        // create credential digest factory
        String[] factories = cprops.getStringArray(PN_CREDDIGEST_FACTORY, null);
        if (factories == null) {
            throw new UamsConfigurationException("Property: " + PN_CREDDIGEST_FACTORY
                    + " no credential digest factories configured.");
        }
        for (int i = 0; i < factories.length; i++) {
            // Each entry has the form credentialClassName:factoryClassName. An entry without a
            // colon makes nextToken throw NoSuchElementException, which is outside the try and is
            // not wrapped.
            StringTokenizer st = new StringTokenizer(factories[i], ":");
            String uamsObjClassName = st.nextToken();
            String factoryClassName = st.nextToken();
            CredentialDigestFactory f = null;
            try {
                f = (CredentialDigestFactory) Class.forName(factoryClassName).newInstance();
                // Factories that need configuration receive the same context and properties as
                // this policy.
                if (f instanceof UamsInitializable)
                    ((UamsInitializable) f).init(muams, cprops);
            } catch (Exception ex) {
                String msg = UamsException.getNestedMessage ("failed to get fatcory " + factoryClassName + " : ", ex);
                System.out.println (msg);
                throw new UamsOperationException(msg);
            }
            factoriesMap.put(uamsObjClassName, f);
        }
    }

    protected UamsObject onAddObject(Object pc, UamsObject uobj) throws UamsVerificationException, UamsOperationException {
        UamsUser user = (UamsUser) uobj;
        UamsCredentialHistory credhist = new UamsCredentialHistory(user.getName(), credHistorySize);
        credhist.add(getDigest(user.getCredentials()));
        UamsProperties uprops = user.getProperties();
        if (uprops == null)
		    uprops = new UamsProperties();
        scheme.setObject(uprops, credhist);
        user.setProperties(uprops);
        return user;
    }

    protected UamsObject onSetObject(Object pc, UamsObject uuser, UamsObject cuser)
                    throws UamsVerificationException, UamsOperationException {
        UamsUser newUser = (UamsUser) uuser;
        UamsUser oldUser = (UamsUser) cuser;
        // If the credential is unchanged, the history is neither checked nor extended.
        if ( oldUser.getCredentials().equals (newUser.getCredentials()) ) {
            return uuser;
        }
        // The history comes from the stored user, because the incoming user's properties may not
        // hold it.
        UamsProperties uprops = oldUser.getProperties();
        if (uprops == null)
            uprops = new UamsProperties();
        UamsCredentialHistory credhist = null;
        try {
            credhist = (UamsCredentialHistory)scheme.getObject (uprops
                                            , scheme.entryKey ((UamsObject)newUser));
            // If the configured size has changed since the history was saved, it is resized, and
            // shrinking keeps the newest digests.
            if ( credhist.getSize() != credHistorySize )
                credhist.setSize (credHistorySize);
        }catch (UamsNotFoundException nfe) {
            // A user without a stored history, for example one added before this policy was
            // active, starts with an empty one.
            credhist = new UamsCredentialHistory(newUser.getName(), credHistorySize);
        }
        UamsCredentialDigest digest = getDigest(newUser.getCredentials());
        if (credhist.contains(digest)) {
            // credential can not be updated, it equals one kept in the history
            throw new UamsVerificationException("credential exists in history");
        }
        credhist.add(digest);
        UamsProperties nprops = newUser.getProperties();
        if (nprops == null)
            nprops = new UamsProperties();
        // The new digest has been added, so the oldest one is discarded when the history is full.
        scheme.setObject (nprops, credhist);
        ((UamsUser) uuser).setProperties(nprops);
        return uuser;
    }

    /**
     * Nothing needs cleaning up, because the history lives only inside the user's properties.
     */
    protected UamsObject onRemoveObject(Object pc, UamsObject uobj) throws UamsVerificationException, UamsOperationException {
        return uobj;
    }

    protected final UamsCredentialDigest getDigest(UamsCredential crd) throws UamsOperationException {
        // The lookup uses the exact runtime class name, so a credential subclass needs its own
        // factory entry.
        CredentialDigestFactory factory = (CredentialDigestFactory) factoriesMap.get(crd.getClass().getName());
        return factory.createDigest(crd);
    }

}
