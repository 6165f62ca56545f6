/*
 * Supplies image content for an asset description, with a separate default lookup, wrapped in a
 * typed holder whose size starts at 0x0.
 */
package com.rd.animation;

import com.rd.vecore.VirtualVideo;

public interface ImageAssetProvider {
    AssetHolder getAsset(ImageAssetInfo asset);
    AssetHolder getDefaultAsset(ImageAssetInfo asset);

    abstract class AssetHolder<T> {
        protected final VirtualVideo.Size size = new VirtualVideo.Size(0, 0);

        public abstract T getValue();

        public VirtualVideo.Size getSize() {
            return size;
        }
    }
}
