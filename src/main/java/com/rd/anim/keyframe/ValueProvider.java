package com.rd.anim.keyframe;

/**
 * A ValueProvider transforms a value from a {@link Keyframe}
 * into the value to use during an animation.
 */
public class ValueProvider<T> {
    /**
     * One KeyframeInfo is reused by every calculate call, so its contents are overwritten by the
     * next call and must not be kept.
     */
    private KeyframeInfo<T> builder = new KeyframeInfo<>();
    protected T value;

    @SuppressWarnings("WeakerAccess")
    public final T calculate(float startFrame, float startProgress, T startValue, T endValue, float endFrame, float linearCurrentKeyframeProgress, float interpolatedCurrentKeyframeProgress) {
        builder.set(startFrame, startProgress, startValue, endValue, endFrame, linearCurrentKeyframeProgress, interpolatedCurrentKeyframeProgress);
        return getValue(builder);
    }

    /**
     * By default the frame data is ignored and the fixed value is returned, which stays null until
     * a subclass sets it.
     */
    @SuppressWarnings("WeakerAccess")
    public T getValue(KeyframeInfo<T> keyframeInfo) {
        return this.value;
    }
}
