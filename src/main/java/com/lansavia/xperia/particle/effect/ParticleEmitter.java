/*
 * Runs a pooled point particle system: 1500 Particle objects, each owning a fixed 15-component
 * slot in the DrawCall's vertex buffer. moveTo records the pointer position and a speed factor.
 * While emitting, update takes particles from the free list, as a trail between the last and
 * current positions plus scattered points, then advances every active particle, which writes its
 * own slot, and returns faded ones to the pool. buildVertices lays out the first buffer and the
 * attribute offsets the shader reads, and setRising changes how particles advance.
 */
package com.lansavia.xperia.particle.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.lansavia.xperia.particle.render.Animated;
import com.lansavia.xperia.particle.render.DrawCall;
import com.lansavia.xperia.particle.render.PaletteCurves;
import com.lansavia.xperia.particle.render.camera.Camera;
import com.lansavia.xperia.particle.render.drawable.Drawable2;
import com.lansavia.xperia.particle.render.math.Color;
import com.lansavia.xperia.particle.render.math.Vector3;
import com.lansavia.xperia.particle.util.MathUtils;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

public class ParticleEmitter extends Drawable2 implements Animated {

	/**
	 * Together with activeParticles this holds every particle, each in one list: all start here,
	 * move to activeParticles when emitted and come back when recycled.
	 */
	private final ArrayList<Particle> freeParticles = new ArrayList<Particle>();
	private final ArrayList<Particle> activeParticles = new ArrayList<Particle>();
	private final Vector3 position = new Vector3();
	private final Vector3 lastPosition = new Vector3();
	private final Vector3 spawnPoint = new Vector3();

	/**
	 * -1 marks that there is no earlier pointer position, which moveTo treats as zero speed.
	 */
	private float lastX = -1;
	private float lastY = -1;
	/**
	 * Scales the spawn offset in Particle.reset; moveTo keeps it between 0.5 and 1.
	 */
	private float speedFactor = 0f;
	private boolean emitting;
	private boolean rising;
	
	private Vector3 tempPosition = new Vector3();
	private final Color color;
	
	private final Camera camera;

	public ParticleEmitter(Camera camera, boolean halfFloats, PaletteCurves colors) {
		this.camera = camera;
		for (int i = 0; i < 1500; i ++) {
			freeParticles.add(new Particle(i));
		}     
		// With halfFloats, values go into a ShortBuffer as half floats and the stride is 30
		// bytes instead of 60.
		this.halfFloats = halfFloats;
		this.color = colors.getCurve3();
	}


	/**
	 * A random sign times a random factor times the horizontal span at depth 4, so spawn points
	 * spread to both sides of center.
	 */
	private float randomX() {
		return (MathUtils.nextRandom() < 0.5 ? -1 : 1) * MathUtils.nextRandom() * camera.horizontalSpan(4.f);
	}

	private float randomY() {		
		return (MathUtils.nextRandom() < 0.5 ? -1 : 1) * MathUtils.nextRandom() * camera.verticalSpan(4.f);
	}

	public void moveTo(float nX, float nY) {	
		// Pointer coordinates are mapped into world space at depth 4, the same plane the random
		// spawns use.
		position.set(camera.toWorldX(nX, 4f), camera.toWorldY(nY, 4f), -4.f);		
		if (lastX == - 1) {
			speedFactor = 0.f;
		} else {
			float deltaX = lastX - nX;
			float deltaY = lastY - nY;			
			// The squared distance moved since the last call, capped at 500 squared, maps to 1 -
			// d²/250000, so faster moves give smaller factors: a 300-unit move gives 90000/250000
			// = 0.36, then 0.64, then 0.82 after the next line.
			speedFactor = Math.min(deltaX*deltaX + deltaY*deltaY, 500*500);
			speedFactor = 1.f - (speedFactor / (500.f*500.f));
		} 

		// Maps [0, 1] onto [0.5, 1], so the first call ends at 0.5.
		speedFactor = 0.5f*speedFactor + 0.5f;
		lastX = nX;
		lastY = nY;
	}

	public void onSizeChanged(int width, int height) {}

