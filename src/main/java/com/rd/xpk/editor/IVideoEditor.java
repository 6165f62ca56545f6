package com.rd.xpk.editor;

import com.rd.xpk.editor.modal.AudioObject;
import com.rd.xpk.editor.modal.ShaderEffect;
import com.rd.xpk.editor.modal.M;

/**
 * Editor operations on media sources, audio sources and custom filter callbacks; each source is a
 * M subclass.
 */
public interface IVideoEditor {
	void reset();

	boolean addDataSource(M mdo);

	boolean addAudioSource(AudioObject dto, boolean single);

	boolean setAudioNsLevel(int level);

	int getAudioNsLevel();

	int registerCustomFilter(ShaderEffect callback);
}
