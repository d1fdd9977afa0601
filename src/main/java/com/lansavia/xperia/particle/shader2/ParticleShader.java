/*
 * Binds a particle DrawCall's seven interleaved attributes (origin, acceleration, velocity, life
 * span, age, time, color) and the model-view-projection matrix to the particle shader program.
 * onLinked caches each location once. apply points each attribute at its offset in the shared
 * buffer, using one stride and one component type for all of them. That type is float or half
 * float and has to match how the buffer was filled.
 */
package com.lansavia.xperia.particle.shader2;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.program.ShaderProgram;

public class ParticleShader extends ShaderProgram {

	private float[] mvpMatrix = new float[16];
	private int mvpMatrixHandle;	

	private int timeHandle;
	private int originHandle;
	private int accelerationHandle;
	private int velocityHandle;
	private int lifeSpanHandle;
	private int colorHandle;
	private int ageHandle;
	/**
	 * Float by default; the boolean constructor can switch it to half floats.
	 */
	private int componentType = GLES20.GL_FLOAT;
	
	public ParticleShader() {
		super("assets/shader/particle_vertex.glsl", "assets/shader/particle_fragment.glsl");
	}
	
	public ParticleShader(boolean halfFloats) {
		this();
		// 36193 is GL_HALF_FLOAT_OES
		componentType = halfFloats ? 36193 : GLES20.GL_FLOAT;
	}
	
	@Override
	protected void onLinked() {
		timeHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Time");
		mvpMatrixHandle = GLES20.glGetUniformLocation(getProgramId(), "u_MVPMatrix");
		originHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Origin");		
		accelerationHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Acceleration");		
		velocityHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Velocity");
		lifeSpanHandle = GLES20.glGetAttribLocation(getProgramId(), "a_LifeSpan");
		ageHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Age");
		colorHandle = GLES20.glGetAttribLocation(getProgramId(), "a_Color");
	}

	@Override
	public void apply(DrawCall mesh) {							
		// No unit is selected here, so the texture binds to whichever texture unit is active.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mesh.textureId);		
		
		// Each attribute starts at its component offset within the record. position counts buffer
		// elements, so in a half-float ShortBuffer offset 3 lies 6 bytes in. Stride is the byte
		// size of a whole record.
		mesh.buffer.position(mesh.originOffset);
		GLES20.glVertexAttribPointer(originHandle, mesh.originSize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(originHandle);		

		mesh.buffer.position(mesh.accelerationOffset);
		GLES20.glVertexAttribPointer(accelerationHandle, mesh.accelerationSize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(accelerationHandle);

		mesh.buffer.position(mesh.velocityOffset);
		GLES20.glVertexAttribPointer(velocityHandle, mesh.velocitySize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(velocityHandle);	
		
		mesh.buffer.position(mesh.lifeSpanOffset);
		GLES20.glVertexAttribPointer(lifeSpanHandle, mesh.lifeSpanSize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(lifeSpanHandle);		
		
		mesh.buffer.position(mesh.ageOffset);
		GLES20.glVertexAttribPointer(ageHandle, mesh.ageSize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(ageHandle);		
		
		mesh.buffer.position(mesh.timeOffset);
		GLES20.glVertexAttribPointer(timeHandle, mesh.timeSize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(timeHandle);		

		mesh.buffer.position(mesh.colorOffset);
		GLES20.glVertexAttribPointer(colorHandle, mesh.colorSize, componentType, false, mesh.stride, mesh.buffer);
		GLES20.glEnableVertexAttribArray(colorHandle);		

		// Pass in the combined matrix.
		Matrix.multiplyMM(mvpMatrix, 0, Camera.viewMatrix, 0, mesh.modelMatrix, 0);
		// The result is projection × view × model.
		Matrix.multiplyMM(mvpMatrix, 0, Camera.projectionMatrix, 0, mvpMatrix, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);				

	}
}