	@Override
	public void update(long tick) {     	
		DrawCall mesh = getDrawCall();
		// Nothing is spawned or advanced until the buffer exists.
		if (mesh.buffer != null) {		

			// pooled emissions
			if (emitting) {
				// 25 trail particles at fractions i/24, running from lastPosition (0) to position
				// (1). Only the even ones get the palette color; the odd ones stay white from
				// reset. Once the pool is empty, the remaining emissions for this tick are
				// skipped.
				for (int i = 0; i < 25; i ++) {
					if (freeParticles.size() > 0) {
						Particle p = freeParticles.remove(0);
						tempPosition.copyFrom(lastPosition);            		
						tempPosition.lerpToward(position, i / 24.f);          		
						p.reset(tempPosition, 1.f);

						if (i % 2 == 0) {
							p.setColor(color.red, color.green, color.blue);
						}
						activeParticles.add(p);
					}        		
				}     

				// The next tick's trail starts where this one ended.
				lastPosition.copyFrom(position);

				// 10 more particles are scattered at random across the view at depth 4.
				for (int i = 0; i < 10; i ++) {
					spawnPoint.set(randomX(), randomY(), -4.f);
					if (freeParticles.size() > 0) {
						Particle p = freeParticles.remove(0);            		
						p.reset(spawnPoint, 1.f);
						p.setColor(color.red, color.green, color.blue);
						activeParticles.add(p);
					}
				}
			}

			// Goes backward so that remove(i) does not shift particles not yet visited.
			for (int i = activeParticles.size() - 1; i >= 0; i --) {
				Particle p = activeParticles.get(i);
				p.update(tick, mesh);
				if (p.recycleIfDead(mesh)) {
					activeParticles.remove(i);
					freeParticles.add(p);
				}
			}         
		}		

		super.update(tick);            
	}

	public void setEmitting(boolean emitting) {
		this.emitting = emitting;
		if (!this.emitting) {
			// Because of this reset, the first trail after emitting resumes starts from the world
			// origin.
			lastPosition.set(0f, 0f, 0f);
		}
	}


	@Override
	public double getInterval() {
		return 33;	    	
	}

	public void setRising(boolean rising) {
		this.rising = rising;
	}

	@Override
	protected float[] buildVertices() {
		// One 15-float record per pool index, with particle i's record starting at i * 15; records
		// of particles not in freeParticles stay zero.
		float vertices[] = new float[1500 * 15];
		for (int i = 0, size = freeParticles.size(); i < size; i ++) {
			Particle particle = freeParticles.get(i);
			vertices[particle.index * 15 + 0] = particle.origin.x;
			vertices[particle.index * 15 + 1] = particle.origin.y;
			vertices[particle.index * 15 + 2] = particle.origin.z;
			vertices[particle.index * 15 + 3] = particle.acceleration.x;
			vertices[particle.index * 15 + 4] = particle.acceleration.y;
			vertices[particle.index * 15 + 5] = particle.acceleration.z;
			vertices[particle.index * 15 + 6] = particle.velocity.x;
			vertices[particle.index * 15 + 7] = particle.velocity.y;
			vertices[particle.index * 15 + 8] = particle.velocity.z;
			// Life span, age and time start at zero.
			vertices[particle.index * 15 + 9] = 0;
			vertices[particle.index * 15 + 10] = 0;
			vertices[particle.index * 15 + 11] = 0;  			
			vertices[particle.index * 15 + 12] = particle.color.x;
			vertices[particle.index * 15 + 13] = particle.color.y;
			vertices[particle.index * 15 + 14] = particle.color.z;
		}

		DrawCall mesh = getDrawCall();
		mesh.originOffset = 0; mesh.originSize = 3;
		mesh.accelerationOffset = 3; mesh.accelerationSize = 3;
		mesh.velocityOffset = 6; mesh.velocitySize = 3;
		mesh.lifeSpanOffset = 9; mesh.lifeSpanSize = 1;
		mesh.ageOffset = 10; mesh.ageSize = 1;
		mesh.timeOffset = 11; mesh.timeSize = 1;		
		mesh.colorOffset = 12; mesh.colorSize = 3;

		// Stride in bytes for 15 components, either 2-byte half floats or 4-byte floats.
		mesh.stride = halfFloats ? 15 * 2 : 15 * 4;
		mesh.drawMode = GLES20.GL_POINTS;
		mesh.firstVertex = 0;
		mesh.vertexCount = vertices.length / 15;
		Matrix.setIdentityM(mesh.modelMatrix, 0);
		return vertices;		
	}

	/**
	 * One pooled particle. Its CPU-side values are written into its buffer slot on the first
	 * update after reset; after that only acceleration.z and time are written. Alpha is computed
	 * on the CPU and decides recycling.
	 */
	class Particle {
		private Vector3 origin = new Vector3();
		private Vector3 velocity = new Vector3();
		private Vector3 acceleration = new Vector3();
		private Vector3 color = new Vector3(1.f, 1.f, 1.f);

		private float lifeSpan = 0;
		private float age = 0;
		private float time = 0;
		private float alpha = 0;

		private boolean initialized = false;
		private final int index;

		public Particle(int index) {
			this.index = index;
		}

