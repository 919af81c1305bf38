/*
 * Draws a fading ribbon that follows the pointer. Each update ages the stored points, drops the
 * expired ones from the front and shifts the rest down, then appends the pointer position when it
 * is far enough from the last points and builds the new ribbon vertices with buildSegments,
 * passing the camera's combined matrix. draw writes an age-based alpha into every vertex color,
 * recomputes texture coordinates whenever the point count has changed, and submits count - 1 quads
 * to the canvas batch. The points, ages and vertices arrays are sized once from the duration and
 * shared by these methods.
 */
package com.ui;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;

public class TrailRibbon extends BaseGame {
    private int capacity;
    private int count;
    private float[] ages;
    private Vector2[] points;
    /**
     * Five floats per vertex: x, y, packed color, u, v. Point 0 owns vertices 0 and 1; each later
     * point i writes the closing pair of quad i-1 starting at float (i-1)*20+10, and the same two
     * positions again as the opening pair of the next quad at +20.
     */
    private final float[] vertices;
    private final CellStyle settings;
    private float width;
    private float invDuration;
    private float minDistSq;
    private int lastCount;

    private int srcBlend;
    private int dstBlend;
    private float timeScale;

    public TrailRibbon(String styleKey, float duration, float spacing, float width) {
        this.srcBlend = GL20.GL_SRC_ALPHA;
        this.dstBlend = GL20.GL_ONE_MINUS_SRC_ALPHA;
        this.timeScale = 1f;

        StyleRecord record = this.app.registry.lookup(styleKey);
        this.app = GameApp.instance;
        this.settings = record.style;
        // A spacing of -1 means one fifth of the width; the value is then squared so update can
        // compare squared distances: width 10 gives 2, stored as 4.
        this.minDistSq = spacing == -1f ? width / 5f : spacing;
        this.minDistSq *= this.minDistSq;
        this.width = width;
        // Ages start at 1 and lose timeScale * delta / duration per update, so with timeScale 1 a
        // point lives for duration seconds.
        this.invDuration = 1f / duration;
        // Room for 60 points per second of lifetime plus 2; duration 0.5 gives 32.
        this.capacity = ((int)(60f * duration)) + 2;
        this.count = 0;
        this.ages = new float[this.capacity];
        this.points = new Vector2[this.capacity];
        int i = 0;
        while(i < this.points.length) {
            this.points[i] = new Vector2();
            ++i;
        }

        // 20 floats per point, one quad each, so the highest float the last point writes,
        // (capacity-2)*20+29, stays inside the array.
        this.vertices = new float[4 * this.capacity * 5];
        this.updater = this.app.sceneUpdater;
        this.initBuffers();
    }

    void buildSegments(Vector2[] points, float width, float[] vertices, int offset, int count,
                       Matrix4 transform) {
        int end = offset + count;
        // A range ending at or before index 1 holds at most one point and has no segment to build.
        if(end <= 1) {
            return;
        }

        float half = width * 0.5f;

        for(int i = offset; i < end; i++) {
            Vector2 point = points[i];
            Vector2 normal;
            // Point 0 writes its own pair at floats 0–1 and 5–6 and transforms them at once; every
            // later point is written after the branches through the shared quad layout.
            if(i == 0) {
                // First point — use direction to next point
                normal = point.cpy().sub(points[i + 1]).nor().rotate90(1);

                normal.scl(half);
                vertices[0] = point.x - normal.x;
                vertices[1] = point.y - normal.y;
                vertices[5] = point.x + normal.x;
                vertices[6] = point.y + normal.y;

                UiUtils.transformPair(vertices, 0, transform);
            } else if(i == end - 1) {
                // Last point — use direction from previous point
                normal = points[i - 1].cpy().sub(point).nor().rotate90(1);
            } else {
                // Middle point — normal based on angle between neighbors
                Vector2 nextPoint = points[i + 1];
                Vector2 prevPoint = points[i - 1];

                Vector2 dirNext = nextPoint.cpy().sub(point).nor();
                Vector2 dirPrev = prevPoint.cpy().sub(point).nor();

                // Angle between the unit directions to the two neighbors: near 0 for a hairpin,
                // near pi for a straight run.
                double angle = (float) Math.acos(dirNext.dot(dirPrev));

                // Above 170 degrees the two unit directions nearly cancel, so the last branch uses
                // the line from the previous to the next point instead of their near-zero sum.
                if(angle < Math.toRadians(70)) {
                    // Sharp angle — use rotated bisector
                    normal = dirNext.cpy().add(dirPrev).scl(0.5f).nor().rotate90(1);
                } else if(angle < Math.toRadians(170)) {
                    // Bend angle — use bisector
                    normal = dirNext.cpy().add(dirPrev).scl(0.5f).nor();
                } else {
                    // Near-straight line — use perpendicular of direct line
                    normal = nextPoint.cpy().sub(prevPoint).nor().rotate90(1);
                }
            }

            // normal is scaled to half the width, so the two edge vertices lie one width apart
            // across the point.
            if(i != 0) {
                normal.scl(half);
                int quadOffset = (i - 1) * 20;
                vertices[quadOffset + 15] = vertices[quadOffset + 20] = point.x - normal.x;
                vertices[quadOffset + 16] = vertices[quadOffset + 21] = point.y - normal.y;
                vertices[quadOffset + 10] = vertices[quadOffset + 25] = point.x + normal.x;
                vertices[quadOffset + 11] = vertices[quadOffset + 26] = point.y + normal.y;
                // Transforms the four vertices from float quadOffset+10 through quadOffset+29 with
                // the given matrix.
                UiUtils.transformQuad(vertices, quadOffset + 10, transform);
            }
        }
    }

