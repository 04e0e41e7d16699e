/*
 * Thrown by getService when its wait for an event is interrupted.
 */
package mellano.uamsimpl.server.log.dispatcher;

class EmptyListException extends Exception {
    public EmptyListException(String s) {
        super("Priority Lists has no elements. " + s + " not legal on empty priority lists.");
    }
}
