/*
 * Scans the template once, left to right, collecting literal characters in a buffer and emitting a
 * Template.Part for each text run and each placeholder. For example, "Hi ${user.name}$$!" gives
 * the text "Hi ", then the path [user, name], then the text "$!".
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Parses "${name}" and "${a.b.c}" placeholders; "$$" stands for one literal "$", and a "$" not
 * followed by "{" or "$" is literal.
 */
final class TemplateParser {

    private TemplateParser() {
    }

    static Template parse(String template) {
        List<Template.Part> parts = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        int i = 0;
        while (i < template.length()) {
            char c = template.charAt(i);
            // "$$" is tested before "${", so "$${a}" gives the literal text "${a}" rather than a
            // placeholder.
            if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '$') {
                text.append('$');
                i += 2;
            } else if (c == '$' && i + 1 < template.length() && template.charAt(i + 1) == '{') {
                // The first "}" after the opening brace closes the placeholder; if there is none,
                // the message reports the position of the "$".
                int end = template.indexOf('}', i + 2);
                if (end < 0) {
                    throw new TemplateLoader.FormatStateException("Unclosed placeholder at %d", i);
                }
                // Whitespace around the whole name is trimmed, so "${ a.b }" equals "${a.b}";
                // spaces beside a dot stay inside the segment.
                String name = template.substring(i + 2, end).trim();
                // The -1 limit keeps trailing empty segments, so "a." is rejected, just as "a..b"
                // and ".a" are.
                String[] path = name.split("\\.", -1);
                for (String segment : path) {
                    if (segment.isEmpty()) {
                        throw new TemplateLoader.FormatStateException("Bad placeholder \"%s\" at %d", name, i);
                    }
                }
                // Pending literal text is flushed first so that parts stay in source order.
                if (text.length() > 0) {
                    parts.add(new Template.Part(text.toString(), null));
                    text.setLength(0);
                }
                parts.add(new Template.Part(null, path));
                i = end + 1;
            } else {
                text.append(c);
                i++;
            }
        }
        // Flushes the text after the last placeholder; a template with no placeholders becomes a
        // single text part.
        if (text.length() > 0) {
            parts.add(new Template.Part(text.toString(), null));
        }
        return new Template(parts);
    }
}
