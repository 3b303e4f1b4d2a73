/*
 * Loads a scene file into models, which hold static geometry grouped into parts, and bodies, which
 * hold meshes with placed instances. loadModel clears everything and then reads its sections in a
 * fixed order: textures, parts with vertices and faces, bodies, then instances. upload copies all
 * model geometry into one native vertex cache and creates vertexHandle, which draw, restore and
 * the index setters pass to native code, so upload must follow loading. collideMove and
 * hitTestModels walk the same model faces in Java and use per-vertex flags to choose which faces
 * count.
 */
package net.rennedor.three;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.rennedor.opengl.GLHelper;

public class Three
{
    static
    {
        // Runs at class initialization, so the library is loaded before any native method below
        // can be called.
        System.loadLibrary("NativeGL");
    }

    //model list
    private ArrayList<Model> models = new ArrayList<Model>();

    //body list
    private ArrayList<Body> bodies = new ArrayList<Body>();

    //native vertex cache information handle
    private long vertexHandle = 0;

    //read string from input stream.
    private String readString( DataInputStream reader )
    {
        // The length is an unsigned 16-bit prefix; 0 gives an empty string without reading any
        // bytes, and the bytes are decoded as Shift_JIS. Any exception is swallowed and an empty
        // string returned, leaving the stream wherever the read stopped.
        String value = "";

        try
        {
            int length = reader.readUnsignedShort();
            if ( length > 0 )
            {
                byte[] buffer = new byte[length];
                reader.readFully( buffer );
                value = new String( buffer, "Shift_JIS" );
            }
        }
        catch ( Exception e )
        { }

        return value;
    }

    //set objects sorting point index.
    private native void nativeSortIndex( long handle, float x, float y, float z );
    //set/reset indices visibility.
    private native void nativeIndexVisible( long handle, String name, boolean visible );
    //set indices draw color.
    private native void nativeIndexColor( long handle, String name, boolean mixed, float a, float r, float g, float b );
    //create native vertex cache.
    private native long nativeCreateVertex();
    //build indices from list.
    private native void nativeSetList( long handle, float[] vtxList, float[] nrmList, float[] texList, float[] colList );
    //calculate objects bounding sphere.
    private native void nativeCalculateBoundingSphere( long handle );
    //add new material list.
    private native void nativeAddMaterial( long handle, String material, String texture );
    //calculate mesh stress.
    private native void nativeCalculateStress( long handle );
    //draw objects with vertex cache.
    private native void nativeDraw( long handle, boolean opaque, boolean transparent );
    //add opaque polygon index.
    private native void nativeAddIndex( long handle, String name, boolean visible, float[] position, short materialIndex, short[] indices );
    //add transparent polygon index.
    private native void nativeAddSortIndex( long handle, String name, boolean visible, float[] position, short materialIndex, short[] indices );
    //restore cache memory.
    private native void nativeRestoreVertex( long handle );
    //release native vertex cache resource.
    private native void nativeReleaseVertex( long handle );
    //set indices padding.
    private native void nativeSetIndexPadding( long handle, String name, float x, float y, float z );
    //set indices color data.
    private native void nativeIndexColor( long handle, String name, boolean mixed );

