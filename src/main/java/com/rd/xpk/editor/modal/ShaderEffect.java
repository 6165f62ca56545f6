/*
 * Contract for a custom shader effect. It covers vertex and fragment shader source, a name,
 * texture names and texture resources, named attributes, and named uniforms given as float arrays,
 * single ints, Matrix4f values or UniformValue arrays. Each setter returns a ShaderEffect so that
 * calls can be chained, and each uniform or attribute getter looks its value up by name.
 */
package com.rd.xpk.editor.modal;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;

public abstract interface ShaderEffect
{
  public abstract String getFragmentShader();
  
  public abstract int getId();
  
  public abstract int getIntegerUniform(String name);
  
  public abstract Matrix4f getMat4Uniform(String name);
  
  public abstract String getName();
  
  public abstract String[] getTextureNames();
  
  public abstract TextureResource[] getTextureResources();
  
  public abstract UniformValue[] getUniformValues(String name);
  
  /**
   * Along with the setUniform overload that takes a boolean, this is the only member dealing with
   * a repeat flag for UniformValue arrays.
   */
  public abstract boolean getUniformValuesRepeat(String name);
  
  public abstract String getVertexShader();
  
  /**
   * Attributes are float arrays kept by name, set here and read back through getAttribute.
   */
  public abstract ShaderEffect setAttribute(String name, float[] values);
  
  public abstract float[] getAttribute(String name);
  
  public abstract float[] getFloatArrayUniform(String name);
  
  public abstract ShaderEffect setFragmentShader(String shader);
  
  public abstract ShaderEffect setName(String name);
  
  public abstract ShaderEffect setTextureNames(String[] names);
  
  public abstract ShaderEffect setTextureResources(TextureResource[] resources);
  
  public abstract ShaderEffect setUniform(String name, float[] values);
  
  public abstract ShaderEffect setUniform(String name, int value);
  
  public abstract ShaderEffect setUniform(String name, Matrix4f value);
  //CHECKSTYLE:OFF
  public abstract ShaderEffect setUniform(String name, UniformValue[] values);
  //CHECKSTYLE:ON
  public abstract ShaderEffect setUniform(String name, UniformValue[] values, boolean repeat);
  
  public abstract ShaderEffect setVertexShader(String shader);
  
}
