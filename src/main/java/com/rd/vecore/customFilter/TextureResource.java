/*
 * Describes one texture for a custom filter: a name, a source type (internal reference or full
 * path), the path, and a wrap mode. The one-argument constructor gives an internal resource with
 * no path, and the two-string constructor gives a path resource with ClampToEdge wrapping.
 */
package com.rd.vecore.customFilter;

/**
 * 该类用于创建用户自定义滤镜时，设置Texture资源的定义
 */
public final class TextureResource {

    /**
     * 内部引用资源
     */
    public static final int TEXTURE_RES_TYPE_INTERNAL = 1;
    /**
     * 全路径图片资源
     */
    public static final int TEXTURE_RES_TYPE_PATH = 2;
    private String textureName;
    private String resourcePath;
    /**
     * Defaults to internal, which is what the name-only constructor relies on.
     */
    private int resourceType = TEXTURE_RES_TYPE_INTERNAL;
    private TextureWarpMode warpMode = TextureWarpMode.ClampToEdge;

    public TextureResource(String textureName) {
        this.textureName = textureName;
    }

    /**
     *
     * @param textureName       texture name
     * @param resourceType      使用 TEXTURE_RES_TYPE_*
     * @param resourcePath      完全路径
     * @param warpMode wrap model
     */
    public TextureResource(String textureName, int resourceType,
                           String resourcePath, TextureWarpMode warpMode) {

        // Values are stored as given; resourceType is not checked against the two constants, and a
        // null wrap mode is left for the getter to replace.
        this.textureName = textureName;
        this.resourceType = resourceType;
        this.resourcePath = resourcePath;
        this.warpMode = warpMode;

    }

    public TextureResource(String textureName, String resourcePath) {

        this(textureName, TEXTURE_RES_TYPE_PATH, resourcePath,
                TextureWarpMode.ClampToEdge);
    }

    /**
     * 获取资源path
     * @return  资源path
     */
    public String getResourcePath() {
        return resourcePath;
    }

    /**
     * 获取资源类型
     * @return 资源类型
     */
    public int getResourceType() {
        return resourceType;
    }

    /**
     * 获取texture名字
     * @return texture的名字
     */
    public String getTextureName() {
        return textureName;
    }

    /**
     * 获取WrapMode
     * @return TextureWarpMode
     */
    public TextureWarpMode getWarpMode() {
        // Falls back to ClampToEdge when the mode is null, so callers never receive null.
        return warpMode == null ? TextureWarpMode.ClampToEdge
                : warpMode;
    }

    /**
     * 纹理的环绕方式
     */
    public enum TextureWarpMode {
        /**
         * 纹理坐标被截取到边缘
         */
        ClampToEdge,
        /**
         * 纹理若超过边界，会以纹理自身为素材重复生成
         */
        Repeat,
        /**
         * 纹理若超过边界，会翻转自身生成新的纹理覆盖之前的部分
         */
        MirroredRepeat
    }

}
