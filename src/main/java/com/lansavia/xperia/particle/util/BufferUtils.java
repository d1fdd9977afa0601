/*
 * Copies float arrays into direct, native-order NIO buffers, either as 32-bit floats or as 16-bit
 * halves converted through MathUtils.toHalf.
 */
package com.lansavia.xperia.particle.util;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class BufferUtils
{
    public static FloatBuffer toFloatBuffer(float[] array)
    {
        // Direct allocation in native byte order, four bytes per float, so an array of 3 floats
        // takes 12 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        ((Buffer) buffer.put(array)).position(0);
        // Both methods rewind to position 0 after writing so readers start at the first element.
        return buffer;
    }

    public static ShortBuffer toHalfBuffer(float[] array)
    {
        ShortBuffer buffer = ByteBuffer.allocateDirect(array.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        for (float f : array)
        {
            buffer.put(MathUtils.toHalf(f));
        }
        ((Buffer) buffer).position(0);
        return buffer;
    }
}