		private float randomBetween(float min, float max) {
			return min + (max - min) * MathUtils.nextRandom();
		}

		public void setColor(float r, float g, float b) {
			color.set(r, g, b);
		}

		public void reset(Vector3 spawn, float intensity) {
			origin.copyFrom(spawn);
			// Acceleration follows the spawn position's x and y, taken before the offset added
			// below.
			acceleration.set(1.f * origin.x, 1.f * origin.y, 0);
			double direction = 2 * Math.PI * MathUtils.nextRandom();
			double speed = intensity * MathUtils.nextRandom();

			float x = (float)(speed * Math.cos(direction));
			float y = (float)(speed * Math.sin(direction));	
			
			// The spawn point is pushed along the random direction by twice speedFactor, so slow
			// pointer moves spread particles wider.
			origin.x += 2.f*speedFactor*x; origin.y += 2.f*speedFactor*y;
			// Depth velocity always falls in [5, 15].
			velocity.set(x, y, MathUtils.clamp(15f*MathUtils.nextRandom(), 5, 15));
			lifeSpan = randomBetween(0.5f, 1.f);
			age = randomBetween(0.01f, 0.1f);
			color.set(1, 1, 1);
			// Makes the next update write the whole slot.
			initialized = false;
		}

		public void update(float tickTime, DrawCall mesh) {
			// For example, a tick of 33 gives a delta of 0.0231.
			float delta = 0.0007f * tickTime;
			time += delta;
			// While rising, time runs 2.5 times as fast and acceleration.z grows by 15 each
			// update; after the first write only acceleration.z and time reach the buffer, so
			// later origin.z changes stay CPU-side.
			if (rising) {
				origin.z += 0.1f;
				time += 1.5f * delta;
				acceleration.z += 15;
			}

			if (!initialized) { 
				putValue(mesh, (index % 1500) * 15 + 0, origin.x);
				putValue(mesh, (index % 1500) * 15 + 1, origin.y);
				putValue(mesh, (index % 1500) * 15 + 2, origin.z);
				putValue(mesh, (index % 1500) * 15 + 3, acceleration.x);
				putValue(mesh, (index % 1500) * 15 + 4, acceleration.y);
				putValue(mesh, (index % 1500) * 15 + 5, acceleration.z);
				putValue(mesh, (index % 1500) * 15 + 6, velocity.x);
				putValue(mesh, (index % 1500) * 15 + 7, velocity.y);
				putValue(mesh, (index % 1500) * 15 + 8, velocity.z);
				putValue(mesh, (index % 1500) * 15 + 9, lifeSpan);
				putValue(mesh, (index % 1500) * 15 + 10, age);         		
				putValue(mesh, (index % 1500) * 15 + 12, color.x);
				putValue(mesh, (index % 1500) * 15 + 13, color.y);
				putValue(mesh, (index % 1500) * 15 + 14, color.z);
				initialized = true;
			} else {
				putValue(mesh, (index % 1500) * 15 + 5, acceleration.z);
			}
			putValue(mesh, (index % 1500) * 15 + 11, time);
			// Alpha falls as time grows: lifeSpan 0.8 with age 0.05 reaches 0.01 near time 0.67,
			// about 29 ticks of 0.0231.
			alpha = MathUtils.clamp(lifeSpan - 10*time * (age + time * 0.1f), 0, 1);
		}

		/**
		 * Here index is a component offset into the buffer, not a particle index; with halfFloats
		 * the value is converted by MathUtils.toHalf and stored in a ShortBuffer.
		 */
		public void putValue(DrawCall mesh, int index, float value) {
			if (halfFloats) {
				((ShortBuffer)mesh.buffer).put(index, MathUtils.toHalf(value));
			} else {
				((FloatBuffer)mesh.buffer).put(index, value);
			}
		}

		/**
		 * Once the particle has faded out, zeroes its life span, age and time
		 * in the buffer. Returns whether it has faded out.
		 */
		public boolean recycleIfDead(DrawCall mesh) {						
			boolean dead = alpha < 0.01f;
			if (dead) {
				lifeSpan = 0f;
				
				// Uses the offsets set in buildVertices, 9, 10 and 11, for life span, age and
				// time.
				putValue(mesh, (index % 1500) * 15 + mesh.lifeSpanOffset, lifeSpan);
				
				age = 0f;
				putValue(mesh, (index % 1500) * 15 + mesh.ageOffset, age);
				
				time = 0f;
				putValue(mesh, (index % 1500) * 15 + mesh.timeOffset, time);
			}
			return dead;
		}
	}

	@Override
	public boolean isMoving() {
		// Reports motion while any particle is still active, even after emitting has stopped.
		return activeParticles.size() > 0;
	}
}
