/*
 * Holds a name, a list of items and a separate counter, starting empty with count 0, for its
 * owning loader.
 */
package net.rennedor.opengl;

import java.util.ArrayList;

class ItemSequence
{
	final AnimatedMeshLoader owner;
	public String name;
	public ArrayList items;
	public int count;
	
	ItemSequence(final AnimatedMeshLoader owner) {
		this.owner = owner;
		items = new ArrayList();
		count = 0;
	}
}
