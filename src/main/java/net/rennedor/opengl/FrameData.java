/*
 * Holds a frame index and three float channels whose inner arrays start unallocated.
 */
package net.rennedor.opengl;

class FrameData
{
	final AnimatedMeshLoader owner;
	public int index;
	public float[][] channels;
	
	FrameData(final AnimatedMeshLoader owner) {
		this.owner = owner;
		channels = new float[3][];
	}
}
