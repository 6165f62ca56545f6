/*
 * An audio media object, type 1, whose settings live in numbered native slots of M. Mix factor,
 * speed, audio type and filter type are stored in slots 18, 19, 20 and 4. getDuration turns the
 * stored speed into a playback length. Speed is stored as a whole percentage, so two decimal
 * places survive. The path constructor starts a clip as dubbing audio with mix factor 75, and
 * parcelling adds no fields beyond M's.
 */
package com.rd.xpk.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioObject extends M {
	public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
		@Override
		public AudioObject createFromParcel(Parcel in) {
			AudioObject audio = new AudioObject();
			audio.readFromParcel(in);
			return audio;
		}

		@Override
		public AudioObject[] newArray(int size) {
			return new AudioObject[size];
		}
	};
    public static final int AUDIO_TYPE_MAIN = 0;
    public static final int AUDIO_TYPE_BACKGROUND = 1;
    public static final int AUDIO_TYPE_DUBBING = 2;

    /**
     * This constructor is used only by CREATOR, which fills the object from a Parcel.
     */
    private AudioObject() {
    }

    public AudioObject(AudioObject audio) {
        super(audio);
    }

    public AudioObject(String audio, int duration) {
        setIntrinsicDuration(duration);
        setMediaFilePath(audio);
        setMixFactor(75);
        setAudioType(AUDIO_TYPE_DUBBING);
    }

    @Override
    public M clone() {
        AudioObject audioObject = new AudioObject(this);
        return audioObject;
    }

    public int getAudioFilterType() {
        return native_getInteger(4);
    }

    public int getAudioType() {
        return (int) native_getLong(20);
    }

    @Override
    public int getDuration(boolean origin) {
        // With a stored speed of 0 the raw duration is returned, avoiding a division by zero. For
        // example, a 10000 ms clip at speed 2.0 returns 5000.
        if (!origin && getSpeed() != 0)
            return (int) (super.getDuration(origin) / getSpeed());
        return super.getDuration(origin);
    }

    @Override
    public int getMediaObjectType() {
        setId(hashCode());
        return 1;
    }

    public int getMixFactor() {
        return native_getInteger(18);
    }

    public float getSpeed() {
        // Stored as a percentage, so 200 reads back as 2.0.
        return native_getInteger(19) / 100f;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }


    public void setAudioFilterType(int filterType) {
        native_setData(4, (long) filterType);
    }

    public boolean setAudioType(int audioType) {
        // Only 0, 1 and 2, the three AUDIO_TYPE values, are accepted; anything else leaves the
        // slot unchanged and returns false.
        if (0 <= audioType && audioType <= 2) {
            native_setData(20, audioType);
            return true;
        }
        return false;
    }

    @Override
    public void setMediaFilePath(String videoPath) {
        super.setMediaFilePath(videoPath);
    }


    public void setMixFactor(int mixFactor) {
        native_setData(18, mixFactor);
    }

    /**
     * speed 0.25-4.0
     *
     * @param speed
     */
    public boolean setSpeed(float speed) {
        // Speeds outside 0.25–4 are rejected without changing the slot. Accepted values are
        // truncated to hundredths, so 1.5 is stored as 150.
        if (speed < 0.25 || speed > 4)
            return false;
        native_setData(19, (int) (speed * 100));
        return true;
    }

    @Override
    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), getMixFactor());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

    }
}
