/*
 * Checks that the template is non-null and non-empty after trimming and that the source is
 * non-null. It then parses the template in the private constructor and evaluates the result
 * against the source. load is the only public entry, so every call parses again.
 */
package unnamed;

public class TemplateLoader {

    private final Template parsedTemplate;
    private final SourceNode source;

    private TemplateLoader(String template, SourceNode source) {
        Validator.checkNotNull(template);
        // Trimming comes before the empty check, so a whitespace-only template is rejected.
        template = template.trim();
        Validator.checkNotEmpty(template);
        Validator.checkNotNull(source);
        parsedTemplate = TemplateParser.parse(template);
        this.source = source;
    }

    private TemplateResult build() {
        return TemplateEvaluator.evaluate(parsedTemplate, source);
    }


    public static TemplateResult load(String template, SourceNode source) {
        return new TemplateLoader(template, source).build();
    }


    public static class FormatStateException extends IllegalStateException {
        public FormatStateException(String format, Object... args) {
            // The message comes from String.format, so args must match the placeholders in format.
            super(String.format(format, args));
        }
    }
}