    //get objects that hit by projection on given position(relieved by screen size）
    public int hitTestModels( float[] position, float x, float y )
    {
        // Returns 0 when no face is hit, 1 when the nearest hit face has extraFlags 1 on all three
        // vertices, and 2 otherwise. position is written only on a hit and keeps its old contents
        // when nothing is hit.
        int type = 0;
        float[] nearPoint = new float[3];
        float[] farPoint = new float[3];
        // Maps the pixel to normalized device coordinates with y flipped: in an 800x480 view, x
        // 600 gives 0.5 and y 120 gives 1 - 0.5 = 0.5. Depths 0 and 1 give the two ends of the
        // pick segment.
        GLHelper.nativePoint2Dto3D( nearPoint, x / GLHelper.getViewWidth() * 2.0f - 1.0f, 1.0f - y / GLHelper.getViewHeight() * 2.0f, 0.0f );
        GLHelper.nativePoint2Dto3D( farPoint, x / GLHelper.getViewWidth() * 2.0f - 1.0f, 1.0f - y / GLHelper.getViewHeight() * 2.0f, 1.0f );
        // Keeps the smallest param[0] seen, so the winning face is the one with the lowest value
        // whatever the loop order.
        float distance = Float.MAX_VALUE;
        float[] param = new float[1];
        float[] point = new float[3];

        for ( int i = 0; i < models.size(); i++ )
        {
            Model model = models.get( i );
            for ( int j = 0; j < model.getPartCount(); j++ )
            {
                ModelPart part = model.getPart( j );
                // Parts marked hitTestIgnored are skipped, and only faces whose three vertices all
                // have a nonzero extraFlags are tested.
                if ( part.hitTestIgnored == false )
                {
                    for ( int k = 0; k < part.getFaceCount(); k++ )
                    {
                        Vertex[] face = new Vertex[3];
                        face[0] = part.getFaceVertex( k, 0 );
                        face[1] = part.getFaceVertex( k, 1 );
                        face[2] = part.getFaceVertex( k, 2 );
                        if ( face[0].extraFlags != 0 &&
                            face[1].extraFlags != 0 &&
                            face[2].extraFlags != 0 )
                        {
                            if ( GLHelper.nativeCollisionSegmentToPolygon( nearPoint, farPoint, face[0].position, face[1].position, face[2].position,
                                part.getFaceNormal( k ), false, param, point, point ) == true )
                            {
                                if ( param[0] < distance )
                                {
                                    distance = param[0];
                                    type = ( face[0].extraFlags == 1 && face[1].extraFlags == 1 && face[2].extraFlags == 1 ) ? 1 : 2;
                                    position[0] = point[0];
                                    position[1] = point[1];
                                    position[2] = point[2];
                                }
                            }
                        }
                    }
                }
            }
        }

        return type;
    }

