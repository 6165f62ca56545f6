/*
 * Holds a parsed template as an ordered, read-only list of parts, each either literal text or a
 * placeholder path; TemplateParser builds it and TemplateEvaluator walks it.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A parsed template: literal text and ${a.b.c} placeholders, in order.
 */
final class Template {

    /**
     * In parts the parser builds, exactly one of text and path is non-null, and the evaluator
     * tests path to choose the case.
     */
    static final class Part {
        /** The literal text, or null for a placeholder. */
        final String text;
        /** The placeholder's names from the source root, or null for literal text. */
        final String[] path;

        Part(String text, String[] path) {
            this.text = text;
            this.path = path;
        }
    }

    final List<Part> parts;

    Template(List<Part> parts) {
        // The list is wrapped, not copied, so later changes to the caller's list still show
        // through.
        this.parts = Collections.unmodifiableList(parts);
    }
}
