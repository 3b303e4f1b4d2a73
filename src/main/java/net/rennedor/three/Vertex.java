/*
 * Plain vertex record with position, RGBA color, two flag bytes and a visibility flag; a part
 * hides any face touching a vertex whose visible flag is false.
 */
package net.rennedor.three;

public class Vertex
{
  public float position[] = new float[3];         // x, y, z
  public float alpha;                             // alpha
  public float red;                               // red
  public float green;                             // green
  public float blue;                              // blue
  public byte flags;                              // flags
  public byte extraFlags;                         // extra flags
  public boolean visible;                         // "visible" flag
  
  /**
   * Defaults to the origin, zero color and alpha, and visible.
   */
  public Vertex()
  {
    for(int i = 0; i < position.length; i++)
      position[i] = 0.0f;

    alpha = 0.0f;
    red = 0.0f;
    green = 0.0f;
    blue = 0.0f;
    flags = 0;
    extraFlags = 0;
    visible = true;
  }

  public Vertex(Vertex other)
  {
    copyFrom(other);
  }

  /**
   * Copies position element by element into this vertex's own array, so the two vertices never
   * share position storage.
   */
  public void copyFrom(Vertex other)
  {
    for(int i = 0; i < position.length; i++)
      position[i] = other.position[i];
    
    alpha = other.alpha;
    red = other.red;
    green = other.green;
    blue = other.blue;
    flags = other.flags;
    extraFlags = other.extraFlags;
    visible = other.visible;
  }
}
