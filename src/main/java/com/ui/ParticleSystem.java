/*
 * Keeps the live particles packed at the front of a fixed array sized to the config's
 * maxParticles, with count marking where the live ones end. act first updates and compacts the
 * live particles, then emits new ones into the free tail. drawOverlay draws only the first count
 * particles. The array and all its particles are made once in the constructor and reused, so
 * emitting never allocates.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Affine2;

/**
 * A node that emits particles by the config of a .plist file (see EmitterConfig.load). While
 * active it emits at its origin, up to the config's maxParticles alive, for the config's duration;
 * each particle moves, turns, scales and changes colour until its life runs out. Once it has
 * stopped emitting and its last particle has died, the node removes itself. The particles show the
 * node's image (setImage, else the config's texture), centred on their places in the node's
 * coordinates, so the node's position, scale and alpha apply to them.
 */
public class ParticleSystem extends BaseGame {
    final EmitterConfig config;
    final Particle[] particles;
    int count;
    private boolean active;
    private float elapsed;
    private float emitCounter;
    private final Affine2 affine = new Affine2();
    private final Color tint = new Color();

    public ParticleSystem(String plistPath) {
        config = EmitterConfig.load(Gdx.files.internal(plistPath));
        particles = new Particle[config.maxParticles];
        for (int i = 0; i < particles.length; i++)
            particles[i] = new Particle();
        // Without a texture in the config, drawOverlay draws nothing until setImage is called.
        if (config.texture != null)
            setImage(config.texture);
        scheduleUpdate();
    }

    public void setActive(boolean active) {
        this.active = active;
        elapsed = 0;
    }

    @Override
    public void act(float delta) {
        // A dead particle takes the data of the last live one and count drops. i stays where it
        // is, so the moved particle, not yet updated this frame, is updated next, and each live
        // particle is updated once per frame.
        for (int i = 0; i < count; ) {
            Particle particle = particles[i];
            particle.update(delta, config);
            if (particle.life > 0)
                i++;
            else
                particle.copyFrom(particles[--count]);
        }
        if (active) {
            elapsed += delta;
            // Emission adds up fractions of a particle. With no emissionRate, maxParticles 100 and
            // life 2 give 50 particles a second; a 0.016 s frame then adds 0.8, so four particles
            // come out every five frames.
            emitCounter += delta * (config.emissionRate > 0 ? config.emissionRate : config.maxParticles / config.life);
            // Emission pauses at a full array and keeps the leftover counter, so particles come
            // out again as soon as some die.
            for (; emitCounter >= 1 && count < particles.length; emitCounter--)
                particles[count++].reset(config, 0, 0);
            // A duration of -1 keeps emitting until setActive(false).
            if (config.duration != -1 && elapsed >= config.duration)
                active = false;
        } else if (count == 0 && elapsed > 0) {
            remove();
        }
    }

    @Override
    public void drawOverlay(Canvas2 canvas) {
        if (image == null || count == 0)
            return;
        float width = image.getRegionWidth();
        float height = image.getRegionHeight();
        float alpha = worldAlpha();
        Affine2 world = worldTransform();
        canvas.begin(this);
        for (int i = 0; i < count; i++) {
            Particle particle = particles[i];
            tint.set(particle.color);
            // The node's alpha multiplies the particle's own: a particle at 0.5 under a node at
            // 0.4 draws at 0.2.
            tint.a *= alpha;
            canvas.batch.setColor(tint);
            // y grows down, so the image is turned over, as Canvas2.drawImage does.
            affine.set(world).translate(particle.x, particle.y).rotate(particle.rotation)
                    .scale(particle.scale, -particle.scale).translate(-width / 2, -height / 2);
            canvas.batch.draw(image, width, height, affine);
        }
    }
}
