/*
 * Static helpers for a UI layer built on libGDX. Most methods turn a BaseGame node's layout into
 * edges or positions, scaling width and height by scaleX and scaleY and treating the pivot as 0
 * unless layout.hasPivot is set. Others transform vertex arrays and project points to the screen
 * through the shared scratchVector, so each projectToScreen result must be read before the next
 * call. The rest cover gated debug logging, time and DecimalFormat formatting through a lazily
 * built pattern cache, reflective instantiation, and weighted random picks.
 */
package com.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Constructor;
import com.badlogic.gdx.utils.reflect.ReflectionException;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;

public class UiUtils {
   /**
    * Checked at the start of logDebug; when false, no message is built or logged.
    */
   public static boolean loggingEnabled = true;
   /**
    * Created on first use by formatNumber or formatFloat and shared by both, holding one
    * DecimalFormat per pattern string.
    */
   public static ObjectMap<String, DecimalFormat> formatCache;
   private static Date startTime = new Date();
   /**
    * Returned by projectToScreen and overwritten on every call, so callers read or copy it before
    * projecting again.
    */
   public static Vector2 scratchVector = new Vector2();

   /**
    * Maps a center x to the node's x position, since the center sits (0.5 - pivot) of the scaled
    * width past layout.x. With width 100, scale 1 and no pivot, a center of 300 gives 250.
    */
   public static float pivotedX(BaseGame node, float x) {
      return x - (0.5f - (node.layout.hasPivot ? node.layout.pivotX : 0.f)) * node.layout.width * node.layout.scaleX;
   }

   /**
    * Same mapping as pivotedX on the vertical axis, using height, scaleY and pivotY.
    */
   public static float pivotedY(BaseGame node, float y) {
      return y - (0.5f - (node.layout.hasPivot ? node.layout.pivotY : 0.f)) * node.layout.height * node.layout.scaleY;
   }

   /**
    * layout.x marks the pivot point, so the left edge lies pivot times the scaled width before it.
    * Width 100, scale 2, pivot 0.5 and x 300 give 200.
    */
   public static float leftEdge(BaseGame node) {
      float pivot = node.layout.hasPivot ? node.layout.pivotX : 0.f;
      return node.layout.x - pivot * node.layout.width * node.layout.scaleX;
   }

   /**
    * The remaining (1 - pivot) share of the scaled width lies past layout.x, so the numbers from
    * leftEdge give 400.
    */
   public static float rightEdge(BaseGame node) {
      float pivot = node.layout.hasPivot ? node.layout.pivotX : 0.f;
      return node.layout.x + (1.0f - pivot) * node.layout.width * node.layout.scaleX;
   }

   /**
    * Inverse of rightEdgeAt: turns a wanted right edge into the x position that puts the edge
    * there.
    */
   public static float originFromRightX(BaseGame node, float x) {
      return x - (1.0f - (node.layout.hasPivot ? node.layout.pivotX : 0.f)) * node.layout.width * node.layout.scaleX;
   }

   /**
    * Gives the right edge the node would have at the given x, without moving it.
    */
   public static float rightEdgeAt(BaseGame node, float x) {
      return x + (1.0f - (node.layout.hasPivot ? node.layout.pivotX : 0.f)) * node.layout.width * node.layout.scaleX;
   }

   /**
    * Vertical counterpart of rightEdge; with no pivot it is y plus the scaled height.
    */
   public static float topEdge(BaseGame node) {
      float pivot = node.layout.hasPivot ? node.layout.pivotY : 0.f;
      return node.layout.y + (1.0f - pivot) * node.layout.height * node.layout.scaleY;
   }

   /**
    * Inverse of topEdge. topEdgeAt adds the same share instead.
    */
   public static float originFromTopY(BaseGame node, float y) {
      return y - (1.0f - (node.layout.hasPivot ? node.layout.pivotY : 0.f)) * node.layout.height * node.layout.scaleY;
   }

   public static float topEdgeAt(BaseGame node, float y) {
      return y + (1.0f - (node.layout.hasPivot ? node.layout.pivotY : 0.f)) * node.layout.height * node.layout.scaleY;
   }

   /**
    * With no pivot, layout.y is itself the bottom edge.
    */
   public static float bottomEdge(BaseGame node) {
      float pivot = node.layout.hasPivot ? node.layout.pivotY : 0.f;
      return node.layout.y - pivot * node.layout.height * node.layout.scaleY;
   }

