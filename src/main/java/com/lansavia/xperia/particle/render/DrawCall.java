package com.lansavia.xperia.particle.render;

import com.lansavia.xperia.particle.render.math.Color;

import java.nio.Buffer;

/**
 * One glDrawArrays call: the vertex buffer, where each attribute sits in it (offsets and sizes in
 * elements, stride in bytes), the model matrix, the texture and the colours a shader reads.
 */
public class DrawCall {
    public Buffer buffer;
    public int stride;
    public int drawMode;
    public int firstVertex;
    public int vertexCount;
    public final float[] modelMatrix = new float[16];
    public float lineWidth;
    public int textureId;

    public int positionOffset, positionSize;
    public int texCoordOffset, texCoordSize;

    public int originOffset, originSize;
    public int accelerationOffset, accelerationSize;
    public int velocityOffset, velocitySize;
    public int lifeSpanOffset, lifeSpanSize;
    public int ageOffset, ageSize;
    public int timeOffset, timeSize;
    public int colorOffset, colorSize;

    public Color startColor;
    public Color middleColor;
    public Color endColor;
}