    //detect collisition and move specified instance.
    public HitList collideMove( Instance instance, boolean slide )
    {
        // Hits from every pass go into one list ordered by step and then distance. Kind 0 marks a
        // model face (group is the model index, item the part index), and kind 1 a body instance
        // sphere (group is the body index, item the instance index).
        HitList hitList = new HitList();

        // The segment runs from the position saved by savePrevious to the current position.
        float[] startPos = new float[3];
        float[] endPos = new float[3];
        startPos[0] = instance.prevX;
        startPos[1] = instance.prevY;
        startPos[2] = instance.prevZ;
        endPos[0] = instance.positionX;
        endPos[1] = instance.positionY;
        endPos[2] = instance.positionZ;
        float[] polygonPoint = new float[3];
        float[] normal = new float[3];
        int step = 0;
        float[] distance = new float[1];
        float[] point = new float[3];
        // Each pass tests the current segment. With slide true, a pass that hits a wall starts the
        // next step from the last remaining hit, and this repeats until a pass hits no wall.
        while ( true )
        {
            // hitMax ends as the nearest distance among wall faces (flags 1) in this pass; sphere
            // hits never lower it.
            float hitMax = Float.MAX_VALUE;
            boolean hitWall = false;

            for ( int i = 0; i < models.size(); i++ )
            {
                Model model = models.get( i );
                for ( int j = 0; j < model.getPartCount(); j++ )
                {
                    ModelPart part = model.getPart( j );
                    for ( int k = 0; k < part.getFaceCount(); k++ )
                    {
                        Vertex[] face = new Vertex[3];
                        face[0] = part.getFaceVertex( k, 0 );
                        face[1] = part.getFaceVertex( k, 1 );
                        face[2] = part.getFaceVertex( k, 2 );
                        // A face counts only when all three vertices share the same positive flags
                        // value: 1 is a wall that keeps the loop going and 2 is walkable. Mixed or
                        // non-positive flags skip the face.
                        if ( face[0].flags > 0 &&
                            face[0].flags == face[1].flags &&
                            face[0].flags == face[2].flags )
                        {
                            // Reset before each test, since the native call writes its result into
                            // distance[0].
                            distance[0] = Float.MAX_VALUE;
                            if ( GLHelper.nativeCollisionSegmentToPolygon( startPos, endPos, face[0].position, face[1].position, face[2].position,
                                part.getFaceNormal( k ), slide, distance, polygonPoint, normal ) == true )
                            {
                                hitMax = ( face[0].flags == 1 && distance[0] < hitMax ) ? distance[0] : hitMax;
                                hitList.addHit( step, distance[0], 0, ( face[0].flags == 2 ), i, j, polygonPoint, normal );
                                hitWall |= ( face[0].flags == 1 );
                            }
                        }
                    }
                }
            }

            for ( int i = 0; i < bodies.size(); i++ )
            {
                Body body = bodies.get( i );
                for ( int j = 0; j < body.instanceCount(); j++ )
                {
                    Instance other = body.getInstance( j );
                    // Instances with shape 0 or a radius that is not positive have no sphere;
                    // shape 1 is a wall and shape 2 walkable, as with face flags.
                    if ( other.shape > 0 && other.radius > 0 )
                    {
                        float[] centerPos = new float[3];
                        centerPos[0] = other.positionX;
                        centerPos[1] = other.positionY;
                        centerPos[2] = other.positionZ;
                        distance[0] = Float.MAX_VALUE;
                        if ( GLHelper.nativeCollisionSegmentToSphere( startPos, endPos, centerPos, other.radius, distance, point ) == true )
                        {
                            // endPos is passed in as the hit's normal, so this hit's normal field
                            // holds the segment end.
                            hitList.addHit( step, distance[0], 1, ( other.shape == 2 ), i, j, point, endPos );
                            hitWall |= ( other.shape == 1 );
                        }
                    }
                }
            }

            // A pass with no wall hit ends the search; walkable hits alone never start another
            // step.
            if ( hitWall == false ) break;

            // Drops this step's hits beyond the nearest wall face. Example: a wall at 3.0 with
            // walkable hits at 2.0 and 5.0 keeps 2.0 and 3.0.
            hitList.removeHits( step, hitMax );

            if ( slide == false ) break;

            // addHit keeps the list sorted, so the last entry is the farthest hit left in the
            // newest step. Its point and normal vectors become the next segment's start and end.
            for ( int i = 0; i < 3; i++ )
            {
                startPos[i] = hitList.getHit( hitList.count() - 1 ).point[i];
                endPos[i] = hitList.getHit( hitList.count() - 1 ).normal[i];
            }

            step++;
        }

        // Scanning from the end picks the last non-walkable hit in list order, that is the highest
        // step and then the greatest distance. Its normal vector becomes the instance's new
        // position; with no such hit, the position stays as moved.
        for ( int i = hitList.count() - 1; i >= 0; i-- )
        {
            if ( hitList.getHit( i ).walkable == false )
            {
                instance.positionX = hitList.getHit( i ).normal[0];
                instance.positionY = hitList.getHit( i ).normal[1];
                instance.positionZ = hitList.getHit( i ).normal[2];
                break;
            }
        }

        return hitList;
    }

    public Model getModel( int index )
    {
        return models.get( index );
    }

    public Model findModel( String name )
    {
        // A linear search that returns the first model whose name matches, or null. With duplicate
        // names, the lowest index wins.
        for ( int i = 0; i < models.size(); i++ )
        {
            if ( models.get( i ).name.equals( name ) == true )
            {
                return models.get( i );
            }
        }

        return null;
    }

    public void clear()
    {
        // Models and bodies release their own resources before the lists are emptied. The native
        // cache is freed last and the handle reset to 0, so a later clear or upload does not free
        // it again.
        for ( int i = 0; i < models.size(); i++ )
        {
            models.get( i ).release();
        }
        models.clear();

        for ( int i = 0; i < bodies.size(); i++ )
        {
            bodies.get( i ).release();
        }
        bodies.clear();

        if ( vertexHandle != 0 )
        {
            nativeReleaseVertex( vertexHandle );
            vertexHandle = 0;
        }
    }

