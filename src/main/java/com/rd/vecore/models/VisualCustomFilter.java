package com.rd.vecore.models;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;
import com.rd.xpk.editor.EnhanceVideoEditor;
import com.rd.xpk.editor.modal.ShaderEffect;

/**
 * 自定义(shader)滤镜易用</br>
 * 当自定义滤镜时若参数{@link #setTextureResources(TextureResource[])}，其纹理参数与顶点参数为固定参数<br>
 * 顶点属性参数:<br>
 * position:[1,2]<br>
 * textureUV:[1,2]<br>
 * uMatrix:[4,4]<br>
 * 纹理参数名:uSamplerCore<br>
 * 若需要设置自定义参数,设置为{@link #setVertexShader(String)}或{@link #setFragmentShader(String)}源码时,<br>
 * 不要使用以上参数<br>
 */
public final class VisualCustomFilter {

    /**
     * All filter state lives in this object. Every method here only delegates to it, and the
     * setters return this for chaining.
     */
    private ShaderEffect filter;

    public VisualCustomFilter() {
        // Created once per wrapper through the editor factory and never replaced.
        filter = EnhanceVideoEditor.createCustomFilter();
    }

    /**
     * 获取自定义顶点属性
     *
     * @param name 属性名称 a_name
     * @return 参数
     */
    public float[] getAttribute(String name) {
        return filter.getAttribute(name);
    }

    /**
     * 获取滤镜内部对象
     *
     * @return 内部滤镜对象
     */
    public ShaderEffect getFilterInternl() {
        // Returns the wrapped object itself, so changes made on it are visible through this
        // wrapper.
        return filter;
    }

    /**
     * 获取float型uniform数组变量
     *
     * @param name <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:float型为{@code float u_brightness}
     * @return 值
     */
    public float[] getFloatArrayUniform(String name) {
        return filter.getFloatArrayUniform(name);
    }

    /**
     * 自定义片段着色器脚本<br>
     * 默认支持内置变量为:<br>
     * <b>SRC_COLOR</b></br>
     *
     * @return 片段着色器脚本
     */
    public String getFragmentShader() {
        return filter.getFragmentShader();
    }

    /**
     * 自定义滤镜id
     *
     * @return 滤镜id
     */
    public int getId() {
        return filter.getId();
    }

    /**
     * 获取int型uniform变量
     *
     * @param name <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:int型为{@code int u_value}
     * @return 值
     */
    public int getIntegerUniform(String name) {
        return filter.getIntegerUniform(name);

    }

    /**
     * 获取矩阵变量
     *
     * @param name <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:矩阵型为{@code mat4 u_matrix}
     * @return 矩阵
     */
    public Matrix4f getMat4Uniform(String name) {
        return filter.getMat4Uniform(name);
    }

    /**
     * 滤镜名称
     *
     * @return 名称
     */
    public String getName() {
        return filter.getName();
    }

    /**
     * 获取当前滤镜片段中纹理的名称
     *
     * @return 滤镜设置的片段着色器中纹理名称字符串数组,可能为null
     */
    public String[] getTextureNames() {
        return filter.getTextureNames();
    }

    /**
     * 获取滤镜设置的外部纹理
     *
     * @return 纹理集合
     */
    public TextureResource[] getTextureResources() {
        return filter.getTextureResources();
    }

    /**
     * 获取采样纹理UV集
     *
     * @param name <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:uniform float u_val[2] 为 float[] u_val <b>:
     *             注意：使用时需要在片段(fragment)中固定使用u_val[0]与u_val[1]方式进行数据读取。</b>
     * @return 集合
     */
    public UniformValue[] getUniformValues(String name) {
        return filter.getUniformValues(name);
    }

    /**
     * 自定义顶点着色器脚本<br>
     * 默认支持内置的纹理属性名称为<br>
     * <b>a_position</b></br> <b>a_textureCoordinates</b></br>
     *
     * @return 顶点着色器脚本
     */
    public String getVertexShader() {
        return filter.getVertexShader();
    }

    /**
     * Name follows the a_name convention described for getAttribute; the value is read back with
     * getAttribute.
     */
    public VisualCustomFilter setAttribute(String name, float[] value) {
        filter.setAttribute(name, value);
        return this;
    }

    /**
     * 设置自定义片段着色器脚本
     *
     * @param fragmentShader 片段着色器脚本
     * @return this
     */
    public VisualCustomFilter setFragmentShader(String fragmentShader) {
        filter.setFragmentShader(fragmentShader);
        return this;
    }

    /**
     * 滤镜名
     *
     * @param name 定义滤镜名
     */
    public VisualCustomFilter setName(String name) {
        filter.setName(name);
        return this;
    }

