package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.obj.manage.impl.ACMUamsDefEnvironmentUpdator;

/**
 * ACMUamsDefEnvironmentConstructor - A factory class for ACM Default Environmet.
 * For details, please read {@link mellano.uams.storage.UamsObjectConstructor}.
 *
 * Following are the keys that can be used for the Environment Object:
 * Description : "Description"
 * Multi Session : "MultiSession"
 * Time Restriction : "TimeRestricted"
 * Environment Items prefix: "envItem"
 */
public class ACMUamsDefEnvironmentConstructor implements UamsObjectConstructor{
    public static String ENVIRONMENT_ITEM_PREFIX = "envItem";
    public static String DESCRIPTION_KEY = "Description";
    public static String MULTI_SESSION_KEY = "MultiSession";
    public static String TIME_RESTRICTION_KEY = "TimeRestricted";

    public ACMUamsDefEnvironmentConstructor() {
    }

    /**
     * Factory method fot the default implementation of the <code>Environments</code>
     * @param name Environment Name
     * @param spec field keys and thier values
     * @return returns Newly Created Default Environment
     * @exception UamsIllegalArgumentException when the name is illegal
     * @exception UamsException wapper for a any exception
     */
    public UamsObject newObject(String name, UamsObjectSpec spec)
        throws UamsIllegalArgumentException, UamsException{
            // A null or blank name is rejected; a valid name is stored untrimmed.
            if(name == null || name.trim().equals(""))
                throw new UamsIllegalArgumentException("Illegal environment name.");
            ACMEnvironmentImpl uamsEnv = new ACMEnvironmentImpl(name);

            // The spec is applied only when it is a UamsObjectHashtableSpec; any other spec, or
            // null, yields an environment with just the name.
            if(spec instanceof UamsObjectHashtableSpec){
                (new ACMUamsDefEnvironmentUpdator()).update(uamsEnv, spec);
            }
            return uamsEnv;
    }
}
