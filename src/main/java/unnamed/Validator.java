/*
 * Static argument checks that throw on bad input and otherwise return nothing.
 */
package unnamed;

/**
 * Argument checks for TemplateLoader.
 */
final class Validator {

    private Validator() {
    }

    static void checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /**
     * A null value fails here with a NullPointerException from isEmpty, not with the "empty"
     * message.
     */
    static void checkNotEmpty(String value) {
        if (value.isEmpty()) {
            throw new IllegalArgumentException("empty");
        }
    }
}
