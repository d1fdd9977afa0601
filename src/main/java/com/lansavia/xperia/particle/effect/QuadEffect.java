/*
 * Builds a quad covering the full view at a fixed depth and attaches three palette colors to its
 * DrawCall on every update; BackgroundShader.apply reads those fields as its top-left,
 * bottom-right and light colors. buildVertices creates the six vertices with texture coordinates,
 * and updateVertices later moves their x and y to the camera's current bounds.
 */
package com.lansavia.xperia.particle.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.PaletteCurves;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.drawable.Drawable2;
import com.lansavia.xperia.particle.render.math.Color;

import java.nio.FloatBuffer;

public class QuadEffect extends Drawable2 {

	/**
	 * Assigned only in update, so updateVertices does nothing until the first update.
	 */
	private DrawCall mesh;

	private Camera camera;
	
	private float left;
	private float top;
	private float right;
	private float bottom;
	private float depth = 5.0f;

	/**
	 * Taken from palette curves 0, 1 and 2 in the constructor.
	 */
	private Color startColor;
	private Color middleColor;
	private Color endColor;

	public QuadEffect(Camera camera, PaletteCurves colors) {
		setCamera(camera);
        setupPending = true;
        startColor = colors.getCurve0();
		middleColor = colors.getCurve1();
		endColor = colors.getCurve2();
	}

	/**
	 * The width and height arguments are not read, and the bounds come from the camera at z =
	 * depth + eyeZ. Only x and y at vertex offsets 0, 5, 10, 15, 20 and 25 are rewritten, with 5
	 * floats per vertex.
	 */
	public void updateVertices(int width, int height) {
		if (mesh != null) {
			float z = depth + camera.getEyeZ();
			float adjLeft = camera.scaleToLeft(z);		
			float adjTop = camera.scaleToTop(z);
			float adjRight =camera.scaleToRight(z);
			float adjBottom = camera.scaleToBottom(z);

			((FloatBuffer)mesh.buffer).put(0, adjLeft); ((FloatBuffer)mesh.buffer).put(1, adjTop);
			((FloatBuffer)mesh.buffer).put(5, adjRight); ((FloatBuffer)mesh.buffer).put(6, adjBottom);
			((FloatBuffer)mesh.buffer).put(10, adjLeft); ((FloatBuffer)mesh.buffer).put(11, adjBottom);

			((FloatBuffer)mesh.buffer).put(15, adjLeft); ((FloatBuffer)mesh.buffer).put(16, adjTop);
			((FloatBuffer)mesh.buffer).put(20, adjRight); ((FloatBuffer)mesh.buffer).put(21, adjTop);
			((FloatBuffer)mesh.buffer).put(25, adjRight); ((FloatBuffer)mesh.buffer).put(26, adjBottom);
		}
	}
	
	@Override
	public void update(long tick) {					
		mesh = getDrawCall();

		// Set again on each update so the DrawCall carries these colors to the shader.
		mesh.startColor = startColor;
		mesh.middleColor = middleColor;
		mesh.endColor = endColor;
		
		super.update(tick);
	}

	public void setCamera(Camera camera) {
		this.camera = camera;
	}
	
	@Override
	protected float[] buildVertices() {
		float z = depth + camera.getEyeZ();		
		left = getCamera().scaleToLeft(z);		
		right = getCamera().scaleToRight(z);
		top = getCamera().scaleToTop(z);
		bottom = getCamera().scaleToBottom(z);

		float shape[] = {	
				// first triangle
				left, top, -depth, 			0.f, 1.f,
				right, bottom, -depth, 		1.f, 0.f,
				left, bottom, -depth, 		0.f, 0.f,				

				// second triangle
				left, top, -depth,			0.f, 1.f,
				right, top, -depth, 		1.f, 1.f,
				right, bottom, -depth, 		1.f, 0.f
		};

		// This local hides the field, which is assigned only in update.
		DrawCall mesh = getDrawCall();
		mesh.positionOffset = 0; mesh.positionSize = 3;
		mesh.texCoordOffset = 3; mesh.texCoordSize = 2;
		// A 20-byte stride over 30 floats gives six vertices.
		mesh.stride = (mesh.positionSize + mesh.texCoordSize) * 4;
		mesh.drawMode = GLES20.GL_TRIANGLES;
		mesh.firstVertex = 0;
		mesh.vertexCount = shape.length / (mesh.positionSize + mesh.texCoordSize);			
		Matrix.setIdentityM(mesh.modelMatrix, 0);		
		return shape;
	}

	public Camera getCamera() {
		return camera;
	}
}
