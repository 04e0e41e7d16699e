/*
 * Ends a Jolt session on its own thread, logging any failure, then interrupts the owner so a
 * thread waiting on the shutdown can resume.
 */
package mellano.uamsimpl.shared.utils;

import mellano.uamsimpl.shared.utils.debug.DebugLog;

import bea.jolt.JoltSession;

class ExpireJoltSessionThread extends Thread {

    private Object resource = null;
    private Thread owner = null;
    public ExpireJoltSessionThread(Thread owner, Object resource){
        super();
        this.owner =owner;
        this.resource = resource;
    }
    public void run(){
        try{
        ((JoltSession)resource).endSession();
        }catch(Exception x){
            DebugLog.log("JoltConnectionPool",x);
        }
        owner.interrupt();
    }
}
