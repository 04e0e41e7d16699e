/*
 * Opens a Jolt session on its own thread, with no idle timeout, and retries on failure. When it
 * finishes, successfully or not, it interrupts the owner thread so an owner blocked waiting on it
 * wakes up. The owner then calls getJoltSession to get the session or the last failure.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uams.UamsException;
import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;
import bea.jolt.JoltSessionAttributes;

import java.rmi.RemoteException;

class CreateJoltSessionThread  extends Thread {

    private String  joltUser;
    private String  joltPwd;
    private String  joltUrl           = null;
    private JoltSession joltSess          = null;
    private Thread owner = null;
    private RemoteException exception = null;
    public CreateJoltSessionThread(String joltUrl,String joltUser,String joltPwd,Thread owner){
        super();
        this.owner =owner;
        this.joltUrl = joltUrl;
        this.joltUser = joltUser;
        this.joltPwd = joltPwd;
    }
    public void run(){
        int tryCount = 0;
        // Each failure bumps tryCount after the comparison, so the fifth failure (tryCount 4 > 3)
        // breaks out: at most five attempts in all.
        while(joltSess==null)
        {
            try {
                JoltSessionAttributes jsa = new JoltSessionAttributes();
                jsa.setString("APPADDRESS", this.joltUrl);
                jsa.setInt("IDLETIMEOUT",0); // No timeout
                joltSess = new JoltSession(jsa, this.joltUser, null ,this.joltPwd, null);
            } catch (Exception e) {
                String txt = "Failed to create a Jolt session: ";
                String nested = UamsException.getNestedMessage(e);
                DebugLog.log("JoltConnectionPool",nested);
                exception = new RemoteException(txt + nested);
                if(tryCount++>3){
                    break;
                }
            }
        }
        // Issued on both success and giving up, so the owner must check getJoltSession rather than
        // assume a session exists.
        owner.interrupt();
    }

    /**
     * Meant to be called after run has finished; before any attempt has completed, both fields are
     * still null and the result is null.
     */
    protected JoltSession getJoltSession()throws RemoteException{
        if(joltSess==null && exception != null){
            throw exception;
        }
        return joltSess;
    }

}
