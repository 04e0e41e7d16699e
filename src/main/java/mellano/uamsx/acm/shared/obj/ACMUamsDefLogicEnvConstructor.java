package mellano.uamsx.acm.shared.obj;

import mellano.uams.UamsException;
import mellano.uams.UamsIllegalArgumentException;
import mellano.uams.UamsObject;
import mellano.uams.storage.UamsObjectConstructor;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.impl.UamsObjectHashtableSpec;
import mellano.uamsx.acm.shared.obj.manage.impl.ACMUamsDefLogicEnvUpdator;

public class ACMUamsDefLogicEnvConstructor implements UamsObjectConstructor{

    /**
     * Factory method fot the default implementation of the <code>Logic Environments</code>
     * @param name Logic Environment Name
     * @param spec field keys and thier values
     * @return returns Newly Created Default Login Environment
     * @exception UamsIllegalArgumentException when the name is illegal
     * @exception UamsException wapper for a any exception
     */
    public UamsObject newObject(String name, UamsObjectSpec spec)
        throws UamsIllegalArgumentException, UamsException{
            // A null or blank name is rejected; a valid name is stored untrimmed.
            if(name == null || name.trim().equals(""))
                throw new UamsIllegalArgumentException("Illegal logic environment name.");
            ACMLogicEnvironmentImpl uamsEnv = new ACMLogicEnvironmentImpl(name);

            // Only a UamsObjectHashtableSpec is applied; any other spec, or null, leaves
            // environment and business entity unset.
            if(spec instanceof UamsObjectHashtableSpec){
                (new ACMUamsDefLogicEnvUpdator()).update(uamsEnv, spec);
            }
            return uamsEnv;
    }
}
