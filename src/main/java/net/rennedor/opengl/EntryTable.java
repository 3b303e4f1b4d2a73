/*
 * Holds a name and a sorted map of entries for the loader instance that created it.
 */
package net.rennedor.opengl;

import java.util.TreeMap;

class EntryTable
{
	final AnimatedMeshLoader owner;
	public String name;
	public TreeMap entries;
	
	EntryTable(final AnimatedMeshLoader owner) {
		this.owner = owner;
		entries = new TreeMap();
	}
}
