package mellano.uamsimpl.shared.utils.io;

import mellano.uams.UamsProperties;
import mellano.uams.UamsPropertiesReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * Replaces each %id% block read from the wrapped stream with the trimmed value of property id from
 * reader. Substituted text is handed out one char at a time, read by Properties.load as ISO 8859-1;
 * a char above 255 goes out as the Unicode escape that Properties.load decodes.
 */
public class SubstInputStream extends FilterInputStream {
    protected UamsPropertiesReader reader = null;
    protected StringReader substValue = null;
    protected boolean strict = false;
    protected UamsProperties usedElements = null;

    public SubstInputStream(InputStream is, UamsPropertiesReader reader, UamsProperties usedElements) {
        this(is, reader, false, usedElements);
    }

    public SubstInputStream(InputStream is, UamsPropertiesReader reader, boolean strict, UamsProperties usedElements) {
        super(is);
        this.reader = reader;
        this.strict = strict;
        this.usedElements = usedElements;
    }

    /**
     * @return the substitution elements that has been used till now.
     */
    public UamsProperties getUsedElements() {
        return this.usedElements;
    }

    public int read() throws IOException {
        int b;

        int curRead = -1;
        // Pending substitution text is drained before any more bytes are taken from the wrapped
        // stream. An empty value falls straight through to the next read.
        if (substValue != null) {
            curRead = substValue.read();
            if (curRead != -1) {
                return curRead; // returns substitution value
            }
            substValue = null;
            return read();
        }

        b = super.read();
        if (b != '%') {
            return b;
        }
        // Start of block substitution

        StringWriter id = new StringWriter();

        // There is no escape for a literal '%': every '%' opens a block that runs to the next '%'.
        while ((curRead = super.read()) != -1 && curRead != '%') {
            id.write(curRead);
        }

        // A '%' without a closing '%' raises IOException instead of returning the partial id.
        if (curRead == -1) {
            throw new IOException("Unexpected end of stream");
        }

        String idStr = id.toString();
        String found = (String) reader.getProperty(idStr);
        if (found == null) {
            if (strict) {
                throw new IOException("Value for '" + idStr + "' is missing");
            } else {
                // When not strict, an unknown id drops the whole %id% block from the output and
                // reading resumes after it.
                return read();
            }
        } else {
            // Remove the blanks before putting in the used elements
            found = found.trim();

            // Store the used elements
            this.usedElements.put(idStr, found);

            StringBuffer value = new StringBuffer();
            for (int i = 0; i < found.length(); i++) {
                char c = found.charAt(i);
                value.append(c > 255 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
            substValue = new StringReader(value.toString());
            return read();
        }
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] b, int offset, int len)
            throws IOException {
        if (b == null)
            throw new NullPointerException();
        if ((offset < 0) || (offset > b.length) || (len < 0) || ((offset + len) > b.length) || ((offset + len) < 0))
            throw new IndexOutOfBoundsException();
        if (len == 0)
            return 0;

        // Every byte goes through read(), so substitution applies here too. The count falls short
        // of len only at end of stream.
        int c = read();
        if (c == -1) {
            return -1;
        }
        b[offset] = (byte) c;

        int i = 1;
        for (; i < len; i++) {
            c = read();
            if (c == -1) {
                break;
            }
            if (b != null)   // never ...
                b[offset + i] = (byte) c;
        }
        return i;
    }
}
