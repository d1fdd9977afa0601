/*
 * Binds a textured DrawCall for the texture shader program: interleaved float positions and
 * texture coordinates, its texture on unit 0, and the combined projection, view and model matrix.
 */
package com.lansavia.xperia.particle.shader2;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.program.ShaderProgram;

public class TextureShader extends ShaderProgram {

	private float[] mvpMatrix = new float[16];

	private int positionHandle;
	private int texCoordHandle;

	private int mvpMatrixHandle;

	private int textureHandle;
	
	public TextureShader() {
		super("assets/shader/texture_vertex.glsl", "assets/shader/texture_fragment.glsl");
	}

	@Override
	protected void onLinked() {
		mvpMatrixHandle = GLES20.glGetUniformLocation(getProgramId(), "u_MVPMatrix");
		positionHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Position");
		texCoordHandle = GLES20.glGetAttribLocation(getProgramId(), "a_TexCoordinate");		
		textureHandle = GLES20.glGetUniformLocation(getProgramId(), "u_Texture");
	}

	@Override
	public void apply(DrawCall mesh) {
		// Buffer position sets the float offset each pointer reads from, so it comes before each
		// glVertexAttribPointer call.
		mesh.buffer.position(mesh.positionOffset);
		GLES20.glVertexAttribPointer(positionHandle, mesh.positionSize, GLES20.GL_FLOAT, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(positionHandle);

		mesh.buffer.position(mesh.texCoordOffset);
		GLES20.glVertexAttribPointer(texCoordHandle, mesh.texCoordSize, GLES20.GL_FLOAT, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(texCoordHandle);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textureId);

		Matrix.multiplyMM(mvpMatrix, 0, Camera.viewMatrix, 0, mesh.modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, Camera.projectionMatrix, 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);				

		// The sampler reads unit 0, the unit made active above.
		GLES20.glUniform1i(textureHandle, 0);								
	}

}
