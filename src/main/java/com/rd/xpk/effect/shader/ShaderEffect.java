/*
 * A mutable, chainable description of a GL filter that the engine reads as one byte array. Setters
 * fill plain fields and three insertion-ordered maps. getConfigData walks them in a fixed order
 * through a ParcelWriter, so the engine's reader must match that order field for field. Uniforms
 * are stored as arrays of UniformValue with a repeat flag per name in a second map, and the typed
 * getters read only the first value.
 */
package com.rd.xpk.effect.shader;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A custom GL filter: its shaders or the file they come from, textures, attributes and uniforms.
 * It is handed to the engine as the bytes of getConfigData. A new filter has id -1, which means
 * not registered.
 */
public class ShaderEffect implements com.rd.xpk.editor.modal.ShaderEffect {
    /**
     * Source kind of a filter read from a shader file.
     */
    public static final int SOURCE_FILE = 1;

    private int id = -1;
    /**
     * 0 until setSource is called.
     */
    private int sourceKind;
    private String sourcePath;
    private String name;
    private String vertexShader;
    private String fragmentShader;
    private String[] textureNames;
    private TextureResource[] textureResources;
    /**
     * LinkedHashMap keeps the order in which names were first set, and the engine receives them in
     * that order. Setting a name again replaces its value but keeps its place.
     */
    private final Map<String, float[]> attributes = new LinkedHashMap<>();
    private final Map<String, UniformValue[]> uniforms = new LinkedHashMap<>();
    /**
     * setUniform always writes this map together with uniforms, so both maps hold the same names.
     */
    private final Map<String, Boolean> uniformsRepeat = new LinkedHashMap<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSource(int kind, String path) {
        sourceKind = kind;
        sourcePath = path;
    }

    /**
     * Layout: id, source kind and path, name, vertex and fragment shader, the texture names, the
     * texture resources (name, type, path, warp mode), the attributes (name, values) and the
     * uniforms (name, repeat, then per value: timeline from and to, easing, value).
     */
    public byte[] getConfigData() {
        // The writer is recycled in finally, also when a null entry makes a getter throw part way
        // through.
        ParcelWriter writer = ParcelWriter.obtain();
        try {
            writer.write(id);
            writer.write(sourceKind);
            writer.write(sourcePath);
            writer.write(name);
            writer.write(vertexShader);
            writer.write(fragmentShader);
            // Goes through writeValue with a type marker, so a null array is allowed and the
            // reader must read a typed value rather than a bare array.
            writer.write((Object) textureNames);
            // A count comes first so the reader knows how many entries follow. Null resources give
            // a count of 0 and no entries.
            int count = textureResources == null ? 0 : textureResources.length;
            writer.write(count);
            for (int i = 0; i < count; i++) {
                TextureResource resource = textureResources[i];
                writer.write(resource.getTextureName());
                writer.write(resource.getResourceType());
                writer.write(resource.getResourcePath());
                // A null warp mode is written as 0, the same number as the enum's first constant.
                writer.write(resource.getWarpMode() == null ? 0 : resource.getWarpMode().ordinal());
            }
            // Example: with only setAttribute("a", {1, 2}) called, this writes 1, then "a", then
            // the float array with its marker.
            writer.write(attributes.size());
            for (Map.Entry<String, float[]> entry : attributes.entrySet()) {
                writer.write(entry.getKey());
                writer.write((Object) entry.getValue());
            }
            writer.write(uniforms.size());
            for (Map.Entry<String, UniformValue[]> entry : uniforms.entrySet()) {
                writer.write(entry.getKey());
                writer.write(getUniformValuesRepeat(entry.getKey()) ? 1 : 0);
                UniformValue[] values = entry.getValue();
                // Each value array must be non-null, and so must each value's interpolation, or
                // the loop throws before anything is returned.
                writer.write(values.length);
                for (UniformValue value : values) {
                    writer.write(value.getTimelineFrom());
                    writer.write(value.getTimelineTo());
                    // The easing goes as its position in the enum, so reordering that enum's
                    // constants changes what the engine reads.
                    writer.write(value.getInterpolation().ordinal());
                    writer.write(value.getValue());
                }
            }
            // marshall copies the bytes out before the finally block recycles the parcel.
            return writer.marshall();
        } finally {
            writer.recycle();
        }
    }

    @Override
    public String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public ShaderEffect setFragmentShader(String shader) {
        fragmentShader = shader;
        return this;
    }

    @Override
    public String getVertexShader() {
        return vertexShader;
    }

    @Override
    public ShaderEffect setVertexShader(String shader) {
        vertexShader = shader;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public ShaderEffect setName(String name) {
        this.name = name;
        return this;
    }

    @Override
    public String[] getTextureNames() {
        return textureNames;
    }

    @Override
    public ShaderEffect setTextureNames(String[] names) {
        textureNames = names;
        return this;
    }

    @Override
    public TextureResource[] getTextureResources() {
        return textureResources;
    }

    @Override
    public ShaderEffect setTextureResources(TextureResource[] resources) {
        textureResources = resources;
        return this;
    }

    @Override
    public float[] getAttribute(String name) {
        // Returns the stored array itself, so a change to it shows up in the next getConfigData.
        return attributes.get(name);
    }

    @Override
    public ShaderEffect setAttribute(String name, float[] values) {
        attributes.put(name, values);
        return this;
    }

    @Override
    public UniformValue[] getUniformValues(String name) {
        return uniforms.get(name);
    }

    @Override
    public boolean getUniformValuesRepeat(String name) {
        Boolean repeat = uniformsRepeat.get(name);
        // A name that was never set gives false instead of failing on unboxing.
        return repeat != null && repeat;
    }

    /**
     * The first value of a uniform; null when it was never set.
     */
    private UniformValue firstValue(String name) {
        UniformValue[] values = uniforms.get(name);
        // An empty array counts as unset too.
        return values != null && values.length > 0 ? values[0] : null;
    }

    @Override
    public int getIntegerUniform(String name) {
        UniformValue value = firstValue(name);
        // An unset uniform gives 0, the same as a uniform set to 0.
        return value != null ? value.getIntegerValue() : 0;
    }

    @Override
    public float[] getFloatArrayUniform(String name) {
        UniformValue value = firstValue(name);
        return value != null ? value.getFloatArrayValue() : null;
    }

    @Override
    public Matrix4f getMat4Uniform(String name) {
        UniformValue value = firstValue(name);
        return value != null ? value.getMat4Value() : null;
    }

    @Override
    public ShaderEffect setUniform(String name, float[] values) {
        // Each single-value setter wraps its value in a one-element array and ends in the
        // three-argument form.
        return setUniform(name, new UniformValue[]{new UniformValue(values)});
    }

    @Override
    public ShaderEffect setUniform(String name, int value) {
        return setUniform(name, new UniformValue[]{new UniformValue(value)});
    }

    @Override
    public ShaderEffect setUniform(String name, Matrix4f value) {
        return setUniform(name, new UniformValue[]{new UniformValue(0, 0).setValue(value)});
    }

    @Override
    public ShaderEffect setUniform(String name, UniformValue[] values) {
        // Always stores repeat as false, so it clears any earlier repeat flag for the name.
        return setUniform(name, values, false);
    }

    @Override
    public ShaderEffect setUniform(String name, UniformValue[] values, boolean repeat) {
        uniforms.put(name, values);
        // Both the values and the flag are replaced; an earlier array for the name is dropped.
        uniformsRepeat.put(name, repeat);
        return this;
    }
}
