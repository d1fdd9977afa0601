/*
 * Creates a GL texture lazily and uploads its bitmap on the first getId after construction or
 * after setBitmap. Later calls return the same id without any GL work.
 */
package com.lansavia.xperia.particle.render.program;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture holding a bitmap. It is made and uploaded on the GL thread when first used, and
 * again after setBitmap.
 */
public class Texture {

    private Bitmap bitmap;
    private boolean uploaded;
    private int id;

    public Texture(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Only marks the bitmap for upload; the next getId keeps the same texture name and
        // replaces its image.
        uploaded = false;
    }

    public int getId() {
        if (!uploaded) {
            // glGenTextures never returns 0, so 0 here means no texture has been made yet.
            if (id == 0) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                id = ids[0];
            }
            // The parameter and image calls act on the bound GL_TEXTURE_2D, so binding must come
            // first.
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // In ES 2.0, clamp-to-edge with linear filtering and no mipmaps is what lets textures
            // whose sides are not powers of two be sampled.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            uploaded = true;
        }
        return id;
    }
}
