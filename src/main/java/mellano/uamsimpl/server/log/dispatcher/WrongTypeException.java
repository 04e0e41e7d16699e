/*
 * Checked exception the dispatcher's reportEvent catches from insert and only logs.
 */
package mellano.uamsimpl.server.log.dispatcher;

class WrongTypeException extends Exception {
    public WrongTypeException(String s) {
        super(
            "List can only contain ONE type of elements. "
                + s
                + " tried to insert a second type.");
    }
}
