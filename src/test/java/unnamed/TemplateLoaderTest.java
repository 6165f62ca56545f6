/*
 * Plain JUnit tests of TemplateLoader.load over a small SourceNode tree, checking how placeholders
 * are filled and which templates are refused.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TemplateLoaderTest {

    private final SourceNode source = new SourceNode()
            .put("name", new SourceNode("Ann"))
            .put("video", new SourceNode().put("title", new SourceNode("Party")));

    @Test
    public void fillsPlaceholdersFromTheSourceTree() {
        // Traced: the outer spaces are trimmed, $$ becomes one $, the spaces inside ${ } are
        // ignored, and video.title walks down to "Party".
        TemplateResult result = TemplateLoader.load("  Hi ${name}, $$5 for ${ video.title }!  ", source);

        assertEquals("Hi Ann, $5 for Party!", result.getText());
    }

    @Test
    public void rejectsBadTemplatesAndMissingValues() {
        // The cases are a blank template, an unclosed placeholder, an empty path part, a missing
        // key, and a node that has children instead of a value. Either of the two exception types
        // counts as a refusal.
        String[] bad = {"   ", "Hi ${name", "Hi ${video.}", "Hi ${video.year}", "Hi ${video}"};
        for (String template : bad) {
            try {
                TemplateLoader.load(template, source);
                fail(template);
            } catch (IllegalArgumentException | IllegalStateException expected) {
            }
        }
    }
}
