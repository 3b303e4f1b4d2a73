/*
 * Adds a per-vertex normal and texture coordinates to a copied vertex, used while a part turns its
 * vertices into buffer data.
 */
package net.rennedor.three;

class MeshVertex extends Vertex
{
  final ModelPart owner;

  public float normalX;                           // normal x
  public float normalY;                           // normal y
  public float normalZ;                           // normal z
  public float u;
  public float v;

  public MeshVertex(ModelPart owner, Vertex source)
  {
    super(source);
    this.owner = owner;
    normalX = 0;
    normalY = 0;
    normalZ = 0;
    u = 0;
    v = 0;
  }

  /**
   * Unlike the Vertex-based constructor, which zeroes them, this one also copies the normal and u,
   * v across.
   */
  public MeshVertex(ModelPart owner, MeshVertex source)
  {
    super(source);
    this.owner = owner;
    normalX = source.normalX;
    normalY = source.normalY;
    normalZ = source.normalZ;
    u = source.u;
    v = source.v;
  }

}
