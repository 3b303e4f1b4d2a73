/*
 * Holds the placement, collision shape, tint and animation state of one copy of a Body's mesh.
 * Three.loadModel fills these fields from the scene file, and Body.draw reads them to draw the
 * copy. Three.collideMove uses the previous and current positions as a movement segment.
 * setMotion, advance and setTime run a playback clock in milliseconds, checked against the length
 * of the current motion in the owning Body's mesh.
 */
package net.rennedor.three;

public class Instance
{
    /**
     * The owning Body, which setTime needs to reach the mesh's animation lengths.
     */
    private Body body = null;

    public String label;
    public float positionX;
    public float positionY;
    public float positionZ;
    public float scaleX;
    public float scaleY;
    public float scaleZ;
    public float[] rotation;
    /**
     * In collideMove, shape 0 means no collision sphere, 1 a wall sphere and 2 a walkable one.
     * loadModel reads radius only when shape is positive.
     */
    public byte shape;
    public float radius;
    public String tag;
    public boolean enabled;
    public String motion;
    public long time;
    public float[] direction;
    public boolean tinted;
    public float[] color;
    public boolean looping;
    /**
     * Position before the latest move, copied by savePrevious; collideMove uses it as the segment
     * start, so savePrevious must run before position changes.
     */
    public float prevX;
    public float prevY;
    public float prevZ;

    /**
     * The rotation starts as the identity quaternion with 1 in element 0. direction faces -Z, and
     * color is opaque white. tinted false means Body.draw calls setColor without a color.
     */
    public Instance( Body parent )
    {
        this.label = "";
        this.positionX = 0.0f;
        this.positionY = 0.0f;
        this.positionZ = 0.0f;
        this.scaleX = 1.0f;
        this.scaleY = 1.0f;
        this.scaleZ = 1.0f;
        this.rotation = new float[4];
        this.shape = 0;
        this.radius = 0.0f;
        this.tag = "";
        this.enabled = true;
        this.motion = "";
        this.time = 0;
        this.direction = new float[3];
        this.tinted = false;
        this.color = new float[4];
        this.looping = false;
        this.prevX = 0.0f;
        this.prevY = 0.0f;
        this.prevZ = 0.0f;

        this.body = parent;
        this.direction[0] = 0.0f;
        this.direction[1] = 0.0f;
        this.direction[2] = -1.0f;
        this.rotation[0] = 1.0f;
        this.rotation[1] = 0.0f;
        this.rotation[2] = 0.0f;
        this.rotation[3] = 0.0f;
        this.color[0] = 1.0f;
        this.color[1] = 1.0f;
        this.color[2] = 1.0f;
        this.color[3] = 1.0f;
    }

    public void savePrevious()
    {
        this.prevX = this.positionX;
        this.prevY = this.positionY;
        this.prevZ = this.positionZ;
    }

    public void setMotion( String motionName, boolean rewind )
    {
        // Without rewind the current time is kept, and it is wrapped or clamped against the new
        // motion only on the next setTime or advance. looping is reset until setTime sets it.
        this.motion = motionName;

        if ( rewind == true )
        {
            this.time = 0;
        }

        this.looping = false;
    }

    public void setColor( boolean tinted, float a, float r, float g, float b )
    {
        this.tinted = tinted;

        // The parameters are stored in order a, r, g, b into color[0..3], the array that Body.draw
        // hands to the mesh.
        this.color[0] = a;
        this.color[1] = r;
        this.color[2] = g;
        this.color[3] = b;
    }

    public boolean advance( long msec, boolean loop )
    {
        // Moves the clock forward by msec, with the same end-of-motion rules as setTime.
        return setTime( this.time + msec, loop );
    }

    public String getMotion()
    {
        return this.motion;
    }

    public boolean setTime( long msec, boolean loop )
    {
        // The duration in ms is the motion's maximum frame value times 1000 over ticks per second,
        // in integer math: 60 frames at 30 ticks gives 2000 ms. The owning Body must have a mesh
        // loaded, since getMesh is dereferenced here.
        int duration = this.body.getMesh().getMaxFrameValue( this.motion ) * 1000 / this.body.getMesh().getTicksPerSecond();

        boolean need_restart = false;
        // At or past the end of a 2000 ms motion, with loop the time wraps (2500 gives 500);
        // otherwise it holds at 1999. Either way true is returned.
        if ( msec >= duration )
        {
            if ( loop == true )
            {
                this.time = msec % duration;
            }
            else
            {
                this.time = duration - 1;
            }

            need_restart = true;
        }
        else
        {
            this.time = msec;
        }

        this.looping = loop;

        return need_restart;
    }
}
