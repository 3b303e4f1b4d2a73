/*
 * Stores one part's source vertices and triangles and turns them into flat vertex, normal, UV and
 * color lists plus separate opaque and transparent index lists for drawing. Faces are added by
 * vertex index after the vertices they use, and each face's plane normal is computed at that
 * moment. buildBuffers copies the vertices, computes UVs from their bounds using the owning
 * model's layout, drops faces touching a hidden vertex, smooths normals across faces sharing a
 * vertex index, and splits vertices that need more than one normal.
 */
package net.rennedor.three;

import java.util.ArrayList;

import net.rennedor.opengl.GLHelper;

public class ModelPart
{
  public String name = "";                                      // Part name
  public boolean visible = false;                               // Part visibility
  public float offset[] = new float[3];                         // Offset
  public boolean transparent = false;                           // Transparent part flag
  public ArrayList<Short> opaqueIndices = new ArrayList();     // Buffer indices for opaque faces
  public ArrayList<Short> transparentIndices = new ArrayList(); // Buffer indices for transparent faces
  public boolean hitTestIgnored = false;
  private Model owner;                                          // Model
  private ArrayList vertices = new ArrayList();                 // Vertex list
  /**
   * Each entry is an int[3] of vertex indices in the order index1, index3, index2 as given to
   * addFace; faceNormals holds the matching normal at the same position.
   */
  private ArrayList faces = new ArrayList();                    // Faces (indices (faces(x), vertices(y)) into vertices)
  private ArrayList faceNormals = new ArrayList();              // Normal for each face

  public ModelPart(Model owner)
  {
    this.owner = owner;
    for(int i = 0; i < offset.length; i++)
      offset[i] = 0;
  }

  public int getFaceCount()
  {
    return faces.size();
  }

  public int getFaceIndex(int face, int index)
  {
    return ((int[])faces.get(face))[index];
  }

  public Vertex addVertex(float vectorX, float vectorY, float vectorZ, float alpha, float red, float green, float blue, byte flags, byte extraFlags, boolean visible)
  {
    Vertex vertex = new Vertex();
    vertex.position[0] = vectorX;
    vertex.position[1] = vectorY;
    vertex.position[2] = vectorZ;
    vertex.alpha = alpha;
    vertex.red = red;
    vertex.green = green;
    vertex.blue = blue;
    vertex.flags = flags;
    vertex.extraFlags = extraFlags;
    vertex.visible = visible;
    vertices.add(vertex);
    return vertex;
  }

  public Vertex getVertex(int index)
  {
      return (Vertex)vertices.get(index);
  }

  public void addFace(int index1, int index2, int index3)
  {
    // The second and third indices are swapped, reversing the winding; the plane normal below is
    // taken in the same swapped order, so normal and stored face agree. The vertices must already
    // exist, or the list lookup throws.
    faces.add(new int[] { index1, index3, index2 });

    float normal[] = new float[3];
    GLHelper.nativePlaneNormal(normal, ((Vertex)vertices.get(index1)).position, ((Vertex)vertices.get(index3)).position, ((Vertex)vertices.get(index2)).position);
    faceNormals.add(normal);
  }

