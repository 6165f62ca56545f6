/*
 * Immutable holder for the text a template produced; toString returns the same text, so a result
 * can be used directly in string concatenation.
 */
package unnamed;

/**
 * The text a template evaluated to.
 */
public final class TemplateResult {
    private final String text;

    TemplateResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
