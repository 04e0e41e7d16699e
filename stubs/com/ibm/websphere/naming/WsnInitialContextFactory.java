/*
 * Stand-in for WebSphere's com.ibm.websphere.naming.WsnInitialContextFactory (no registry serves WebSphere): the server's context factory. One example server runs in a JVM, so it shares the in-JVM naming of the WebLogic stand-in.
 */
package com.ibm.websphere.naming;

public class WsnInitialContextFactory extends weblogic.jndi.WLInitialContextFactory {
}