   /**
    * Moves the node so its center lands on (x, y), doing pivotedX and pivotedY on both axes at
    * once.
    */
   public static void setPivotPosition(BaseGame node, float x, float y) {
      float pivotX = node.layout.hasPivot ? node.layout.pivotX : 0.f;
      float pivotY = node.layout.hasPivot ? node.layout.pivotY : 0.f;
      node.setPosition(x - (0.5f - pivotX) * node.layout.width * node.layout.scaleX, y - (0.5f - pivotY) * node.layout.height * node.layout.scaleY);
   }

   /**
    * Subtracting (0 - pivot) adds pivot times the scaled size, so (x, y) becomes the bottom-left
    * corner. With no pivot, the point is used as given.
    */
   public static void setOriginPosition(BaseGame node, float x, float y) {
      float pivotX = node.layout.hasPivot ? node.layout.pivotX : 0.f;
      float pivotY = node.layout.hasPivot ? node.layout.pivotY : 0.f;
      node.setPosition(x - (0.f - pivotX) * node.layout.width * node.layout.scaleX, y - (0.f - pivotY) * node.layout.height * node.layout.scaleY);
   }

   /**
    * Moves only horizontally, keeping layout.y, so that the left edge lands on x.
    */
   public static void setLeftX(BaseGame node, float x) {
      node.setPosition(x - (0.f - (node.layout.hasPivot ? node.layout.pivotX : 0.f)) * node.layout.width * node.layout.scaleX, node.layout.y);
   }

   /**
    * Moves only horizontally so that the right edge lands on x, the same value originFromRightX
    * computes.
    */
   public static void setRightX(BaseGame node, float x) {
      node.setPosition(x - (1.0f - (node.layout.hasPivot ? node.layout.pivotX : 0.f)) * node.layout.width * node.layout.scaleX, node.layout.y);
   }

   public static void logDebug(String tag, Object... values) {
      if (!loggingEnabled)
         return;
      // Values are joined with a comma and a space, and nulls are written as null. With no values,
      // an empty message is still logged under the tag.
      String message = "";

      for (int i = 0; i < values.length; ++i) {
         if (i > 0) {
            message += ", ";
         }

         if (values[i] != null)
            message += values[i].toString();
         else
            message += "null";
      }

      Gdx.app.log(tag, message);
   }

   // Applies the matrix's 2D affine part to the positions of four vertices stored with a stride of 5 floats.
   public static void transformQuad(float[] vertices, int offset, Matrix4 matrix) {
      // Only the 2D scale, rotation and translation entries are read, so z and the perspective row
      // have no effect. The offset must leave at least 17 floats in the array.
      float[] val = matrix.val;
      float m00 = val[Matrix4.M00];
      float m10 = val[Matrix4.M10];
      float m01 = val[Matrix4.M01];
      float m11 = val[Matrix4.M11];
      float m03 = val[Matrix4.M03];
      float m13 = val[Matrix4.M13];
      // Each x and y is copied to locals before writing, so the new y comes from the original x
      // rather than the transformed one.
      float x = vertices[offset + 0];
      float y = vertices[offset + 1];
      vertices[offset + 0] = x * m00 + y * m01 + m03;
      vertices[offset + 1] = x * m10 + y * m11 + m13;
      x = vertices[offset + 5];
      y = vertices[offset + 6];
      vertices[offset + 5] = x * m00 + y * m01 + m03;
      vertices[offset + 6] = x * m10 + y * m11 + m13;
      x = vertices[offset + 10];
      y = vertices[offset + 11];
      vertices[offset + 10] = x * m00 + y * m01 + m03;
      vertices[offset + 11] = x * m10 + y * m11 + m13;
      x = vertices[offset + 15];
      y = vertices[offset + 16];
      vertices[offset + 15] = x * m00 + y * m01 + m03;
      vertices[offset + 16] = x * m10 + y * m11 + m13;
   }

   // Same as transformQuad, for two vertices.
   public static void transformPair(float[] vertices, int offset, Matrix4 matrix) {
      // Reads the same six entries and touches offsets 0, 1, 5 and 6, so the offset must leave at
      // least 7 floats.
      float[] val = matrix.val;
      float m00 = val[Matrix4.M00];
      float m10 = val[Matrix4.M10];
      float m01 = val[Matrix4.M01];
      float m11 = val[Matrix4.M11];
      float m03 = val[Matrix4.M03];
      float m13 = val[Matrix4.M13];
      float x = vertices[offset + 0];
      float y = vertices[offset + 1];
      vertices[offset + 0] = x * m00 + y * m01 + m03;
      vertices[offset + 1] = x * m10 + y * m11 + m13;
      x = vertices[offset + 5];
      y = vertices[offset + 6];
      vertices[offset + 5] = x * m00 + y * m01 + m03;
      vertices[offset + 6] = x * m10 + y * m11 + m13;
   }