    @Override
    public void update(float delta) {
        // Example: timeScale 1, delta 1/60 and duration 0.5 give 1/30 per update, so a new point
        // expires after 30 updates.
        float ageDecrement = this.timeScale * delta * this.invDuration;
        float[] v = this.vertices;
        int expiredCount = 0;

        // Age all existing segments and compact arrays
        for(int i = 0; i < this.count; i++) {
            this.ages[i] -= ageDecrement;
            // Every point starts at age 1 and all lose the same amount, so older points have lower
            // ages and expired ones form a run at the front; expiredCount is how far each survivor
            // moves left.
            if(this.ages[i] <= 0f) {
                expiredCount++;
                continue;
            }

            // Shift segment to the left (compact)
            int shiftedIndex = i - expiredCount;
            // Nothing moves until at least one expired point has been counted.
            if(expiredCount > 0) {
                this.ages[shiftedIndex] = this.ages[i];
                this.points[shiftedIndex].set(this.points[i]);

                if(shiftedIndex == 0) {
                    // First segment — shift position and color of 2 vertices
                    int srcOff = i * 20;
                    v[0] = v[srcOff + 0];
                    v[1] = v[srcOff + 1];
                    v[2] = v[srcOff + 2];
                    v[5] = v[srcOff + 5];
                    v[6] = v[srcOff + 6];
                    v[7] = v[srcOff + 7];
                } else {
                    // Shift position and color of 4 vertices
                    int prevSrcOff = (i - 1) * 20;
                    int prevDstOff = (shiftedIndex - 1) * 20;
                    v[prevDstOff + 10] = v[prevSrcOff + 10];
                    v[prevDstOff + 11] = v[prevSrcOff + 11];
                    v[prevDstOff + 12] = v[prevSrcOff + 12];
                    v[prevDstOff + 15] = v[prevSrcOff + 15];
                    v[prevDstOff + 16] = v[prevSrcOff + 16];
                    v[prevDstOff + 17] = v[prevSrcOff + 17];
                    v[prevDstOff + 20] = v[prevSrcOff + 20];
                    v[prevDstOff + 21] = v[prevSrcOff + 21];
                    v[prevDstOff + 22] = v[prevSrcOff + 22];
                    v[prevDstOff + 25] = v[prevSrcOff + 25];
                    v[prevDstOff + 26] = v[prevSrcOff + 26];
                    v[prevDstOff + 27] = v[prevSrcOff + 27];
                }
            }
        }
        this.count -= expiredCount;

        // Try to add new point at pointer position
        float px = InputState.pointer.x;
        float py = InputState.pointer.y;
        boolean shouldAdd = false;

        // At capacity no point is added until some expire.
        if(this.count < this.capacity) {
            if(this.count > 0) {
                // Squared distances avoid a square root; the second-to-last point gets a doubled
                // threshold, so a pointer moving back near the previous point adds nothing.
                boolean nearLast = this.points[this.count - 1].dst2(px, py) < this.minDistSq;
                boolean nearSecond = this.count != 1 && this.points[this.count - 2].dst2(px, py) < this.minDistSq * 2f;
                if(!nearLast && !nearSecond) {
                    shouldAdd = true;
                }
            } else {
                shouldAdd = true;
            }
        }

        if(shouldAdd) {
            this.points[this.count].set(px, py);
            this.ages[this.count] = 1f;

            // A single point has no segment. At the second point both ends are built from index 0;
            // after that only the new point is built, with the last-point normal.
            if(this.count > 0) {
                // Build ribbon quads for the new segment
                if(this.count > 1) {
                    this.buildSegments(this.points, this.width, this.vertices, this.count, 1,
                            this.app.viewport.getCamera().combined);
                } else {
                    this.buildSegments(this.points, this.width, this.vertices, 0, 2,
                            this.app.viewport.getCamera().combined);
                }
            }

            this.count++;
        }
    }

