/*
 * Four entry points with the same signature, input bytes and output bytes, each doing nothing by
 * default. A round class overrides one of them, and a call to any other does nothing without
 * warning.
 */
package unnamed;

/**
 * One round over the words of a CipherState. Each round class implements the one method it
 * names; the others do nothing.
 */
interface BlockTransform {
    default void transform(byte[] input, byte[] output) {
    }

    default void round(byte[] input, byte[] output) {
    }

    default void processBlock(byte[] input, byte[] output) {
    }

    default void applyRound(byte[] input, byte[] output) {
    }
}
