package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.CustomFilterCallback;
import com.rd.xpk.editor.modal.MediaObject2;

/**
 * Editor operations on media sources, audio sources and custom filter callbacks; each source is a
 * MediaObject2 subclass.
 */
public interface IVideoEditor {
	void reset();

	boolean addDataSource(MediaObject2 mdo);

	boolean addAudioSource(AudioObject dto, boolean single);

	boolean setAudioNsLevel(int level);

	int getAudioNsLevel();

	int registerCustomFilter(CustomFilterCallback callback);
}
