/*
 * Rewrites each user role containing '@', changing "env@rest" into "newEnv&rest". The new
 * environment name comes from ACMLogicEnv55Updator.changeLEnvName, and roles without '@' are left
 * as they are.
 */
package mellano.uamsx.acm.shared.obj.manage.impl;

import mellano.uams.UamsObject;
import mellano.uams.UamsOperationException;
import mellano.uams.UamsUser;
import mellano.uams.UamsVerificationException;
import mellano.uams.storage.UamsObjectSpec;
import mellano.uamsimpl.shared.obj.manage.UamsObjectCallbackHandler;

import java.util.Enumeration;

public class UserACM55Updator implements UamsObjectCallbackHandler {

    public boolean update(UamsObject uamsobject, UamsObjectSpec uamsobjectspec)
            throws UamsOperationException, UamsVerificationException {
        UamsUser user = (UamsUser)uamsobject;
        Enumeration e = user.getRoles();
        while(e.hasMoreElements()){
            String roleStr = (String)e.nextElement();
            if(roleStr.indexOf('@')!=-1){
                // Only the first two split parts are used: "ACM@admin" becomes "LE_ACM1_PE&admin",
                // and in "A@B@C" the "C" is dropped.
                String[] parts = roleStr.split("@");
                StringBuffer buf = new StringBuffer();
                buf.append(ACMLogicEnv55Updator.changeLEnvName(parts[0]));
                buf.append("&");
                buf.append(parts[1]);
                user.removeRole(roleStr);
                user.addRole(buf.toString());
            }
        }
        return true;
    }
}
