/*
 * Draws a bitmap on a textured quad at a fixed depth in front of the camera, fitted inside the
 * visible area at that depth. buildVertices makes a six-vertex quad covering the whole view and
 * keeps its DrawCall in mesh. Once mesh exists, setBitmap moves only the x and y of each vertex to
 * a centered fitted rectangle and passes the bitmap to the state's texture. uploadVertices and
 * onSizeChanged both go back through setBitmap, so a bitmap set before the mesh exists is stored
 * and applied later.
 */
package com.lansavia.xperia.particle.effect;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.drawable.Drawable2;
import com.lansavia.xperia.particle.util.AspectUtils;

import java.nio.FloatBuffer;

public class BitmapQuad extends Drawable2 {

	/**
	 * Null until buildVertices runs, and while it is null onSizeChanged and setBitmap skip all
	 * mesh and texture work.
	 */
	private DrawCall mesh;

	private Camera camera;
	
	/**
	 * Visible span at depth, filled by buildVertices and onSizeChanged, and used as the bounds the
	 * bitmap is fitted into.
	 */
	private float width;
	private float height;
	private float depth = 5.0f;	

	private Bitmap bitmap;
	
	public BitmapQuad(Camera camera) {
		setCamera(camera);		
        setupPending = true;        
	}

	public void onSizeChanged(int width, int height) {
		if (mesh != null) {
			this.width = getCamera().horizontalSpan(depth);
			this.height = getCamera().verticalSpan(depth);		
			setBitmap(bitmap);
		}
	}

	public void setBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// A null argument is ignored, so the bitmap stored before stays in place.
			this.bitmap = bitmap;
			
			if (mesh != null) {
				PointF dims = AspectUtils.fitToBounds(this.bitmap.getWidth(), this.bitmap.getHeight(), width, height);

				float z = depth + camera.getEyeZ();
				// The fitted size is centered by adding half the spare space to the camera's left
				// and top edges: with width 10 and dims.x 6, left moves in by 2 and right is left
				// + 6.
				float adjLeft = camera.scaleToLeft(z) + 0.5f*(width - dims.x);		
				float adjTop = camera.scaleToTop(z) + 0.5f*(height - dims.y);
				float adjRight = dims.x + adjLeft;
				// Each vertex has 5 floats (x, y, z, u, v), so offsets 0, 5, 10, 15, 20 and 25
				// start the six vertices; the writes below change only x and y, and depth and
				// texture coordinates keep the values from buildVertices.
				float adjBottom = dims.y + adjTop;

				((FloatBuffer)mesh.buffer).put(0, adjLeft); ((FloatBuffer)mesh.buffer).put(1, adjTop);
				((FloatBuffer)mesh.buffer).put(5, adjRight); ((FloatBuffer)mesh.buffer).put(6, adjBottom);
				((FloatBuffer)mesh.buffer).put(10, adjLeft); ((FloatBuffer)mesh.buffer).put(11, adjBottom);

				((FloatBuffer)mesh.buffer).put(15, adjLeft); ((FloatBuffer)mesh.buffer).put(16, adjTop);
				((FloatBuffer)mesh.buffer).put(20, adjRight); ((FloatBuffer)mesh.buffer).put(21, adjTop);
				((FloatBuffer)mesh.buffer).put(25, adjRight); ((FloatBuffer)mesh.buffer).put(26, adjBottom);

				Log.i("particle", "set texture bitmap");
				this.getState().getTexture().setBitmap(this.bitmap);
			}
		}		
	}
	
	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	@Override
	protected float[] buildVertices() {
		float z = depth + camera.getEyeZ();
		
		float adjLeft = getCamera().scaleToLeft(z);		
		float adjRight = getCamera().scaleToRight(z);
		float adjTop = getCamera().scaleToTop(z);
		float adjBottom = getCamera().scaleToBottom(z);
		width = getCamera().horizontalSpan(depth);
		height = getCamera().verticalSpan(depth);

		// Texture v is 1 at the top edge and 0 at the bottom edge.
		float shape[] = {	
				// first triangle
				adjLeft, adjTop, -depth, 			0.f, 1.f,
				adjRight, adjBottom, -depth, 		1.f, 0.f,
				adjLeft, adjBottom, -depth, 		0.f, 0.f,				

				// second triangle
				adjLeft, adjTop, -depth,			0.f, 1.f,
				adjRight, adjTop, -depth, 			1.f, 1.f,
				adjRight, adjBottom, -depth, 		1.f, 0.f
		};

		mesh = getDrawCall();
		mesh.positionOffset = 0; mesh.positionSize = 3;
		mesh.texCoordOffset = 3; mesh.texCoordSize = 2;
		// Stride is in bytes, 5 floats of 4 bytes each, so 20; vertexCount is 30 / 5 = 6.
		mesh.stride = (mesh.positionSize + mesh.texCoordSize) * 4;
		mesh.drawMode = GLES20.GL_TRIANGLES;
		mesh.firstVertex = 0;
		mesh.vertexCount = shape.length / (mesh.positionSize + mesh.texCoordSize);			
		Matrix.setIdentityM(mesh.modelMatrix, 0);
		mesh.lineWidth = 1;
		return shape;
	}

	@Override
	protected void uploadVertices() {
		super.uploadVertices();
		// Applies the stored bitmap again after the base upload, so the fitted rectangle and the
		// texture follow each rebuilt mesh.
		this.setBitmap(this.bitmap);
	}
	
	public Camera getCamera() {
		return camera;
	}
}