   // Projects a point and maps it from normalized device coordinates into the given screen area; returns a shared vector.
   public static Vector2 projectToScreen(float x, float y, Matrix4 matrix, float screenX, float screenY, float screenWidth, float screenHeight) {
      float[] val = matrix.val;
      // The w row is evaluated with z taken as 0, and dividing by it is the perspective divide. A
      // w of 0 gives infinite coordinates.
      float w = x * val[Matrix4.M30] + y * val[Matrix4.M31] + val[Matrix4.M33];
      w = 1.0F / w;
      scratchVector.x = (x * val[Matrix4.M00] + y * val[Matrix4.M01] + val[Matrix4.M03]) * w;
      scratchVector.y = (x * val[Matrix4.M10] + y * val[Matrix4.M11] + val[Matrix4.M13]) * w;
      // Maps the range -1 to 1 onto screenX to screenX + screenWidth; for an 800-wide area
      // starting at 0, an x of 0 lands at 400.
      scratchVector.x = screenWidth * (scratchVector.x + 1.0F) / 2.0F + screenX;
      scratchVector.y = screenHeight * (scratchVector.y + 1.0F) / 2.0F + screenY;
      return scratchVector;
   }

   public static void projectRect(float x, float y, float width, float height, Matrix4 matrix, Rectangle result) {
      // Uses the full back-buffer size as the screen area. The first corner is copied into result
      // before the second call overwrites the shared vector.
      Vector2 corner = projectToScreen(x, y, matrix, 0.0F, 0.0F, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
      result.x = corner.x;
      result.y = corner.y;
      corner = projectToScreen(x + width, y + height, matrix, 0.0F, 0.0F, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
      // Width and height are differences of the projected corners, so they turn negative if the
      // matrix flips an axis.
      result.width = corner.x - result.x;
      result.height = corner.y - result.y;
   }

   // The input y is flipped so it matches the viewport's bottom-left origin.
   public static boolean isInViewport(Viewport viewport, int x, int y) {
      // Left and bottom bounds are inclusive; right and top bounds are exclusive.
      int left = viewport.getScreenX();
      int right = left + viewport.getScreenWidth();
      int bottom = viewport.getScreenY();
      int top = bottom + viewport.getScreenHeight();
      // On a 600-pixel-high screen, a y of 0 becomes 599, the top row in bottom-up terms.
      int flippedY = Gdx.graphics.getHeight() - 1 - y;
      return x >= left && x < right && flippedY >= bottom && flippedY < top;
   }

   // Formats seconds as hh:mm:ss, with hours wrapping at one day.
   public static String formatTime(int seconds) {
      // Only the hours wrap at 86400, while minutes and seconds come from the full input. For
      // 3725: hours 1, then 3725 % 3600 = 125 gives 2 minutes, and 3725 % 60 gives 5 seconds, so
      // the result is "01:02:05"; 90000 gives "01:00:00".
      int remainder = seconds % 86400;
      int hours = remainder / 3600;
      remainder = seconds % 3600;
      int minutes = remainder / 60;
      int secs = seconds % 60;
      String result;
      // Each part is padded to two digits. A negative part, which comes from negative input, falls
      // through to "00".
      if (hours >= 10) {
         result = "" + hours;
      } else if (hours > 0) {
         result = "0" + hours;
      } else {
         result = "00";
      }

      if (minutes >= 10) {
         result += ":" + minutes;
      } else if (minutes > 0) {
         result += ":0" + minutes;
      } else {
         result += ":00";
      }

      if (secs >= 10) {
         result += ":" + secs;
      } else if (secs > 0) {
         result += ":0" + secs;
      } else {
         result += ":00";
      }

      return result;
   }

   /**
    * Reuses one DecimalFormat per pattern from formatCache, so each pattern is parsed only on its
    * first use.
    */
   public static String formatNumber(String pattern, double value) {
      if (formatCache == null) {
         formatCache = new ObjectMap();
      }

      DecimalFormat format = formatCache.get(pattern);
      if (format == null) {
         format = new DecimalFormat(pattern);
         formatCache.put(pattern, format);
      }

      return format.format(value);
   }

   /**
    * Shares the cache with formatNumber. The float is widened to double when formatted, so a
    * pattern with many decimals shows float rounding, such as 0.1f appearing as 0.100000001.
    */
   public static String formatFloat(String pattern, float value) {
      if (formatCache == null) {
         formatCache = new ObjectMap();
      }

      DecimalFormat format = formatCache.get(pattern);
      if (format == null) {
         format = new DecimalFormat(pattern);
         formatCache.put(pattern, format);
      }

      return format.format(value);
   }

   // Packs the first three values into the upper three bytes of an int.
   public static int packShorts(short[] values) {
      // Needs at least three values, each from 0 to 255. The shorts are sign-extended, so larger
      // or negative values spill their bits into the bytes above. {1, 2, 3} gives 0x01020300, and
      // the low byte stays 0.
      int high = values[0];
      int middle = values[1];
      int low = values[2];
      high <<= 24;
      middle <<= 16;
      low <<= 8;
      return high | middle | low;
   }

   /**
    * Tries the public no-arg path first, then the declared no-arg constructor forced accessible.
    * Each failure ends in a SerializationException unless an enum constant can be returned
    * instead.
    */
   public static Object instantiate(Class type) {
      try {
         return ClassReflection.newInstance(type);
      } catch (Exception e) {
         Exception cause = e;

         try {
            Constructor constructor = ClassReflection.getDeclaredConstructor(type);
            constructor.setAccessible(true);
            return constructor.newInstance();
         } catch (SecurityException ignored) {
         } catch (ReflectionException reflectionException) {
            // A constant with its own body has a class with no constants of its own, so the
            // superclass supplies them; the first constant is returned.
            if (ClassReflection.isAssignableFrom(Enum.class, type)) {
               if (type.getEnumConstants() == null) {
                  type = type.getSuperclass();
               }

               return type.getEnumConstants()[0];
            } else if (type.isArray()) {
               throw new SerializationException("Encountered JSON object when expected array of type: " + type.getName(), cause);
            } else if (ClassReflection.isMemberClass(type) && !ClassReflection.isStaticClass(type)) {
               throw new SerializationException("Class cannot be created (non-static member class): " + type.getName(), cause);
            } else {
               throw new SerializationException("Class cannot be created (missing no-arg constructor): " + type.getName(), cause);
            }
         } catch (Exception other) {
            // Any other failure replaces the cause, so the final exception reports it instead of
            // the first attempt's error.
            cause = other;
         }

         // Reached after a SecurityException, with the first error as the cause, or after any
         // other exception from the second attempt.
         throw new SerializationException("Error constructing instance of class: " + type.getName(), cause);
      }
   }

   /**
    * Sums the weights, draws a target from 1 to the total inclusive, and returns the first item
    * whose running sum reaches it. Weights 2 and 3 give a total of 5: targets 1 and 2 pick the
    * first item, and 3 to 5 pick the second. getWeight is called twice per item, so it must return
    * the same value both times. A zero-weight item is never picked.
    */
   public static <T> T weightedPick(Array<T> items, Weighter<T> weighter) {
      T picked = null;
      int total = 0;

      for (T item : items) {
         total += weighter.getWeight(item);
      }

      int target = MathUtils.random(1, total);
      total = 0;

      Iterator iterator = items.iterator();

      while (iterator.hasNext()) {
         T item = (T)iterator.next();
         total += weighter.getWeight(item);
         if (total >= target) {
            picked = item;
            break;
         }
      }

      return picked;
   }

   /**
    * Builds running sums, draws from 1 to the total, and returns the first index whose sum reaches
    * the draw. Weights {2, 0, 3} give sums {2, 2, 5}: draws 1 and 2 return 0, draws 3 to 5 return
    * 2, and index 1 is never chosen.
    */
   public static int weightedIndex(int[] weights) {
      int[] cumulative = new int[weights.length];
      int total = 0;

      for (int i = 0; i < weights.length; ++i) {
         total += weights[i];
         cumulative[i] = total;
      }

      if (total > 0) {
         total = MathUtils.random(1, total);

         for (int i = 0; i < cumulative.length; ++i) {
            if (total <= cumulative[i]) {
               return i;
            }
         }
      }

      // Returned for an empty array or a total of 0 or less, where no draw is made.
      return -1;
   }

   /**
    * Builds a pipe-separated key; joinKey("a", 1, 2) gives "a|1|2".
    */
   public static String joinKey(String name, int first, int second) {
      return name + "|" + first + "|" + second;
   }

   /**
    * Supplies the integer weight that weightedPick sums for each item.
    */
   public interface Weighter<T> {
      int getWeight(T item);
   }
}
