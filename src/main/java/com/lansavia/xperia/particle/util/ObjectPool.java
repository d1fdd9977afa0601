/*
 * Fixed-capacity pool that fills an array with instances from the type's no-argument constructor
 * when built, and tracks free slots by index in freeIndices, with available as a counter. release
 * writes an item back into the slot named by freeIndices[available].
 */
package com.lansavia.xperia.particle.util;

import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public class ObjectPool<K>
{
    private final Class<K> type;

    private K[] items;
    private int[] freeIndices;
    private int available;
    private int capacity;

    public ObjectPool(Class<K> type, int capacity)
    {
        this.type = type;
        this.capacity = capacity;
        this.available = this.capacity;
        initItems();
    }

    /**
     * Reflection via newInstance, so K needs an accessible no-argument constructor.
     */
    private K createInstance(Class<K> type)
            throws IllegalAccessException, InstantiationException
    {
        return type.newInstance();
    }

    private void initItems()
    {
        freeIndices = new int[capacity];
        for (int i = 0; i < capacity; i++)
        {
            freeIndices[i] = i;
        }
        List<K> temp = new ArrayList<K>();
        try
        {
            // An exception stops the loop, so items then holds only the instances made before it,
            // fewer than capacity.
            for (int i = 0; i < capacity; i++)
            {
                temp.add(createInstance(type));
            }
        }
        catch (InstantiationException e)
        {
            Log.w("ExperienceFlow2", "Failed to create object in FreeList.", e);
        }
        catch (IllegalAccessException e)
        {
            Log.w("ExperienceFlow2", "Failed to create object in FreeList.", e);
        }
        items = toArray(temp, type);
    }

    /**
     * Reflective array creation gives a real K[] rather than an Object[].
     */
    private static <K> K[] toArray(List<K> temp, Class<K> type)
    {
        K[] result = (K[]) Array.newInstance(type, temp.size());
        return temp.toArray(result);
    }

    public void release(K item)
    {
        // Stores only while available is below capacity; otherwise the item is dropped.
        if (available < capacity)
            items[freeIndices[available++]] = item;
    }
}
