/*
 * Wraps the background shader program. After linking it caches uniform and attribute locations.
 * For each draw it binds a DrawCall's interleaved float positions and texture coordinates, its
 * texture, the combined matrix, three colors taken from the DrawCall, and the screen size from
 * Camera.
 */
package com.lansavia.xperia.particle.shader2;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.ParticleStyle;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.math.Color;
import com.lansavia.xperia.particle.render.program.ShaderProgram;

public class BackgroundShader extends ShaderProgram {

	private float[] mvpMatrix = new float[16];

	private int positionHandle;
	private int texCoordHandle;

	private int mvpMatrixHandle;

	private int colorTopLeftHandle;
	private int colorBottomRightHandle;
	private int bgLightHandle;

	private int screenHeightHandle;
	private int screenWidthHandle;
	
	public BackgroundShader() {
		super("assets/shader/background_vertex.glsl", "assets/shader/background_fragment.glsl");
	}

	@Override
	protected void onLinked() {
		// Locations are looked up once per link; a name absent from the linked program gives -1.
		mvpMatrixHandle = GLES20.glGetUniformLocation(getProgramId(), "u_MVPMatrix");

		colorTopLeftHandle = GLES20.glGetUniformLocation(getProgramId(), "u_ColorTopLeft");
		colorBottomRightHandle = GLES20.glGetUniformLocation(getProgramId(), "u_ColorBottomRight");
		bgLightHandle = GLES20.glGetUniformLocation(getProgramId(), "u_BGLight");

		screenWidthHandle = GLES20.glGetUniformLocation(getProgramId(), "u_ScreenWidth");
		screenHeightHandle = GLES20.glGetUniformLocation(getProgramId(), "u_ScreenHeight");

		positionHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Position");
		texCoordHandle = GLES20.glGetAttribLocation(getProgramId(), "a_TexCoordinate");		
	}

	@Override
	public void apply(ParticleStyle style) {
		super.apply(style);		
	}
	
	@Override
	public void apply(DrawCall mesh) {
		// glVertexAttribPointer starts reading at the buffer's current position, so the position
		// must be set before each pointer call; offsets count floats and stride counts bytes.
		mesh.buffer.position(mesh.positionOffset);
		GLES20.glVertexAttribPointer(positionHandle, mesh.positionSize, GLES20.GL_FLOAT, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		mesh.buffer.position(mesh.texCoordOffset);
		GLES20.glVertexAttribPointer(texCoordHandle, mesh.texCoordSize, GLES20.GL_FLOAT, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		// Puts the mesh texture on unit 0.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textureId);

		// The two products give projection × view × model in mvpMatrix.
		Matrix.multiplyMM(mvpMatrix, 0, Camera.viewMatrix, 0, mesh.modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, Camera.projectionMatrix, 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);				

		// startColor, middleColor and endColor become the top-left, bottom-right and light colors.
		Color tl = mesh.startColor;
		Color br = mesh.middleColor;
		Color amb = mesh.endColor;
		GLES20.glUniform4f(colorTopLeftHandle, tl.red, tl.green, tl.blue, tl.alpha);
		GLES20.glUniform4f(colorBottomRightHandle, br.red, br.green, br.blue, br.alpha);
		GLES20.glUniform4f(bgLightHandle, amb.red, amb.green, amb.blue, amb.alpha);
		// Screen size comes from the static Camera fields, not from the DrawCall.
		GLES20.glUniform1f(screenHeightHandle, Camera.height);
		GLES20.glUniform1f(screenWidthHandle, Camera.width);		
	}

}
