/*
 * Gives each emitter particle a lifetime: reset draws its start values from an EmitterConfig and
 * turns every start/end pair into a per-second rate by dividing by the drawn life, and update
 * advances those rates each frame until life runs out. copyFrom copies every value into an
 * existing particle, reusing its Color, Margins and OrbitState objects and allocating them only
 * when missing.
 */
package com.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;

/**
 * Per-particle state for an emitter. reset fills motion when config.motion is set and orbit
 * otherwise, and drops the other; update steps whichever of the two is non-null.
 */
class Particle {
    public Color color = new Color();
    /**
     * After reset this holds a per-second colour change, not an end colour.
     */
    public Color colorDelta = new Color();
    public float x;
    public float y;
    public float speed;
    public float acceleration;
    public float scale;
    public float scaleDelta;
    public float rotation;
    public float rotationDelta;
    public float life;
    public Margins motion;
    public OrbitState orbit;

    Particle copyFrom(Particle other) {
        this.x = other.x;
        this.y = other.y;
        this.speed = other.speed;
        this.acceleration = other.acceleration;
        this.scale = other.scale;
        this.scaleDelta = other.scaleDelta;
        this.rotation = other.rotation;
        this.rotationDelta = other.rotationDelta;
        this.life = other.life;
        this.color.r = other.color.r;
        this.color.g = other.color.g;
        this.color.b = other.color.b;
        this.color.a = other.color.a;
        this.colorDelta.r = other.colorDelta.r;
        this.colorDelta.g = other.colorDelta.g;
        this.colorDelta.b = other.colorDelta.b;
        this.colorDelta.a = other.colorDelta.a;
        if(other.motion != null) {
            if(this.motion == null) {
                this.motion = new Margins();
            }

            this.motion.velocityX = other.motion.velocityX;
            this.motion.velocityY = other.motion.velocityY;
            this.motion.radialAcceleration = other.motion.radialAcceleration;
            this.motion.tangentialAcceleration = other.motion.tangentialAcceleration;
        }
        if(other.orbit != null) {
            if(this.orbit == null) {
                this.orbit = new OrbitState();
            }

            this.orbit.angle = other.orbit.angle;
            this.orbit.angularVelocity = other.orbit.angularVelocity;
            this.orbit.radius = other.orbit.radius;
            this.orbit.radiusVelocity = other.orbit.radiusVelocity;
        }

        return this;
    }

    /**
     * Expects a config with a motion section whenever this particle has motion, since that branch
     * reads config.motion for gravity. Once life reaches zero the particle stops changing and life
     * stays at exactly 0.
     */
    public void update(float deltaTime, EmitterConfig config) {
        this.life -= deltaTime;
        if(this.life > 0.0F) {
            if(this.motion != null) {
                // For a particle at (3, 4) this gives len 25, inverse 0.2, radial unit (0.6, 0.8)
                // and tangent (-0.8, 0.6), the radial vector turned a quarter turn
                // counterclockwise. At the origin both stay zero, so only gravity acts.
                float len = x * x + y * y;
                float normalAccelerationX = 0.0f, normalAccelerationY = 0.0f;
                float tangentialAccelerationX = 0.0f, tangentialAccelerationY = 0.0f;
                if (len > 0) {
                    len = (float) (1.0/Math.sqrt(len));
                    normalAccelerationX = x * len;
                    normalAccelerationY = y * len;
                    tangentialAccelerationX = -normalAccelerationY;
                    tangentialAccelerationY = normalAccelerationX;
                }
                normalAccelerationX *= this.motion.radialAcceleration;
                normalAccelerationY *= this.motion.radialAcceleration;
                tangentialAccelerationX *= this.motion.tangentialAcceleration;
                tangentialAccelerationY *= this.motion.tangentialAcceleration;
                // Radial, tangential and global gravity are summed, then integrated into velocity
                // (velocityX, velocityY) and from there into position.
                tangentialAccelerationX += normalAccelerationX + config.motion.gravityX;
                tangentialAccelerationY += normalAccelerationY + config.motion.gravityY;
                this.motion.velocityX += tangentialAccelerationX * deltaTime;
                this.motion.velocityY += tangentialAccelerationY * deltaTime;
                // speedScale scales only the position step; velocity itself integrates unscaled.
                this.x += this.motion.velocityX * deltaTime * config.speedScale;
                this.y += this.motion.velocityY * deltaTime * config.speedScale;
            }

            if(this.orbit != null) {
                // Radius and angle advance linearly; with the negated cos and sin below, angle 0
                // places the particle at (-radius, 0).
                this.orbit.radius += this.orbit.radiusVelocity * deltaTime;
                this.orbit.angle += this.orbit.angularVelocity * deltaTime;
                // The orbit position replaces x and y outright, so it overrides any motion step
                // above. Both are scaled by speedScale.
                this.x = (float)(-Math.cos(this.orbit.angle) * this.orbit.radius * config.speedScale);
                this.y = (float)(-Math.sin(this.orbit.angle) * this.orbit.radius * config.speedScale);
            }

            // libgdx Color.add clamps each channel to 0..1 after adding, so a colour cannot run
            // past its range even if the rate would carry it there.
            color.add(colorDelta.r * deltaTime, colorDelta.g * deltaTime, colorDelta.b * deltaTime, colorDelta.a * deltaTime);
            // Floored at 0 so a shrinking particle stops at zero instead of flipping sign.
            this.scale = Math.max(0.0F, this.scale + this.scaleDelta * deltaTime);
            this.rotation += this.rotationDelta * deltaTime;
        } else {
            this.life = 0.0F;
        }

    }