    public void setSortPoint( float x, float y, float z )
    {
        // These setters forward to the cache that upload created; the names are the part names
        // passed to nativeAddIndex and nativeAddSortIndex.
        nativeSortIndex( vertexHandle, x, y, z );
    }

    public void setIndexPadding( String name, float x, float y, float z )
    {
        nativeSetIndexPadding( vertexHandle, name, x, y, z );
    }

    public void setIndexVisible( String name, boolean visible )
    {
        nativeIndexVisible( vertexHandle, name, visible );
    }

    public void setIndexColor( String name, boolean mixed, float a, float r, float g, float b )
    {
        nativeIndexColor( vertexHandle, name, mixed, a, r, g, b );
    }

    public boolean load( Context context, String fileName )
    {
        // A full load, including textures and body meshes.
        return loadModel( context, fileName, false );
    }

    public boolean loadModel( Context context, String fileName, boolean geometryOnly )
    {
        // Clearing first means a failed load leaves only what was read before the error, not the
        // previous scene.
        clear();

        try
        {
            DataInputStream reader = null;
            ByteArrayInputStream input = null;
            try
            {
                try
                {
                    // The plain asset is tried first; the encrypted variant is used only when
                    // opening it throws.
                    reader = new DataInputStream( context.getAssets().open( fileName ) );
                }
                catch ( IOException exception )
                {
                    // The encrypted copy has the same name, with .tmd replaced by .map.
                    String mapName = fileName.replace( ".tmd", ".map" );
                    DataInputStream map = new DataInputStream( context.getResources().getAssets().open( mapName ) );
                    byte[] crypt = null;
                    try
                    {
                        //header holds the big-endian length of the encrypted data
                        byte[] header = new byte[4];
                        map.readFully( header );
                        // The first three bytes are shifted into place and the fourth is added to
                        // the array size: header bytes 00 00 01 10 give 256 + 16 = 272.
                        int dataLength = ( ( header[0] & 0xff ) << 24 ) +
                            ( ( header[1] & 0xff ) << 16 ) +
                            ( ( header[2] & 0xff ) << 8 );
                        crypt = new byte[dataLength + ( header[3] & 0xff )];
                        map.readFully( crypt );
                    }
                    finally
                    {
                        map.close();
                    }

                    // The 16-byte AES key is read from a separate asset before decryption.
                    DataInputStream keyFile = new DataInputStream( context.getResources().getAssets().open( "kittenwalk.cad" ) );
                    byte[] cryptKey = new byte[16];
                    try
                    {
                        keyFile.readFully( cryptKey );
                    }
                    finally
                    {
                        keyFile.close();
                    }

                    Cipher cipher = Cipher.getInstance( "AES" );
                    cipher.init( Cipher.DECRYPT_MODE, new SecretKeySpec( cryptKey, "AES" ) );
                    byte[] decrypted = cipher.doFinal( crypt );
                    // The decrypted bytes are then read through the same DataInputStream path as
                    // an unencrypted file.
                    input = new ByteArrayInputStream( decrypted );
                    reader = new DataInputStream( input );
                }

                // The first 16-bit value must be 0; any other value rejects the file.
                if ( reader.readUnsignedShort() != 0 )
                {
                    return false;
                }

                //create default model
                Model model = new Model();
                // The default model sits at index 0. Part records index this list directly, so
                // texture record n ends up at index n + 1.
                models.add( model );

                //load textures
                int textureCount = reader.readUnsignedShort() << 16;
                // Counts are 32-bit values stored as two unsigned shorts, high half first: 0x0001
                // followed by 0x0002 gives 65538.
                textureCount += reader.readUnsignedShort();

                for ( int i = 0; i < textureCount; i++ )
                {
                    model = new Model();
                    model.name = readString( reader );

                    // With geometryOnly, the texture name is still read and discarded so the
                    // stream stays aligned for the next field.
                    if ( geometryOnly == false )
                    {
                        model.loadTexture( context, readString( reader ) );
                    }
                    else
                    {
                        readString( reader );
                    }

                    //read texture mapping info
                    model.uvMode = (byte)reader.readUnsignedByte();
                    // The MAPPED layouts carry a UV rectangle, and the FIXED layouts carry a scale
                    // pair. Any other mode has no extra floats.
                    if ( model.uvMode == Model.UVLAYOUT_X_Z_MAPPED || model.uvMode == Model.UVLAYOUT_X_Y_MAPPED || model.uvMode == Model.UVLAYOUT_Z_Y_MAPPED )
                    {
                        model.uvLeft = reader.readFloat();
                        model.uvBottom = reader.readFloat();
                        model.uvRight = reader.readFloat();
                        model.uvTop = reader.readFloat();
                    }
                    else if ( model.uvMode == Model.UVLAYOUT_X_Z_FIXED || model.uvMode == Model.UVLAYOUT_X_Y_FIXED || model.uvMode == Model.UVLAYOUT_Z_Y_FIXED )
                    {
                        model.uvScaleX = reader.readFloat();
                        model.uvScaleY = reader.readFloat();
                    }

                    models.add( model );
                }

                //load model infomation
                int partCount = reader.readUnsignedShort() << 16;
                partCount += reader.readUnsignedShort();
                for ( int i = 0; i < partCount; i++ )
                {
                    //get target model
                    model = models.get( ( reader.readUnsignedShort() << 16 ) + reader.readUnsignedShort() );

                    //create new model part
                    ModelPart part = model.addPart( readString( reader ), reader.readBoolean() );
                    // Java evaluates arguments left to right, so addPart above reads the name
                    // before the visibility flag. The offset follows only for visible parts, with
                    // Z negated like every Z value read from the file.
                    if ( part.visible )
                    {
                        part.offset[0] = reader.readFloat();
                        part.offset[1] = reader.readFloat();
                        part.offset[2] = -reader.readFloat();
                    }

                    //get transparent info
                    part.transparent = reader.readBoolean();

                    //vertex list
                    int vertexCount = reader.readUnsignedShort() << 16;
                    vertexCount += reader.readUnsignedShort();
                    for ( int j = 0; j < vertexCount; j++ )
                    {
                        // Per vertex, in argument order: x, y, negated z, four color bytes scaled
                        // to 0..1 (255 gives 1.0), two bytes, then a boolean.
                        part.addVertex( reader.readFloat(), reader.readFloat(), -reader.readFloat(),
                            reader.readUnsignedByte() / 255.0f, reader.readUnsignedByte() / 255.0f, reader.readUnsignedByte() / 255.0f, reader.readUnsignedByte() / 255.0f,
                            (byte)reader.readUnsignedByte(), (byte)reader.readUnsignedByte(), reader.readBoolean() );
                    }

                    //index list
                    int faceCount = reader.readUnsignedShort() << 16;
                    faceCount += reader.readUnsignedShort();
                    int vertex[] = new int[3];
                    for ( int j = 0; j < faceCount; j++ )
                    {
                        // Each face is three 32-bit vertex indices passed to addFace; the vertex
                        // array is reused from face to face.
                        vertex[0] = ( reader.readUnsignedShort() << 16 ) + reader.readUnsignedShort();
                        vertex[1] = ( reader.readUnsignedShort() << 16 ) + reader.readUnsignedShort();
                        vertex[2] = ( reader.readUnsignedShort() << 16 ) + reader.readUnsignedShort();
                        part.addFace( vertex[0], vertex[1], vertex[2] );
                    }
                }

                //load bodies
                int bodyCount = reader.readUnsignedShort() << 16;
                bodyCount += reader.readUnsignedShort();
                for ( int i = 0; i < bodyCount; i++ )
                {
                    Body body = new Body();
                    body.name = readString( reader );

                    // As with textures, the mesh name is always read but loaded only without
                    // geometryOnly, so with geometryOnly each body's mesh stays null.
                    if ( geometryOnly == false )
                    {
                        body.loadMesh( context, readString( reader ) );
                    }
                    else
                    {
                        readString( reader );
                    }

                    bodies.add( body );
                }

                //rotation axes
                float[] rotX = new float[] { 1.0f, 0.0f, 0.0f };
                float[] rotY = new float[] { 0.0f, 1.0f, 0.0f };
                // The Z axis is (0, 0, -1), the same sign flip that is applied to the Z values
                // read from the file.
                float[] rotZ = new float[] { 0.0f, 0.0f, -1.0f };

                //load instances
                int instanceCount = reader.readUnsignedShort() << 16;
                instanceCount += reader.readUnsignedShort();
                for ( int i = 0; i < instanceCount; i++ )
                {
                    //get target body
                    Body body = bodies.get( ( reader.readUnsignedShort() << 16 ) + reader.readUnsignedShort() );
                    //create new instance
                    Instance instance = body.addInstance();

                    // Fields are read in file order: label, position with negated Z, scale, then
                    // three rotation angles in degrees.
                    instance.label = readString( reader );
                    instance.positionX = reader.readFloat();
                    instance.positionY = reader.readFloat();
                    instance.positionZ = -reader.readFloat();
                    instance.scaleX = reader.readFloat();
                    instance.scaleY = reader.readFloat();
                    instance.scaleZ = reader.readFloat();

                    float rotateX = reader.readFloat();
                    float rotateY = reader.readFloat();
                    float rotateZ = reader.readFloat();

                    float[] quaternion = new float[4];
                    // Rebuilds the rotation as the Z rotation times the Y rotation times the X
                    // rotation, with each angle first converted to radians. This replaces the
                    // identity rotation set by the Instance constructor.
                    GLHelper.nativeRotateQuaternion( instance.rotation, rotZ, (float)Math.toRadians( rotateZ ) );
                    GLHelper.nativeRotateQuaternion( quaternion, rotY, (float)Math.toRadians( rotateY ) );
                    GLHelper.nativeQuaternionMultiply( instance.rotation, instance.rotation, quaternion );
                    GLHelper.nativeRotateQuaternion( quaternion, rotX, (float)Math.toRadians( rotateX ) );
                    GLHelper.nativeQuaternionMultiply( instance.rotation, instance.rotation, quaternion );

                    // A radius follows only when shape is positive. The byte cast turns values 128
                    // to 255 negative, so those carry no radius and get no sphere in collideMove.
                    instance.shape = (byte)reader.readUnsignedByte();
                    if ( instance.shape > 0 )
                    {
                        instance.radius = reader.readFloat();
                    }

                    instance.tag = readString( reader );
                    instance.enabled = reader.readBoolean();
                }

                // The finally block still closes the streams before this value is returned.
                return true;
            }
            finally
            {
                if ( reader != null )
                {
                    reader.close();
                }
                if ( input != null )
                {
                    input.close();
                }
            }
        }
        catch ( Exception e )
        { }

        // Reached when any exception from opening, decrypting or reading was caught above, and
        // reports failure.
        return false;
    }

