package com.rd.xpk.editor.modal;

import android.renderscript.Matrix4f;

import com.rd.vecore.customFilter.TextureResource;
import com.rd.vecore.customFilter.UniformValue;

/**
 * Setters return the effect so calls can be chained. Uniforms and attributes are keyed by name.
 */
public abstract interface ShaderEffect
{
  public abstract String getFragmentShader();
  
  public abstract int getId();
  
  public abstract int getIntegerUniform(String paramString);
  
  public abstract Matrix4f getMat4Uniform(String paramString);
  
  public abstract String getName();
  
  public abstract String[] getTextureNames();
  
  public abstract TextureResource[] getTextureResources();
  
  public abstract UniformValue[] getUniformValues(String paramString);
  
  public abstract boolean getUniformValuesRepeat(String paramString);
  
  public abstract String getVertexShader();
  
  public abstract ShaderEffect setAttribute(String paramString, float[] paramArrayOfFloat);
  
  public abstract float[] getAttribute(String paramString);
  
  public abstract float[] getFloatArrayUniform(String paramString);
  
  public abstract ShaderEffect setFragmentShader(String paramString);
  
  public abstract ShaderEffect setName(String paramString);
  
  public abstract ShaderEffect setTextureNames(String[] paramArrayOfString);
  
  public abstract ShaderEffect setTextureResources(TextureResource[] paramArrayOfTextureResource);
  
  public abstract ShaderEffect setUniform(String paramString, float[] paramArrayOfFloat);
  
  public abstract ShaderEffect setUniform(String paramString, int paramInt);
  
  public abstract ShaderEffect setUniform(String paramString, Matrix4f paramMatrix4f);
  //CHECKSTYLE:OFF
  public abstract ShaderEffect setUniform(String paramString, UniformValue[] arrayOfUniformValue);
  //CHECKSTYLE:ON
  public abstract ShaderEffect setUniform(String paramString, UniformValue[] arrayOfUniformValue, boolean paramBoolean);
  
  public abstract ShaderEffect setVertexShader(String paramString);
  
}
