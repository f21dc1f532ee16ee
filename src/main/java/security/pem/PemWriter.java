package security.pem;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;

/**
 * Writes PEM certificate blocks: boundary lines around Base64 content split into lines of at most
 * 64 characters.
 */
public class PemWriter extends BufferedWriter {

    // Each encoded line of the text holds at most 64 characters.
    public char[] lineBuffer = new char[64];

    public PemWriter(final Writer writer) {
        super(writer);
    }

    public void writeCertificate(final PemObject pemContent) throws IOException {
        // Opening boundary line
        this.write("-----BEGIN CERTIFICATE-----");
        this.newLine();
        // One line per header, followed by a blank line
        if (!pemContent.getHeaders().isEmpty()) {
            for (final PemHeader header : (List<PemHeader>) pemContent.getHeaders()) {
                this.write(header.getName());
                this.write(": ");
                this.write(header.getValue());
                this.newLine();
            }
            this.newLine();
        }
        final byte[] bytes = pemContent.getContent();
        // Base64-encode the content into a buffer sized for the encoded output.
        // Exact Base64 length with padding. For example, 10 bytes give (10 + 2) / 3 * 4 = 16
        // characters.
        final ByteArrayOutputStream coded = new ByteArrayOutputStream(
                (bytes.length + 2) / 3 * 4);

        try {
            Base64.encode(bytes, 0, bytes.length, coded);
        } catch (final IOException e) {
            // The encoding IOException is wrapped as unchecked. It does not reach callers as
            // IOException.
            throw new RuntimeException("exception encoding base64 string: " + e);
        }

        final byte[] encodedBytes = coded.toByteArray();

        // Walks the encoded bytes 64 at a time. For example, 100 characters give lines of 64 and
        // 36.
        for (int i = 0; i < encodedBytes.length; i += this.lineBuffer.length) {
            int index;
            for (index = 0; index != this.lineBuffer.length; ++index) {
                if (i + index >= encodedBytes.length) {
                    break;
                }

                this.lineBuffer[index] = (char) encodedBytes[i + index];
            }

            // Only the first index characters are written. Characters left in the reused buffer
            // from an earlier, longer line are never output.
            this.write(this.lineBuffer, 0, index);
            this.newLine();
        }

        // Closing boundary line
        this.write("-----END CERTIFICATE-----");
        this.newLine();
    }
}
