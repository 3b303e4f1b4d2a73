/*
 * Groups the placed instances that share one animated mesh and draws them. loadMesh gets the mesh
 * from GLMeshes by file name, and release hands it back under that same name, so the two calls
 * stay paired. Three.loadModel creates each Body and fills it through addInstance. draw sets the
 * shared mesh's color and animation from each enabled Instance just before drawing that instance.
 */
package net.rennedor.three;

import android.content.Context;

import java.util.ArrayList;

import net.rennedor.opengl.AnimatedMeshLoader;
import net.rennedor.opengl.GLMeshes;

public class Body
{
    public String name;

    //model info
    private String meshName;
    private AnimatedMeshLoader mesh;

    //instance list
    private ArrayList<Instance> instances;

    public Body()
    {
        this.name = "";

        this.meshName = "";
        this.mesh = null;

        this.instances = new ArrayList<Instance>();

        this.instances.clear();
    }

    public void release()
    {
        // An empty meshName means no mesh is held, so release on a fresh or already released Body
        // makes no GLMeshes call.
        if ( this.meshName.equals( "" ) == false )
        {
            GLMeshes.releaseMesh( this.meshName );
            this.meshName = "";
            this.mesh = null;
        }

        this.instances.clear();
    }

    /**
     * Later instances shift down one index, so instance indices kept in Hit.itemIndex may point
     * elsewhere afterwards.
     */
    public void removeInstance( int index )
    {
        this.instances.remove( index );
    }

    public void loadMesh( Context context, String fileName )
    {
        // release also clears the instance list, so any instances added before loadMesh are
        // dropped.
        release();

        this.meshName = fileName;
        this.mesh = GLMeshes.acquireMesh( context, this.meshName, fileName );
    }

    public Instance addInstance()
    {
        Instance instance = new Instance( this );

        this.instances.add( instance );

        return instance;
    }

    public Instance getInstance( int index )
    {
        return this.instances.get( index );
    }

    public void draw()
    {
        for ( int i = 0; i < this.instances.size(); ++i )
        {
            Instance instance = this.instances.get( i );

            if ( instance.enabled == false ) continue;

            if ( instance.tinted == true )
            {
                this.mesh.setColor( true, instance.color );
            }
            else
            {
                this.mesh.setColor( false );
            }

            // An empty motion leaves the mesh's animation in whatever state the previous instance
            // left it.
            if ( instance.motion.equals( "" ) == false )
            {
                this.mesh.startAnimation( instance.motion, true );

                this.mesh.playAnimation( instance.time, instance.looping );
            }

            this.mesh.draw( instance.positionX, instance.positionY, instance.positionZ,
                instance.scaleX, instance.scaleY, instance.scaleZ, instance.rotation );
        }
    }

    public AnimatedMeshLoader getMesh()
    {
        return this.mesh;
    }

    public int instanceCount()
    {
        return this.instances.size();
    }

    @Override
    protected void finalize() throws Throwable
    {
        release();

        super.finalize();
    }
}
