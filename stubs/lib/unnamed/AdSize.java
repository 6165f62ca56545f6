// Stand-in for Google Mobile Ads' AdSize; field a is the banner size the code asks for.
package unnamed;

public final class AdSize {
    public static final AdSize a = new AdSize(320, 50);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
