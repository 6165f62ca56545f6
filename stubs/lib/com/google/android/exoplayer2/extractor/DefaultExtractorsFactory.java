// Stand-in for ExoPlayer's DefaultExtractorsFactory (ExoPlayer is not served here): MediaPlayer extracts by itself.
package com.google.android.exoplayer2.extractor;

/**
 * Creates no extractors here, unlike the real factory.
 */
public final class DefaultExtractorsFactory {
}
