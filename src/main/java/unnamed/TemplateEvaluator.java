/*
 * Builds the filled text by appending each literal part, and for each placeholder the value found
 * by walking its path from the source root, all in template order.
 */
package unnamed;

/**
 * Fills a parsed template from a SourceNode. A placeholder whose node is missing or holds no
 * value fails the evaluation.
 */
final class TemplateEvaluator {

    private TemplateEvaluator() {
    }

    static TemplateResult evaluate(Template template, SourceNode source) {
        StringBuilder out = new StringBuilder();
        for (Template.Part part : template.parts) {
            if (part.path == null) {
                out.append(part.text);
                continue;
            }
            // Walks one name per level: for path a.b it calls root.get("a"), then .get("b") on the
            // result. The first missing child leaves node null and stops the walk.
            SourceNode node = source;
            for (String name : part.path) {
                node = node.get(name);
                if (node == null) {
                    break;
                }
            }
            // Fails both when a name is missing and when the final node exists but has no value,
            // so no partial text is ever returned; the message joins the path back into "a.b".
            if (node == null || node.getValue() == null) {
                throw new TemplateLoader.FormatStateException("No value for %s", String.join(".", part.path));
            }
            out.append(node.getValue());
        }
        return new TemplateResult(out.toString());
    }
}
