/*
 * An OutputStream whose write overloads all return without storing or forwarding anything, so
 * written bytes are discarded.
 */
package mellano.uamsimpl.server.authentication.templates;

import java.io.OutputStream;

/**
 * Output stream that throws everything away
 */
class NullOutputStream extends OutputStream
{

    public NullOutputStream() {}

    public void write(byte bytes[]) {}

    /**
     * Offset and length are never checked, so out-of-range arguments throw nothing.
     */
    public void write(byte bytes[], int offset, int length) {}

    public void write(int value) {}
}