    @Override
    public void draw(Canvas2 canvas) {
        // At least two points are needed for one quad.
        if(this.count <= 1) {
            return;
        }

        float[] v = this.vertices;

        // Apply alpha to colors based on age
        for(int i = 0; i < this.count; i++) {
            int colorInt = (int)(this.ages[i] * 255f * this.alpha);
            // The alpha goes into the top byte over the RGB of colorBits, e.g. age 0.5 and alpha 1
            // give 127; the 0xFEFFFFFF mask clears the lowest alpha bit, as libGDX packed colors
            // do, keeping the float out of the NaN range.
            float packedColor = Float.intBitsToFloat(0xFEFFFFFF & (colorInt << 24) | (this.colorBits & 0xFFFFFF));
            if(i == 0) {
                v[2] = packedColor;
                v[7] = packedColor;
            } else {
                int off = (i - 1) * 20;
                v[off + 12] = packedColor;
                v[off + 17] = packedColor;
                v[off + 22] = packedColor;
                v[off + 27] = packedColor;
            }
        }

        // Recalculate UVs if point count changed
        if(this.lastCount != this.count) {
            this.lastCount = this.count;

            CellStyle s = this.settings;
            float axisRange = s.horizontal ? (s.endX - s.startX) : (s.endY - s.startY);
            // Point i gets coordinate start + i * range / count along the chosen axis: a range
            // from 0 to 1 with 4 points gives 0, 0.25, 0.5 and 0.75.
            float segmentLength = axisRange / this.count;

            // First segment — set UVs directly on first 2 vertices
            if(s.horizontal) {
                v[3] = s.startX;
                v[4] = s.endY;
                v[8] = s.startX;
                v[9] = s.startY;
            } else {
                v[3] = s.startX;
                v[4] = s.startY;
                v[8] = s.endX;
                v[9] = s.startY;
            }

            // Remaining segments — each is a quad of 4 vertices × 5 floats
            for(int i = 1; i < this.count; i++) {
                int off = (i - 1) * 20;
                if(s.horizontal) {
                    float xStart = s.startX + i * segmentLength;
                    v[off + 18] = xStart;
                    v[off + 19] = s.endY;
                    v[off + 23] = s.startX + i * segmentLength;
                    v[off + 24] = s.endY;
                    v[off + 13] = s.startX + i * segmentLength;
                    v[off + 14] = s.startY;
                    v[off + 28] = s.startX + i * segmentLength;
                    v[off + 29] = s.startY;
                } else {
                    float yStart = s.startY + i * segmentLength;
                    v[off + 23] = s.startX;
                    v[off + 18] = s.startX;
                    v[off + 28] = s.endX;
                    v[off + 13] = s.endX;
                    v[off + 19] = yStart;
                    v[off + 14] = yStart;
                    v[off + 24] = yStart;
                    v[off + 29] = yStart;
                }
            }
        }

        canvas.bindBatch(canvas.batch);
        // The length is in floats: 3 points give 40 floats, which is two quads.
        canvas.batch.drawVertices(this.settings.texture, null, this.srcBlend, this.dstBlend, this.vertices, (this.count - 1) * 20);
    }

    @Override
    public void setBlendMode(BlendMode mode) {
        this.srcBlend = mode.source;
        this.dstBlend = mode.dest;
    }
}
