/*
 * Holds one collision result that HitList builds and sorts and Three.collideMove reads.
 */
package net.rennedor.three;

public class Hit
{
    public int step;
    public float distance;
    public int kind;
    public boolean walkable;
    public int groupIndex;
    public int itemIndex;
    public float[] point = new float[3];
    public float[] normal = new float[3];
}