    /**
     * 动态更换滤镜中纹理时用<br>
     * 自定义片段中纹理的名称设置<br>
     * 注意:自定义片段中纹理的名称与设置的纹理名称相对应<br>
     * 如:自定义片段<br>
     * <code>
     * precision mediump float;
     * varying mediump vec2 uv;
     * uniform sampler2D uSamplerCore;
     * uniform sampler2D u_otherGS1;
     * uniform sampler2D u_otherGS3;
     * void main() {
     * 	//...逻辑脚本
     * }
     * </code></br> 上面脚本使用到了三张纹理进行逻辑脚本处理,<br>
     * 其中u_otherGS1、u_otherGS3为外部设置纹理<br>
     * <b>注意：在设置的纹理与片段(fragment)中定义的纹理采样名称要一一对应，建议使用 u_纹理名定义规则</b>
     *
     * @param textureNames 外部参与的纹理数组
     */
    public VisualCustomFilter setTextureNames(String[] textureNames) {
        // Names pair with setTextureResources entries by index, so both arrays must have the same
        // order and length.
        filter.setTextureNames(textureNames);
        return this;
    }

    /**
     * 滤镜设置的外部纹理
     *
     * @param textureResources 可以多个纹理，注意：纹理名称集合与纹理集合必须一一对应,不能为null
     */
    public VisualCustomFilter setTextureResources(
            TextureResource[] textureResources) {
        // Each resource is matched to the texture name at the same index in setTextureNames.
        filter.setTextureResources(textureResources);
        return this;

    }

    /**
     * 设置float型uniform变量
     *
     * @param name  <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:float型为{@code float
     *              u_brightness}
     * @param value 值
     */
    public VisualCustomFilter setUniform(String name, float value) {
        // Sent as a one-element array, so float and float[] uniforms share one path;
        // getFloatArrayUniform returns that array.
        setUniform(name, new float[]{value});
        return this;
    }

    /**
     * 设置int型uniform变量
     *
     * @param name  <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:int型为{@code int u_value}
     * @param value 值
     */
    public VisualCustomFilter setUniform(String name, int value) {
        filter.setUniform(name, value);
        return this;
    }

    /**
     * 设置矩阵变量
     *
     * @param name  变量名
     * @param value 矩阵
     */
    public VisualCustomFilter setUniform(String name, Matrix4f value) {
        filter.setUniform(name, value);
        return this;
    }

    /**
     * 设置float型uniform数组变量
     *
     * @param name  <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:float型为{@code float
     *              u_brightness}
     * @param value 值
     */
    public VisualCustomFilter setUniform(String name, float[] value) {
        filter.setUniform(name, value);
        return this;
    }

    /**
     * 设置采样纹理UV集
     *
     * @param name    <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:uniform float u_val[2] 为 float[]
     *                u_val <b>:
     *                注意：使用时需要在片段(fragment)中固定使用u_val[0]与u_val[1]方式进行数据读取。</b>
     * @param uniform 值(类型只在:float/int)
     */
    public VisualCustomFilter setUniform(String name, UniformValue[] uniform) {
        // Shorthand for the three-argument form with looping off.
        return setUniform(name, uniform, false);
    }

    /**
     * 设置采样纹理UV集
     *
     * @param name    <b>u_</b>变量名定义规则:类型<b>u_name</b>,如:uniform float u_val[2] 为 float[]
     *                u_val <b>:
     *                注意：使用时需要在片段(fragment)中固定使用u_val[0]与u_val[1]方式进行数据读取。</b>
     * @param uniform 值
     * @param isloop  是否循环取值
     */
    public VisualCustomFilter setUniform(String name,
                                         UniformValue[] uniform, boolean isloop) {
        // isloop is forwarded unchanged; how values are cycled is decided by ShaderEffect.
        filter.setUniform(name, uniform, isloop);
        return this;
    }

    /**
     * 自定义顶点着色器脚本<br>
     * 不同自定义顶点变量声明 a_属性名称 <br>
     * 自定义顶点属性参数变量固定为:<b>a_matrix a_position a_textureCoordinates</b></br>
     * 注意:要求代码中必须包含以上变量<br>
     * sample:<br>
     * <code>
     * <br>attribute vec4 a_position;//不能缺少
     * <br>uniform mat4 u_matrix;//不能缺少
     * <br>attribute vec2 a_textureCoordinates;//不能缺少
     * <br>varying vec2 v_UV; //用于向像素着色器传值
     * <br>void main()
     * <br>{
     * <br>//...逻辑脚本
     * <br>}
     * </code>
     *
     * @param vertexShader 顶点着色器脚本
     * @return this
     */

    public VisualCustomFilter setVertexShader(String vertexShader) {
        filter.setVertexShader(vertexShader);
        return this;
    }
}