    public Body getBody( int index )
    {
        return bodies.get( index );
    }

    public Body findBody( String name )
    {
        // A linear search that returns the first body with a matching name, or null.
        for ( int i = 0; i < bodies.size(); i++ )
        {
            if ( bodies.get( i ).name.equals( name ) == true )
            {
                return bodies.get( i );
            }
        }

        return null;
    }

    public void upload()
    {
        //open vertex cache
        if ( vertexHandle != 0 )
        {
            // The old native cache is freed before a new one is made, so upload can run again
            // after another load.
            nativeReleaseVertex( vertexHandle );
            vertexHandle = 0;
        }
        vertexHandle = nativeCreateVertex();

        // These lists gather data for every model into one shared buffer set, which is passed to
        // each model's buildBuffers.
        ArrayList<Float> vertexList = new ArrayList<Float>();
        ArrayList<Float> normalList = new ArrayList<Float>();
        ArrayList<Float> uvList = new ArrayList<Float>();
        ArrayList<Float> colorList = new ArrayList<Float>();

        //set all model indices
        for ( int i = 0; i < models.size(); i++ )
        {
            Model model = models.get( i );

            // The material index later sent with this model's indices is its position i in models,
            // the same order in which materials are added here.
            nativeAddMaterial( vertexHandle, model.name, model.getTextureKey() );

            model.buildBuffers( vertexList, normalList, uvList, colorList );

            //upload model indices
            for ( int j = 0; j < model.getPartCount(); j++ )
            {
                ModelPart part = model.getPart( j );

                // Each part's opaque indices go to the cache in one call, and the Java list is
                // cleared once they are sent.
                if ( part.opaqueIndices.size() > 0 )
                {
                    short[] element = new short[part.opaqueIndices.size()];
                    for ( int k = 0; k < element.length; k++ )
                    {
                        element[k] = part.opaqueIndices.get( k );
                    }
                    part.opaqueIndices.clear();

                    //add indices to vertex cache
                    nativeAddIndex( vertexHandle, part.name, part.visible, part.offset, (short)i, element );
                }

                if ( part.transparentIndices.size() > 0 )
                {
                    short[] triangle = new short[3];
                    // Transparent indices are sent one triangle at a time through the sorting
                    // entry point. Any trailing entries short of a full triangle fall outside the
                    // size / 3 bound.
                    for ( int k = 0; k < ( part.transparentIndices.size() / 3 ); k++ )
                    {
                        triangle[0] = part.transparentIndices.get( k * 3 + 0 );
                        triangle[1] = part.transparentIndices.get( k * 3 + 1 );
                        triangle[2] = part.transparentIndices.get( k * 3 + 2 );

                        //add sorting indices to vertex cache
                        nativeAddSortIndex( vertexHandle, part.name, part.visible, part.offset, (short)i, triangle );
                    }
                    part.transparentIndices.clear();
                }
            }
        }

        //upload model data
        float[] vertex = new float[vertexList.size()];
        // normal is filled in the same loop as vertex, so normalList must hold at least as many
        // entries as vertexList.
        float[] normal = new float[normalList.size()];
        float[] uv = new float[uvList.size()];
        float[] color = new float[colorList.size()];
        // The boxed Float lists are copied into primitive arrays for the native call.
        for ( int i = 0; i < vertex.length; i++ )
        {
            vertex[i] = vertexList.get( i );
            normal[i] = normalList.get( i );
        }
        for ( int i = 0; i < uv.length; i++ )
        {
            uv[i] = uvList.get( i );
        }
        for ( int i = 0; i < color.length; i++ )
        {
            color[i] = colorList.get( i );
        }
        // The bounding sphere and stress are computed on the cache after its data has been set.
        nativeSetList( vertexHandle, vertex, normal, uv, color );

        //calculate model's boundary sphere
        nativeCalculateBoundingSphere( vertexHandle );
        //calculate stress
        nativeCalculateStress( vertexHandle );
    }

    /**
     * The overload without color values.
     */
    public void setIndexTinted( String name, boolean mixed )
    {
        nativeIndexColor( vertexHandle, name, mixed );
    }

    public void draw()
    {
        //draw all objects
        nativeDraw( vertexHandle, true, false );

        // Opaque model geometry is drawn first, then the bodies, and transparent geometry last,
        // over everything already drawn.
        for ( int i = 0; i < bodies.size(); i++ )
        {
            bodies.get( i ).draw();
        }

        //draw all objects
        nativeDraw( vertexHandle, false, true );
    }

    public void restore()
    {
        nativeRestoreVertex( vertexHandle );
    }

    @Override
    protected void finalize() throws Throwable
    {
        // Releases models, bodies and the native cache when the object is collected.
        clear();

        super.finalize();
    }
}
