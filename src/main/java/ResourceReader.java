import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/** Resource reading helper class. */
public class ResourceReader {

    /**
     * Opens a stream for given resource name.
     * @param parentClass class in which the resource appears.
     * @param resName the name of the resource to be opened.
     * @return the stream to resource or null if not found.
     */
    static final InputStream getResourceStream(Class parentClass, String resName) {
		return parentClass.getResourceAsStream(resName);
    }

    static final InputStreamReader openResourceReader(Class parentClass, String resName) {
        InputStream inputStream = getResourceStream(parentClass, resName);
        if (null == inputStream) {
            return null;
        }
        // Null means either a missing resource or no UTF-8 support.
        return openUtf8Reader(inputStream);
    }

    /**
     * Creates a UTF-8 stream reader for a given stream.
     * @param inputStream the stream to wrap
     * @return null only if UTF-8 charset is not supported
     */
    static final InputStreamReader openUtf8Reader(InputStream inputStream) {
        try {
            return new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e) {
			// UTF-8 must be supported according to MIDP
        }
        return null;
    }

    /** Reads a line of text into a string buffer. The string buffer is cleared first. */
    static int readLine(InputStreamReader streamReader, StringBuffer lineBuffer) throws IOException {
        lineBuffer.setLength(0);
        int charValue;
        // Only CR ends a line; LF is dropped, so CRLF and CR files work but an LF-only file reads
        // as one line. Returns 0 for an empty line and end of stream alike.
        while (-1 != (charValue = streamReader.read())) {
            char charToAdd = (char) charValue;
            if ('\n' != charToAdd) {
                // End of line
                if ('\r' == charToAdd) {
                    break;
                }
                // Normal character
                lineBuffer.append(charToAdd);
            }
        }
        return lineBuffer.length();
    }

    /**
     * Reads a line of text from the input stream and converts the encoded escape
     * sequences into regular characters.
     * 
     * @return Number of characters read.
     */
    static int readEscapedLine(InputStreamReader streamReader, StringBuffer lineBuffer) throws IOException {
        // index of the pending escape character, -1 if none
        int escapeCharIndex = -1;
        lineBuffer.setLength(0);
        int charValue;
        while (-1 != (charValue = streamReader.read())) {
            char charToAdd = (char) charValue;

            // ignore line feeds
            if ('\n' == charToAdd) {
                continue;
            }

            if ('\r' == charToAdd) { // End of line
                // Line endings follow the same rules as readLine.
                break;
            }

            if (-1 != escapeCharIndex) { // Character has been escaped
                if ('n' == charToAdd) {
                    lineBuffer.setCharAt(escapeCharIndex, '\n');
                    escapeCharIndex = -1;
                    continue;
                }
                if ('\\' == charToAdd) {
                    // the backslash is already in the buffer
                    escapeCharIndex = -1;
                    continue;
                }
                if ('"' == charToAdd) {
                    lineBuffer.setCharAt(escapeCharIndex, '"');
                    escapeCharIndex = -1;
                    continue;
                }
                // Any other character ends the escape; both stay in the line.
                escapeCharIndex = -1;
            }
            if ('\\' == charToAdd) { // Escape character found
                // We record the current character index so we
                // can do the replacement in case of an escape sequence.
                escapeCharIndex = lineBuffer.length();
            }
            lineBuffer.append(charToAdd);
        }
        return lineBuffer.length();
    }
}
