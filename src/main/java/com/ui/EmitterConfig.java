/*
 * Holds particle settings with defaults and fills them from a plist by reflection. load parses the
 * XML and takes the first dict. read walks that dict's children in key and value pairs, matches
 * each key to a field declared on the target's class and recurses into nested dicts for object
 * fields. Any key that has no field, or a value the field cannot take, stops loading with a
 * GdxRuntimeException.
 */
package com.ui;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.XmlReader;

import java.lang.reflect.Field;

/**
 * How a ParticleSystem emits and its particles live. Places are in the node's coordinates (y
 * grows down), angles in degrees clockwise from the right, times in seconds; a variance v gives a
 * random share of -v up to v on its value.
 */
class EmitterConfig {
    /** The particles' image (a res name), unless the node's setImage gives one. */
    String texture;
    /** Particles alive at most. */
    int maxParticles = 50;
    /** Particles emitted a second; 0 for maxParticles / life. */
    float emissionRate;
    /** How long the node emits once active; -1 until setActive(false). */
    float duration = -1;
    /**
     * Seconds a particle lives, with its variance.
     */
    float life = 1, lifeVariance;
    /** The spread of the start place around the origin, each way. */
    final Vector2 velocity = new Vector2();
    /**
     * The variances default to zero, so colours are exact unless a file sets them.
     */
    final Color color = new Color(Color.WHITE), colorVariance = new Color(0, 0, 0, 0);
    final Color endColor = new Color(Color.WHITE), endColorVariance = new Color(0, 0, 0, 0);
    /** The image's scale; scaleEnd -1 keeps the start scale. */
    float scale = 1, scaleVariance, scaleEnd = -1, scaleEndVariance;
    /**
     * In degrees, like the other angles.
     */
    float rotation, rotationVariance, rotationEnd, rotationEndVariance;
    /** The direction particles set off in. */
    float direction, directionVariance;
    float speedScale = 1;
    /** Particles fly (set this) or circle the origin (set orbit instead). */
    Motion motion;
    /**
     * Left null unless the file gives an orbit dict, like motion.
     */
    Orbit orbit;

    static class Motion {
        float gravityX, gravityY;
        float speed, speedVariance;
        float radialAcceleration, radialAccelerationVariance;
        float tangentialAcceleration, tangentialAccelerationVariance;
        boolean rotateToDirection;
    }

    static class Orbit {
        /** The start radius; endRadius -1 keeps it. */
        float radius, radiusVariance, endRadius = -1, endRadiusVariance;
        /** Degrees a second. */
        float angularVelocity, angularVelocityVariance;
    }

    /**
     * Reads a .plist file: plist XML whose top dict gives fields above by name, each key followed
     * by its value: &lt;real&gt; or &lt;integer&gt; for a number, &lt;true/&gt; or &lt;false/&gt;,
     * &lt;string&gt; for the texture, and a &lt;dict&gt; of the inner fields for velocity (x, y),
     * the colours (r, g, b, a, 0..1), motion and orbit. Fields not given keep the values above.
     */
    static EmitterConfig load(FileHandle file) {
        EmitterConfig config = new EmitterConfig();
        read(new XmlReader().parse(file).getChildByName("dict"), config);
        return config;
    }

    private static void read(XmlReader.Element dict, Object target) {
        // Stepping by two with i + 1 below the count skips a trailing key that has no value.
        for (int i = 0; i + 1 < dict.getChildCount(); i += 2) {
            String key = dict.getChild(i).getText();
            XmlReader.Element value = dict.getChild(i + 1);
            try {
                // getDeclaredField sees only fields declared on the exact class, so keys must
                // match the field names exactly, including case.
                Field field = target.getClass().getDeclaredField(key);
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (value.getName().equals("dict")) {
                    // Final objects such as velocity and the colours are never null, so they are
                    // filled in place; motion and orbit are built once, with their no-argument
                    // constructor, on first use.
                    if (field.get(target) == null)
                        field.set(target, type.getDeclaredConstructor().newInstance());
                    read(value, field.get(target));
                } else if (type == boolean.class) {
                    // The value is taken from the element's name, not its text, so only a true
                    // element gives true.
                    field.setBoolean(target, value.getName().equals("true"));
                } else if (type == int.class) {
                    // A real value such as 2.5 for an int field throws NumberFormatException, an
                    // IllegalArgumentException, which is wrapped below.
                    field.setInt(target, Integer.parseInt(value.getText()));
                } else if (type == float.class) {
                    // Integer text also parses here; for example, 3 becomes 3.0.
                    field.setFloat(target, Float.parseFloat(value.getText()));
                } else {
                    // Only a String field can take text this way; text given for a Color or
                    // Vector2 field throws IllegalArgumentException.
                    field.set(target, value.getText());
                }
            } catch (ReflectiveOperationException | IllegalArgumentException e) {
                throw new GdxRuntimeException("Particle config key " + key + " cannot take " + value, e);
            }
        }
    }
}
