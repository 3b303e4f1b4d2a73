/*
 * Holds a named list of parts, the UV layout settings and one managed texture for them. Each part
 * is created through addPart with this model as its owner, so the part reads the model's uvMode
 * and UV window or scales when it builds its buffers. buildBuffers walks the parts in insertion
 * order and appends each one's data to the same four lists, so later parts index past earlier
 * ones. release drops all parts and returns the texture key to GLTextures; finalize calls it as
 * well.
 */
package net.rennedor.three;

import android.content.Context;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import net.rennedor.opengl.GLTextures;

public class Model
{
  // Static fields

  public static final float SMOOTHING_ANGLE = 45.0f;

  /**
   * The axis pair names which position components feed u and v; plain layouts stretch the part's
   * bounds over 0 to 1, MAPPED ones into the uvLeft to uvRight and uvTop to uvBottom window, and
   * FIXED ones divide by uvScaleX and uvScaleY.
   */
  public static final byte UVLAYOUT_X_Z = 0;
  public static final byte UVLAYOUT_X_Z_MAPPED = 1;
  public static final byte UVLAYOUT_X_Z_FIXED = 2;
  public static final byte UVLAYOUT_X_Y = 3;
  public static final byte UVLAYOUT_X_Y_MAPPED = 4;
  public static final byte UVLAYOUT_X_Y_FIXED = 5;
  public static final byte UVLAYOUT_Z_Y = 6;
  public static final byte UVLAYOUT_Z_Y_MAPPED = 7;
  public static final byte UVLAYOUT_Z_Y_FIXED = 8;

  // Member fields

  public String name = "";           // Model name

  public byte uvMode = UVLAYOUT_X_Z; // UV Mapping mode
  public float uvLeft = 0.0f;        // Mapped UV left
  public float uvBottom = 0.0f;      // Mapped UV bottom
  public float uvRight = 0.0f;       // Mapped UV right
  public float uvTop = 0.0f;         // Mapped UV top
  public float uvScaleX = 1.0f;      // Fixed scale UV texture width
  public float uvScaleY = 1.0f;      // Fixed scale UV texture height

  private String textureKey = "";    // Texture key for managed texture
  private ArrayList parts = new ArrayList(); // Model parts

  public Model()
  {
  }

  public ModelPart getPart(int index)
  {
    return (ModelPart)parts.get(index);
  }

  /**
   * Linear scan that returns the first part whose name equals the argument, or null when none
   * does.
   */
  public ModelPart findPart(String name)
  {
    for(int i = 0; i < parts.size(); i++)
    {
      if(((ModelPart)parts.get(i)).name.equals(name))
        return (ModelPart)parts.get(i);
    }
    return null;
  }

  public ModelPart addPart(String name, boolean visible)
  {
    ModelPart part = new ModelPart(this);
    part.name = name;
    part.visible = visible;
    parts.add(part);
    return part;
  }

  @Override
  protected void finalize() throws Throwable
  {
    release();
    super.finalize();
  }

  public void release()
  {
    clearParts();
    // An empty key means no texture is held, so a second release calls GLTextures nothing more.
    if(!textureKey.equals(""))
    {
      GLTextures.release(textureKey);
      textureKey = "";
    }
  }

  public void loadTexture(Context context, String filename)
  {
    // A texture held before is released first so its reference is not kept; the key is then built
    // from the same filename and settings passed to acquire: linear filtering and repeat wrapping
    // on both axes.
    if(!textureKey.equals(""))
    {
      GLTextures.release(textureKey);
      textureKey = "";
    }
    textureKey = GLTextures.buildKey(filename, GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_REPEAT, false, true);
    GLTextures.acquire(context, textureKey, filename, GL10.GL_LINEAR, GL10.GL_LINEAR, GL10.GL_REPEAT, GL10.GL_REPEAT, false, true);
  }

  public void buildBuffers(ArrayList vertexBuffer, ArrayList normalBuffer, ArrayList uvBuffer, ArrayList colorBuffer)
  {
    // Each part appends to the same lists in turn and offsets its indices by the vertex count
    // already there.
    for(int i = 0; i < parts.size(); i++)
      ((ModelPart)parts.get(i)).buildBuffers(vertexBuffer, normalBuffer, uvBuffer, colorBuffer);
  }

  public void clearParts()
  {
    parts.clear();
  }

  public int getPartCount()
  {
    return parts.size();
  }

  public String getTextureKey()
  {
      return textureKey;
  }
  
}