    /**
     * Returns a uniform value in [-variance, variance), e.g. 0.5 gives anything from -0.5 up to
     * just under 0.5. A zero variance returns 0 without drawing a random number.
     */
    public static float randomVariance(float variance) {
        return variance == 0.0F?0.0F:variance * (-1.0F + MathUtils.random.nextFloat() * 2.0F);
    }

    public void reset(EmitterConfig config, float speed, float acceleration) {
        // A variance larger than config.life can make life negative; it is clamped to 0 and
        // invLife set to 0, which zeroes every rate derived below, so the particle keeps its start
        // values.
        life = config.life + randomVariance(config.lifeVariance);
        float tmp, invLife;
        if(life < 0.0F) {
            life = 0.0f;
            invLife = 0.0F;
        } else {
            invLife = 1.0F / life;
        }

        // config.velocity serves here as a spawn spread: the start position is a random offset
        // within plus or minus velocity.x and velocity.y.
        this.x = randomVariance(config.velocity.x);
        this.y = randomVariance(config.velocity.y);

        Color color = config.color, variance = config.colorVariance;
        this.color.set(color.r + randomVariance(variance.r), color.g + randomVariance(variance.g),color.b + randomVariance(variance.b), color.a + randomVariance(variance.a));

        Color endColor = config.endColor, endVariance = config.endColorVariance;
        this.colorDelta.set(endColor.r + randomVariance(endVariance.r), endColor.g + randomVariance(endVariance.g), endColor.b + randomVariance(endVariance.b), endColor.a + randomVariance(endVariance.a));


        // Each rate is (end - start) / life; with life 2, a red channel going from 0.2 to 1.0
        // changes by 0.4 per second.
        this.colorDelta.r = (this.colorDelta.r - this.color.r) * invLife;
        this.colorDelta.g = (this.colorDelta.g - this.color.g) * invLife;
        this.colorDelta.b = (this.colorDelta.b - this.color.b) * invLife;
        this.colorDelta.a = (this.colorDelta.a - this.color.a) * invLife;
        this.scale = Math.max(0.0F, config.scale + randomVariance(config.scaleVariance));
        // An end scale of exactly -1 keeps the size constant. Otherwise the drawn end scale is
        // floored at 0 before the rate is taken.
        if(config.scaleEnd == -1.0F) {
            this.scaleDelta = 0.0F;
        } else {
            this.scaleDelta = Math.max(0.0F, config.scaleEnd + randomVariance(config.scaleEndVariance));
            this.scaleDelta = (this.scaleDelta - this.scale) * invLife;
        }

        // Start and end rotation are both floored at 0, so negative config rotations collapse to 0
        // before the rate is derived.
        this.rotation = Math.max(0.0F, config.rotation + randomVariance(config.rotationVariance));
        this.rotationDelta = Math.max(0.0F, config.rotationEnd + randomVariance(config.rotationEndVariance));
        this.rotationDelta = (this.rotationDelta - this.rotation) * invLife;

        // Stored as given; update does not read either value.
        this.speed = speed;
        this.acceleration = acceleration;
        // Direction is in degrees in the config and becomes radians for the trig below and for the
        // orbit's start angle.
        float angle = (float) Math.toRadians(config.direction + randomVariance(config.directionVariance));
        if(config.motion != null) {
            if(this.motion == null) {
                this.motion = new Margins();
            }
            this.orbit = null;

            tmp = (float) Math.cos(angle);
            // invLife is reused here for sin(angle), after its last use as 1/life in this
            // branch. The orbit branch below still reads it as 1/life.
            invLife = (float) Math.sin(angle);
            float speed_ = config.motion.speed + randomVariance(config.motion.speedVariance);
            // Launch velocity points along the drawn angle: direction 90 with speed 10 gives
            // roughly (0, 10).
            this.motion.velocityX = tmp * speed_;
            this.motion.velocityY = invLife * speed_;
            this.motion.radialAcceleration = config.motion.radialAcceleration + randomVariance(config.motion.radialAccelerationVariance);
            this.motion.tangentialAcceleration = config.motion.tangentialAcceleration + randomVariance(config.motion.tangentialAccelerationVariance);
            // This replaces the start rotation, but rotationDelta was derived from the earlier
            // value and still applies.
            if(config.motion.rotateToDirection) {
                this.rotation = (float)Math.toDegrees(angle);
            }
        } else {
            if(this.orbit == null) {
                this.orbit = new OrbitState();
            }
            this.motion = null;

            tmp = config.orbit.radius + randomVariance(config.orbit.radiusVariance);
            this.orbit.radius = tmp;
            // As with scale, an end radius of -1 keeps the radius fixed; otherwise radiusVelocity
            // carries it linearly to the drawn end radius over the life.
            if(config.orbit.endRadius == -1.0F) {
                this.orbit.radiusVelocity = 0.0F;
            } else {
                float endRadius = config.orbit.endRadius + randomVariance(config.orbit.endRadiusVariance);
                this.orbit.radiusVelocity = (endRadius - tmp) * invLife;
            }

            this.orbit.angle = angle;
            // The config gives angular velocity in degrees per second; it is stored in radians per
            // second.
            this.orbit.angularVelocity = (float)Math.toRadians(config.orbit.angularVelocity + randomVariance(config.orbit.angularVelocityVariance));
        }

    }
}
