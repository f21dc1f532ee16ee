/*
 * Builds a readable report from an optional base message and an ordered list of key/value entries.
 * format appends the message, then, only if entries exist, a header, one numbered line per entry
 * and a closing dash rule. A value whose toString throws is replaced by that exception's stack
 * trace, so one bad value cannot stop the report. With no entries the result is just the message,
 * or an empty string for a null message.
 */
package exception.context;

import collections.pair.KeyValuePair;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ExceptionContext implements ContextFormatter, Serializable {

    /**
     * Public and mutable; format walks it in insertion order, and a repeated key is printed once
     * per entry.
     */
    public final List<KeyValuePair<String, Object>> entries = new ArrayList<>();

    @Override
    public String format(final String exceptionString) {
        final StringBuilder buffer = new StringBuilder(256);
        // A null message adds nothing, so the report may start straight at the header.
        if (null != exceptionString) {
            buffer.append(exceptionString);
        }
        if (!this.entries.isEmpty()) {
            // The newline separates message and header only when the message is non-empty. For
            // example "Failed" with entries ("id",7) and ("x",null) gives "Failed\nException
            // Context:\n\t[1:id=7]\n\t[2:x=null]\n" followed by the dash rule.
            if (buffer.length() > 0) {
                buffer.append('\n');
            }
            buffer.append("Exception Context:\n");
            {
                int i = 0;
                for (final KeyValuePair<String, Object> pair : this.entries) {
                    buffer.append("\t[");
                    // Pre-increment numbers the entries from 1, not 0.
                    buffer.append(++i);
                    buffer.append(':');
                    buffer.append(pair.left());
                    buffer.append("=");
                    final Object value = pair.right();
                    if (null == value) {
                        buffer.append("null");
                    } else {
                        String valueString;
                        try {
                            valueString = value.toString();
                        } catch (final Exception e) {
                            final StringWriter writer = new StringWriter();
                            e.printStackTrace(new PrintWriter(writer, true));
                            valueString = "Exception thrown on toString(): " + writer.getBuffer().toString();
                        }
                        buffer.append(valueString);
                    }
                    buffer.append("]\n");
                }
            }
            // The closing rule has no trailing newline, so the caller decides what follows it.
            buffer.append("---------------------------------");
        }
        return buffer.toString();
    }
}
