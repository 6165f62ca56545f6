/*
 * Holds AAC encoder settings in a seven-int array addressed by fixed positions: sample rate,
 * channels, quality, mode, bitrate and bits per sample sit in slots 1 to 6, and no getter or
 * setter uses slot 0. The no-argument constructor fills defaults through the setters. Their floors
 * reject low rates, bitrates and channel counts, so a setter can never make isValid false; only
 * setInvalidConfig or the array constructor can.
 */
package com.rd.xpk.editor.modal;

public class AacConfiguration {

    /**
     * getConfiguration returns this array itself, so a caller's writes change these settings
     * directly.
     */
    private int[] configuration = new int[7];

    public AacConfiguration() {
        setDefaultAACConfiguration();
    }

    /**
     * Copies config.length entries: more than seven throws ArrayIndexOutOfBoundsException, and
     * fewer leave the rest zero.
     */
    public AacConfiguration(int[] config) {
        System.arraycopy(config, 0, configuration, 0, config.length);
    }

    /**
     * Overloads rather than overrides Object.equals, and compares only sample rate and channels,
     * so bitrate and quality differences are ignored.
     */
    public boolean equals(AacConfiguration config) {
        return (this.getInSamplerate() == config.getInSamplerate())
                && (this.getNumChannels() == config.getNumChannels());
    }

    public int getBitPerSample() {
        return this.configuration[6];
    }

    public int getBitrate() {
        return this.configuration[5];
    }

    public int[] getConfiguration() {
        return configuration;
    }

    public int getInSamplerate() {
        return this.configuration[1];
    }

    public int getMode() {
        return this.configuration[4];
    }

    public int getNumChannels() {
        return this.configuration[2];
    }

    public int getQuality() {
        return this.configuration[3];
    }

    public boolean isValid() {
        return (getNumChannels() > 0) && (getInSamplerate() > 0)
                && (getBitrate() > 0);
    }

    public void setBitPerSample(int bits) {
        this.configuration[6] = bits;
    }

    /**
     * Values of 8192 or less are dropped and the old bitrate stays; for example, after
     * setBitrate(8000) the default 131072 remains.
     */
    public void setBitrate(int rate) {
        if (rate <= 8192)
            return;
        this.configuration[5] = rate;
    }

    public void setDefaultAACConfiguration() {
        setInSamplerate(44100);
        setBitrate(131072);
        setQuality(100);
        setNumChannels(2);
        setBitPerSample(16);
        setMode(0);
    }

    public void setInSamplerate(int inSamplerate) {
        if (inSamplerate <= 8000)
            return;
        this.configuration[1] = inSamplerate;
    }

    public void setInvalidConfig() {
        this.configuration[2] = 0;
        this.configuration[1] = 0;
        this.configuration[5] = 0;
    }

    public void setMode(int mode) {
        this.configuration[4] = mode;
    }

    public void setNumChannels(int channels) {
        if (channels <= 0)
            return;
        this.configuration[2] = channels;
    }

    public void setQuality(int quality) {
        this.configuration[3] = quality;
    }

    public String toString() {
        return String.format("bitrate:%d,sample rate:%d,channels:%d",
                new Object[]{Integer.valueOf(getBitrate()),
                        Integer.valueOf(getInSamplerate()),
                        Integer.valueOf(getNumChannels())});
    }
}