  /**
   * Both index lists are cleared first, so a rebuild replaces them, but the four data lists passed
   * in are only appended to.
   */
  public void buildBuffers(ArrayList vertexBuffer, ArrayList normalBuffer, ArrayList uvBuffer, ArrayList colorBuffer)
  {
    // Clear indices
    opaqueIndices.clear();
    transparentIndices.clear();

    // Build mesh vertices and bounds
    ArrayList meshVertices = new ArrayList();
    // Bounds start at zero but are overwritten by the first vertex, so they end as the true
    // minimum and maximum per axis: top holds the smallest y, bottom the largest, front the
    // smallest z, back the largest.
    float boundLeft = 0.0f;
    float boundTop = 0.0f;
    float boundFront = 0.0f;
    float boundRight = 0.0f;
    float boundBottom = 0.0f;
    float boundBack = 0.0f;
    for(int i = 0; i < vertices.size(); i++)
    {
      MeshVertex mv = new MeshVertex(this, (Vertex)vertices.get(i));
      if(i == 0)
      {
        boundLeft = mv.position[0];
        boundRight = mv.position[0];
        boundTop = mv.position[1];
        boundBottom = mv.position[1];
        boundFront = mv.position[2];
        boundBack =  mv.position[2];
      }
      else
      {
        if(mv.position[0] < boundLeft)
          boundLeft = mv.position[0];
        if(boundRight < mv.position[0])
          boundRight = mv.position[0];
        if(mv.position[1] < boundTop)
          boundTop = mv.position[1];
        if(boundBottom < mv.position[1])
          boundBottom = mv.position[1];
        if(mv.position[2] < boundFront)
          boundFront = mv.position[2];
        if(boundBack < mv.position[2])
          boundBack = mv.position[2];
      }
      meshVertices.add(mv);
    }

    // Calculate texture coordinates
    for(int i = 0; i < meshVertices.size(); i++)
    {
      MeshVertex meshVertex = (MeshVertex)meshVertices.get(i);

      // A uvMode value matching no case leaves u and v at the zero set by the MeshVertex
      // constructor.
      switch(owner.uvMode)
      {
        case Model.UVLAYOUT_X_Z:
          // Example: x bounds of -2 and 2 with x = 1 give u = 3 / 4 = 0.75; v does the same with z
          // between front and back.
          meshVertex.u = (meshVertex.position[0] - boundLeft) / (boundRight - boundLeft);
          meshVertex.v = (meshVertex.position[2] - boundFront) / (boundBack - boundFront);
          break;

        case Model.UVLAYOUT_X_Z_MAPPED:
          // MAPPED layouts place the 0 to 1 fraction inside the model's window: with uvLeft 0.5,
          // uvRight 1 and x halfway across, u = 0.5 + 0.5 * 0.5 = 0.75, while v runs from uvTop at
          // the smallest coordinate down to uvBottom at the largest.
          meshVertex.u = owner.uvLeft + (owner.uvRight - owner.uvLeft) * ((meshVertex.position[0] - boundLeft) / (boundRight - boundLeft));
          meshVertex.v = owner.uvTop - (owner.uvTop - owner.uvBottom) * ((meshVertex.position[2] - boundFront) / (boundBack - boundFront));
          break;

        case Model.UVLAYOUT_X_Z_FIXED:
          // FIXED layouts measure from the minimum in units of the scale, so with uvScaleX 2 an x
          // three units past boundLeft gives u = 1.5, and the model's repeat wrapping tiles the
          // texture.
          meshVertex.u = (meshVertex.position[0] - boundLeft) / owner.uvScaleX;
          meshVertex.v = (meshVertex.position[2] - boundFront) / owner.uvScaleY;
          break;

        case Model.UVLAYOUT_X_Y:
          meshVertex.u = (meshVertex.position[0] - boundLeft) / (boundRight - boundLeft);
          // v is flipped so the smallest y, boundTop, maps to 1 and the largest to 0.
          meshVertex.v = 1 - ((meshVertex.position[1] - boundTop) / (boundBottom - boundTop));
          break;

        case Model.UVLAYOUT_X_Y_MAPPED:
          meshVertex.u = owner.uvLeft + (owner.uvRight - owner.uvLeft) * ((meshVertex.position[0] - boundLeft) / (boundRight - boundLeft));
          meshVertex.v = owner.uvTop - (owner.uvTop - owner.uvBottom) * ((meshVertex.position[1] - boundTop) / (boundBottom - boundTop));
          break;

        case Model.UVLAYOUT_X_Y_FIXED:
          meshVertex.u = (meshVertex.position[0] - boundLeft) / owner.uvScaleX;
          meshVertex.v = 1 - ((meshVertex.position[1] - boundTop) / owner.uvScaleY);
          break;

        case Model.UVLAYOUT_Z_Y:
          // Z_Y layouts take u from z across front to back and v from y with the same flip.
          meshVertex.u = (meshVertex.position[2] - boundFront) / (boundBack - boundFront);
          meshVertex.v = 1 - ((meshVertex.position[1] - boundTop) / (boundBottom - boundTop));
          break;

        case Model.UVLAYOUT_Z_Y_MAPPED:
          meshVertex.u = owner.uvLeft + (owner.uvRight - owner.uvLeft) * ((meshVertex.position[2] - boundFront) / (boundBack - boundFront));
          meshVertex.v = owner.uvTop - (owner.uvTop - owner.uvBottom) * ((meshVertex.position[1] - boundTop) / (boundBottom - boundTop));
          break;

        case Model.UVLAYOUT_Z_Y_FIXED:
          meshVertex.u = (meshVertex.position[2] - boundFront) / owner.uvScaleX;
          meshVertex.v = 1 - ((meshVertex.position[1] - boundTop) / owner.uvScaleY);
          break;
      }
    }

    // Generate face vertex indices
    int faceIndices[][] = new int[faces.size()][3];
    // Starts as a copy of the stored faces; a face with any hidden source vertex gets -1 in all
    // three slots and is skipped by every later step, though its vertices are still written to the
    // buffers.
    for(int i = 0; i < faces.size(); i++)
    {
      int faceVertices[] = (int[])faces.get(i);
      if(!((Vertex)vertices.get(faceVertices[0])).visible || !((Vertex)vertices.get(faceVertices[1])).visible || !((Vertex)vertices.get(faceVertices[2])).visible)
      {
        for(int j = 0; j < 3; j++)
          faceIndices[i][j] = -1;
      }
      else
      {
        for(int j = 0; j < 3; j++)
          faceIndices[i][j] = faceVertices[j];
      }
    }

    // Calculate vertex normals
    float normals[][][] = new float[faceIndices.length][3][];
    // normals[i][j] holds the normal chosen for corner j of face i; hidden faces leave their
    // entries null.
    for(int i = 0; i < faceIndices.length; i++)
    {
      if(faceIndices[i][0] == -1 || faceIndices[i][1] == -1 || faceIndices[i][2] == -1)
        continue;

      for(int j = 0; j < 3; j++)
      {
        float normal[] = new float[3];
        // Sums the plane normal of every face that has this vertex index as a corner, face i
        // included; hidden faces hold -1 and never match. Sharing is by index only, so separate
        // vertices at the same position are not smoothed together.
        for(int k = 0; k < faceIndices.length; k++)
        {
          if(faceIndices[i][j] == faceIndices[k][0] || faceIndices[i][j] == faceIndices[k][1] || faceIndices[i][j] == faceIndices[k][2])
            GLHelper.nativeVector3Add(normal, normal, (float[])faceNormals.get(k));
        }
        
        // After normalizing, the dot product below is the cosine of the angle to the face normal
        // when that face normal has unit length.
        GLHelper.nativeVector3Normalize(normal);

        // With unit face normals, two faces meeting at an angle sum to their bisector, half that
        // angle from each: 60 degrees gives 30, below the threshold, so the corner is smoothed;
        // 100 degrees gives 50, so each face keeps its own flat normal.
        normals[i][j] = new float[3];
        // The face's own normal is kept when it is at least SMOOTHING_ANGLE away from the summed,
        // normalized normal (a sharp edge). Otherwise the summed normal is used.
        if(Math.toDegrees(Math.acos(GLHelper.nativeVector3Dot((float[])faceNormals.get(i), normal))) >= Model.SMOOTHING_ANGLE)
          normals[i][j] = (float[])faceNormals.get(i);
        else
          normals[i][j] = normal;
      }
    }

    // Assign vertex normals, duplicating vertices that already carry another normal
    for(int i = 0; i < faceIndices.length; i++)
    {
      if(faceIndices[i][0] == -1 || faceIndices[i][1] == -1 || faceIndices[i][2] == -1)
        continue;

      for(int j = 0; j < 3; j++)
      {
        MeshVertex meshVertex = (MeshVertex)meshVertices.get(faceIndices[i][j]);
        // A nonzero normal means an earlier corner already set this vertex. The list is then
        // searched for a vertex at the exact same position with the exact same normal and the
        // corner points at it; otherwise a copy with the new normal is appended, so a hard edge
        // yields one vertex per distinct normal.
        if(meshVertex.normalX != 0.0f || meshVertex.normalY != 0.0f || meshVertex.normalZ != 0.0f)
        {
          boolean found = false;
          for(int k = 0; k < meshVertices.size(); k++)
          {
            MeshVertex existingVertex = (MeshVertex)meshVertices.get(k);
            // The match can be any vertex at that position, an earlier copy or another source
            // vertex included; positions and normals are compared by exact float equality.
            if(existingVertex.position[0] == meshVertex.position[0] && existingVertex.position[1] == meshVertex.position[1] && existingVertex.position[2] == meshVertex.position[2] && existingVertex.normalX == normals[i][j][0] && existingVertex.normalY == normals[i][j][1] && existingVertex.normalZ == normals[i][j][2])
            {
              found = true;
              faceIndices[i][j] = k;
              break;
            }
          }

          if(!found)
          {
            // The copy keeps the position, color and UV of the vertex it splits from; only its
            // normal differs.
            MeshVertex extraVertex = new MeshVertex(this, (MeshVertex)meshVertices.get(faceIndices[i][j]));
            extraVertex.normalX = normals[i][j][0];
            extraVertex.normalY = normals[i][j][1];
            extraVertex.normalZ = normals[i][j][2];
            meshVertices.add(extraVertex);
            faceIndices[i][j] = meshVertices.size() - 1;
          }
        }
        else
        {
          meshVertex.normalX = normals[i][j][0];
          meshVertex.normalY = normals[i][j][1];
          meshVertex.normalZ = normals[i][j][2];
        }
      }
    }

    // Add buffers vertex data
    short baseIndex = (short)(vertexBuffer.size() / 3);
    // Indices are offset by baseIndex, the number of vertices already in the shared position list,
    // so parts built into the same lists address their own vertices. Positions and normals take
    // three floats each per vertex, UVs two, and colors four as red, green, blue, alpha.
    for(int i = 0; i < meshVertices.size(); i++)
    {
      MeshVertex meshVertex = (MeshVertex)meshVertices.get(i);
      vertexBuffer.add(meshVertex.position[0]);
      vertexBuffer.add(meshVertex.position[1]);
      vertexBuffer.add(meshVertex.position[2]);
      normalBuffer.add(meshVertex.normalX);
      normalBuffer.add(meshVertex.normalY);
      normalBuffer.add(meshVertex.normalZ);
      uvBuffer.add(meshVertex.u);
      uvBuffer.add(meshVertex.v);
      colorBuffer.add(meshVertex.red);
      colorBuffer.add(meshVertex.green);
      colorBuffer.add(meshVertex.blue);
      colorBuffer.add(meshVertex.alpha);
    }

    // Add buffer index data
    for(int i = 0; i < faceIndices.length; i++)
    {
      if(faceIndices[i][0] == -1 || faceIndices[i][1] == -1 || faceIndices[i][2] == -1)
        continue;

      for(int j = 0; j < 3; j++)
      {
        short index = (short)(baseIndex + faceIndices[i][j]);
        // The test depends on the face, not on j, so all three corners land in the same list:
        // every face of a transparent part, and any face with a corner alpha below 1, goes to the
        // transparent indices.
        if(transparent || ((MeshVertex)meshVertices.get(faceIndices[i][0])).alpha < 1.0f || ((MeshVertex)meshVertices.get(faceIndices[i][1])).alpha < 1.0f || ((MeshVertex)meshVertices.get(faceIndices[i][2])).alpha < 1.0f)
          transparentIndices.add(index);
        else
          opaqueIndices.add(index);
      }
    }
  }

  /**
   * Reads the stored face order, so vertex indices 1 and 2 refer to the swapped arguments of
   * addFace.
   */
  public Vertex getFaceVertex(int faceIndex, int vertexIndex)
  {
    return getVertex(getFaceIndex(faceIndex, vertexIndex));
  }

  public float[] getFaceNormal(int faceIndex)
  {
    return (float[])faceNormals.get(faceIndex);
  }

}
