/*
 * Keeps collision hits in order for Three.collideMove and can fold in hits from another list.
 * addHit keeps entries sorted by step and then by distance. removeHits prunes entries of one step
 * that lie past a distance. mergeFrom inserts by distance from a view point and merges hits that
 * name the same kind, group and item.
 */
package net.rennedor.three;

import java.util.LinkedList;

import net.rennedor.opengl.GLHelper;

public class HitList
{
    private LinkedList<Hit> hits = new LinkedList<Hit>();

    public int count()
    {
        return hits.size();
    }

    public Hit getHit( int index )
    {
        return hits.get( index );
    }

    public Hit addHit( int step, float distance, int kind, boolean walkable, int groupIndex, int itemIndex, float[] point, float[] normal )
    {
        Hit hit = new Hit();
        hit.step = step;
        hit.distance = distance;
        hit.kind = kind;
        hit.walkable = walkable;
        hit.groupIndex = groupIndex;
        hit.itemIndex = itemIndex;
        // Point and normal are copied, so the caller may reuse its arrays between calls, as
        // collideMove does.
        for ( int i = 0; i < 3; ++i )
        {
            hit.point[i] = point[i];
            hit.normal[i] = normal[i];
        }

        // Inserts before the first entry with a later step, or with the same step and a greater
        // distance, so equal distances keep insertion order. Example: with entries (0, 2.0), (0,
        // 5.0), (1, 1.0), a new (0, 3.0) goes at index 1.
        for ( int i = 0; i < hits.size(); ++i )
        {
            if ( ( hits.get( i ).step == step && hits.get( i ).distance > distance ) || hits.get( i ).step > step )
            {
                hits.add( i, hit );
                return hit;
            }
        }
        hits.add( hit );

        return hit;
    }

    public void removeHits( int step, float distance )
    {
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for ( int i = hits.size() - 1; i >= 0; --i )
        {
            // Only entries of the given step that lie farther than distance are removed; an entry
            // exactly at distance stays.
            if ( hits.get( i ).step == step && distance < hits.get( i ).distance )
            {
                hits.remove( i );
            }
        }
    }

    public void mergeFrom( HitList source, float[] viewPoint )
    {
        for ( int i = 0; i < source.count(); ++i )
        {
            Hit hit = source.getHit( i );
            // The distance is measured from viewPoint to the hit point rather than taken from the
            // source hit.
            float[] offsetPoint = new float[3];
            GLHelper.nativeVector3Sub( offsetPoint, hit.point, viewPoint );
            float distance = GLHelper.nativeVector3Length( offsetPoint );

            boolean occurred = false;
            for ( int j = 0; j < hits.size(); ++j )
            {
                Hit localHit = hits.get( j );

                // A hit counts as the same when kind, group and item all match. Only the shorter
                // distance is kept, and the existing entry stays where it is in the list.
                if ( hit.kind == localHit.kind && hit.groupIndex == localHit.groupIndex && hit.itemIndex == localHit.itemIndex )
                {
                    if ( distance < localHit.distance )
                    {
                        localHit.distance = distance;
                    }
                    occurred = true;
                    break;
                }
            }

            if ( occurred == false )
            {
                int j;
                // A new hit goes before the first entry farther than the computed distance, or at
                // the end. The Hit object itself is shared with the source list.
                for ( j = 0; j < hits.size(); ++j )
                {
                    if ( distance < hits.get( j ).distance )
                        break;
                }
                if ( j < hits.size() )
                {
                    hits.add( j, hit );
                }
                else
                {
                    hits.add( hit );
                }
            }
        }
    }
}
