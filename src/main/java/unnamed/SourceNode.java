/*
 * A tree node whose value is fixed at construction, while put can add or replace children later;
 * TemplateEvaluator walks these nodes by name.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values a template is evaluated against: a tree whose nodes may hold a value and named
 * children. "${a.b}" reads the value of child b of child a of the root.
 */
public final class SourceNode {
    /**
     * Null for nodes that only group children; the evaluator rejects a placeholder that ends on
     * such a node.
     */
    private final String value;
    /**
     * LinkedHashMap keeps children in insertion order, and putting an existing name replaces the
     * child in its old position.
     */
    private final Map<String, SourceNode> children = new LinkedHashMap<>();

    public SourceNode() {
        this(null);
    }

    public SourceNode(String value) {
        this.value = value;
    }

    /**
     * Adds or replaces a child; returns this node.
     */
    public SourceNode put(String name, SourceNode child) {
        children.put(name, child);
        return this;
    }

    /**
     * Null when no child has that name, which ends the evaluator's walk.
     */
    public SourceNode get(String name) {
        return children.get(name);
    }

    public String getValue() {
        return value;
    }
}
