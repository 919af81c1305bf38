/*
 * Lays child items out inside one inner content node and scrolls that node in response to touch
 * drags and, on desktop, mouse wheel steps. There are five layout modes: single row, single
 * column, two wrapping flows and horizontal pages. Touch and wheel handlers write target offsets
 * into two per-axis AxisState objects. While scrolling is set, act runs updateAxis each frame to
 * turn each offset into a glide, a rubber-band stretch or a clamp, writes the rounded position
 * back to the content node and refreshes culling. In paginated mode only the x axis scrolls, and
 * on release a tween snaps the content to a whole page. Outside paginated mode, act reads
 * scrollState.type, which only applyStyle sets, and only when the style's overflow is Scroll.
 */
package com.ui;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.fui.tween.EaseType;
import com.fui.tween.Tween;
import com.fui.tween.TweenBuilder;

public class ScrollableList extends BaseGame implements Clickable, InputHandler.ScrollListener
{
    /**
     * Set by updateContentSize and never smaller than the view; updateAxis uses them to find how
     * far the content may scroll.
     */
    float contentHeight;
    float contentWidth;
    /**
     * Left and top padding set where the first item starts; right and bottom padding add to the
     * measured content size, and draw also shrinks the clip rectangle by them.
     */
    float paddingBottom = 0;
    float paddingLeft = 0;
    float paddingRight = 0;
    float paddingTop = 0;

    ListLayoutType layoutType = ListLayoutType.SingleColumn;
    /**
     * Scissor rectangle in the canvas's projected space; draw recomputes it only when clipDirty is
     * set or the app is resizing.
     */
    Rectangle clipBounds = new Rectangle(0,0,0,0);
    private boolean clipDirty = true;

    private boolean animating;
    private boolean dragging = false;
    /**
     * Per-axis drag and motion state: hs drives x and vs drives y.
     */
    private AxisState hs = new AxisState();
    private AxisState vs = new AxisState();
    private boolean pressed = false;
    private boolean scrolling = false;
    /**
     * Scales both the deceleration and the bounce stretch. With a value of 1, the glide factor is
     * (2.5 + 5) * delta = 7.5 * delta and the return-to-edge factor is (40 - 30) * delta = 10 *
     * delta.
     */
    private float friction = 1;
    /**
     * act sets this to true before updateAxis, and each motion branch of updateAxis clears it. If
     * it is still true afterwards, the axis has settled and act stops scrolling.
     */
    private boolean moved = false;
    /**
     * True after a frame in which the offset passed a limit with bounce enabled; while it is set,
     * onTouchEnd does not snap to a page.
     */
    private boolean bouncing;

    private boolean bounceEnabled = true;
    private OverflowType overflow;

    private boolean clipEnabled = true;
    private ScrollInfo scrollState;
    private boolean paginated = false;
    private int snapIndex;
    /**
     * Created once and retargeted on every paginated release. A nonzero duration is what act
     * treats as a running snap, so reset and completion set it to 0.
     */
    private Tween snapTween;

    private Array<PageListener> scrollListeners;
    private boolean cullingEnabled = true;

    int horizontalSpacing = 0;
    int verticalSpacing = 0;

    private AlignType alignment;
    private boolean fillCross;
    private VertAlignType verticalAlign;

    /**
     * Only the Pagination layout computes this; updateContentSize uses it for the width of
     * paginated content.
     */
    private int pageCount = 0;
    /**
     * A value of 0 means no limit on items per column or per row.
     */
    private short maxColumnItems;
    private short maxRowItems;

    public interface PageListener
    {
        /**
         * Called once per frame from act while the content is still moving.
         */
        void onScrollStep();
    }

    @Override
    public boolean onScroll(int direction)
    {
        if (!enabled)
        {
            return false;
        }

        // Gdx.input reports screen coordinates, so the pointer is unprojected into world space
        // before the viewport hit test.
        Vector2 pos = new Vector2(Gdx.input.getX(), Gdx.input.getY());
        app.viewport.unproject(pos);

        if (isInViewport(pos.x, pos.y))
        {
            // Recording the current position as lastOffset makes the velocity measured in
            // updateAxis start from here.
            hs.lastOffset = content.bounds.x;
            vs.lastOffset = content.bounds.y;
            // One wheel step moves both axes by 10 units per direction unit. Setting dragging
            // makes updateAxis follow the offset directly, without glide, for one frame.
            hs.offset = content.bounds.x + direction * 10;
            vs.offset = content.bounds.y + direction * 10;

            animating = true;
            scrolling = true;
            dragging = true;
            scheduleUpdate();
            return true;
        }

        return false;
    }

    /**
     * When false, the touch handlers and the wheel handler do nothing. applyStyle turns it off
     * unless the overflow is Scroll.
     */
    private boolean enabled = true;
    /**
     * All items are added to this node; scrolling moves this node, never the items themselves.
     */
    private BaseGame content = new BaseGame();
    public ScrollableList()
    {
        snapTween = TweenBuilder.create(0.3f, 0, 0, EaseType.QuadOut);
        // content is the only child added here, and draw walks this.children, so the items are
        // drawn through the clip.
        addChild(content);
    }

    @Override
    protected void onShow()
    {
        // Registering as clickable and turning gestures on lets touch events reach the handlers
        // below.
        setClickable(this, true);
        gestures.active = true;

        // The wheel listener is only added on desktop, and onHide removes it under the same test,
        // so add and remove stay paired.
        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            app.addScrollListener(this);
        }
    }

    @Override
    protected void onHide()
    {
        super.onHide();

        if (Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            app.removeScrollListener(this);
        }
    }

    @Override
    void applyStyle(ContentGroup group)
    {
        super.applyStyle(group);

        // With no style, every layout and scroll field keeps its current value.
        if (group.style == null)
        {
            return;
        }

        WidgetStyle gameStyle = (WidgetStyle) group.style;
        // Padding is only replaced when the style has some; otherwise the earlier values stay.
        if (gameStyle.hasPadding)
        {
            paddingTop = gameStyle.paddingTop;
            paddingLeft = gameStyle.paddingLeft;
            paddingBottom = gameStyle.paddingBottom;
            paddingRight = gameStyle.paddingRight;
        }

        layoutType = gameStyle.layoutType;
        horizontalSpacing = gameStyle.horizontalSpacing;
        verticalSpacing = gameStyle.verticalSpacing;

        overflow = gameStyle.overflow;
        verticalAlign = gameStyle.verticalAlign;
        alignment = gameStyle.alignment;
        fillCross = gameStyle.fillCross;
        maxColumnItems = gameStyle.maxColumnItems;
        maxRowItems = gameStyle.maxRowItems;

        if (gameStyle.scroll != null)
        {
            this.bounceEnabled = gameStyle.scroll.bounce;
        }

        // Scroll overflow reads gameStyle.scroll directly, so a style with Scroll overflow needs
        // its scroll block.
        if (overflow == OverflowType.Scroll)
        {
            scrollState = new ScrollInfo();
            scrollState.type = gameStyle.scroll.type;
            scrollState.columns = gameStyle.scroll.columns;
            scrollState.pageHeight = gameStyle.scroll.pageHeight;
            scrollState.pageWidth = gameStyle.scroll.pageWidth;
            scrollState.rows = gameStyle.scroll.rows;
            scrollState.lockDirection = gameStyle.scroll.lockDirection;

            this.setEnabled(true);

            this.paginated = gameStyle.scroll.paginated;
            // Clipping stays on unless the scroll direction is locked.
            this.clipEnabled = !scrollState.lockDirection;
        }
        else
        {
            // Any other overflow turns input off, and clipping stays on only for Hidden.
            clipEnabled = overflow == OverflowType.Hidden;
            this.setEnabled(false);
        }

        if (gameStyle.children != null)
        {
            for (int i = 0; i < gameStyle.children.length; ++i)
            {
                WidgetStyle.ChildStyle child = gameStyle.children[i];
                // Entries with no type name are skipped. The rest are built by the registry,
                // styled, labelled and appended in order, with a single relayout after the loop.
                if (child.typeName == null)
                {
                    continue;
                }

                BaseGame item = app.registry.create(child.typeName);
                if (child.style != null)
                {
                    item.setStyle(child.style);
                }

                if (child.text != null)
                {
                    item.setLabel(child.text);
                }

                content.addChild(item);
            }

            relayout();
        }
    }

    public BaseGame addItem(BaseGame li)
    {
        // Same as addChildWithText with no text.
        return addChildWithText(li, null);
    }

    public BaseGame addChildWithText(BaseGame li, String text)
    {
        if (text != null)
        {
            li.setText(text);
        }

        content.addChild(li);

        // Every addition re-runs the whole layout, content sizing and culling.
        relayout();
        return li;
    }

    public void relayout()
    {
        // Each branch places every content child from its origin using UiUtils edge helpers. The
        // next position is derived from the edge just placed: for example, a right edge of 105
        // with a spacing of 10 puts the next item at 115.
        if (layoutType == ListLayoutType.SingleRow)
        {
            float xPos = paddingLeft;

            for (int i = 0; i < content.children.size; ++i)
            {
                BaseGame item = content.children.get(i);
                if (fillCross)
                {
                    item.setHeight(bounds.height);
                }

                float yPos = 0;
                if (verticalAlign == VertAlignType.Middle)
                {
                    yPos = UiUtils.pivotedY(item, bounds.height * 0.5f);
                }
                else if (verticalAlign == VertAlignType.Bottom)
                {
                    yPos = UiUtils.originFromTopY(item, bounds.height);
                }

                // Padding acts as a floor: an alignment result above the top padding is raised to
                // it.
                if (paddingTop > yPos)
                {
                    yPos = paddingTop;
                }

                UiUtils.setOriginPosition(item, xPos, yPos);
                xPos = UiUtils.rightEdge(item) + horizontalSpacing;
            }
        }
        else if (layoutType == ListLayoutType.SingleColumn)
        {
            float yPos = paddingTop;

            for (int i = 0; i < content.children.size; ++i)
            {
                BaseGame item = content.children.get(i);
                if (fillCross)
                {
                    item.setWidth(bounds.width);
                }

                float xPos = 0;
                if (alignment == AlignType.Center)
                {
                    xPos = UiUtils.pivotedX(item, bounds.width * 0.5f);
                }
                else if (alignment == AlignType.Right)
                {
                    xPos = UiUtils.originFromRightX(item, bounds.width);
                }

                // As in the row case, left padding is the smallest x an aligned item may get.
                if (paddingLeft > xPos)
                {
                    xPos = paddingLeft;
                }

                UiUtils.setOriginPosition(item, xPos, yPos);
                yPos = UiUtils.topEdge(item) + verticalSpacing;
            }
        }
        else if (layoutType == ListLayoutType.FlowHorizontal)
        {
            // Items go left to right, and a row breaks when it holds maxRowItems or when the next
            // item would end past bounds.width. Each row is kept so the alignment pass can shift
            // it.
            float xPos = paddingLeft;
            float yPos = paddingTop;
            float contentX = content.bounds.x;

            float rowHeight = 0;
            float colWidth = 0;
            // Counts the items in the current row, starting at 1.
            int colIndex = 1;
            Array<Array<BaseGame>> rows = new Array<Array<BaseGame>>();
            rows.add(new Array<BaseGame>());

            for (int i = 0; i < content.children.size; ++i)
            {
                BaseGame item = content.children.get(i);
                BaseGame next = null;
                if (i != content.children.size - 1)
                {
                    next = content.children.get(i + 1);
                }

                UiUtils.setOriginPosition(item, xPos, yPos);
                float boxHeight = UiUtils.topEdge(item);
                float boxWidth = UiUtils.rightEdge(item);

                if (boxHeight > rowHeight)
                {
                    rowHeight = boxHeight;
                }

                if (boxWidth > colWidth)
                {
                    colWidth = boxWidth;
                }

                // For example, with maxRowItems 3, placing the third item makes colIndex 3, so the
                // row breaks and colIndex goes back to 1.
                if ((colIndex >= maxRowItems && maxRowItems != 0) || (next != null && UiUtils.rightEdgeAt(next, horizontalSpacing + boxWidth + contentX) > bounds.width))
                {
                    yPos = verticalSpacing + rowHeight;
                    xPos = paddingLeft;
                    colIndex = 1;

                    // The item that ends a row is stored in that row before a new, empty row is
                    // opened.
                    rows.peek().add(item);
                    rows.add(new Array<BaseGame>());
                }
                else
                {
                    colIndex++;
                    xPos = boxWidth + horizontalSpacing;
                    rows.peek().add(item);
                }
            }

            // Row width is the sum of item widths plus spacing between them. For example, widths
            // 100 and 60 with spacing 10 give 170; in a view 400 wide, Center shifts the row by
            // 115 and Right by 230. Rows as wide as the view or wider are not moved.
            if (alignment != AlignType.Left)
            {
                for (int y = 0; y < rows.size; ++y)
                {
                    Array<BaseGame> row = rows.get(y);
                    float totalWidth = 0;
                    for (int x = 0; x < row.size; ++x)
                    {
                        totalWidth += row.get(x).getWidth();
                        if (x != row.size - 1)
                        {
                            totalWidth += horizontalSpacing;
                        }
                    }

                    if (bounds.width > totalWidth)
                    {
                        float offset = 0f;
                        switch (alignment)
                        {
                            case Center: offset = (bounds.width - totalWidth)/2f; break;
                            case Right: offset = bounds.width - totalWidth; break;
                        }

                        for (int x = 0; x < row.size; ++x)
                        {
                            row.get(x).moveBy(offset, 0);
                        }
                    }
                }
            }
        }
        else if (layoutType == ListLayoutType.FlowVertical)
        {
            // The vertical flow mirrors the horizontal one: items run top to bottom, and a column
            // breaks at maxColumnItems or when the next item would pass bounds.height.
            float xPos = paddingLeft;
            float yPos = paddingTop;
            float contentY = content.bounds.y;

            float rowHeight = 0;
            float colWidth = 0;
            int colIndex = 1;

            for (int i = 0; i < content.children.size; ++i)
            {
                BaseGame item = content.children.get(i);
                BaseGame next = null;
                if (i != content.children.size - 1)
                {
                    next = content.children.get(i + 1);
                }

                UiUtils.setOriginPosition(item, xPos, yPos);
                float boxHeight = UiUtils.topEdge(item);
                float boxWidth = UiUtils.rightEdge(item);

                if (boxHeight > rowHeight)
                {
                    rowHeight = boxHeight;
                }

                if (boxWidth > colWidth)
                {
                    colWidth = boxWidth;
                }

                if ((colIndex >= maxColumnItems && maxColumnItems != 0) || (next != null && UiUtils.topEdgeAt(next, verticalSpacing + boxHeight + contentY) > bounds.height))
                {
                    yPos = paddingTop;
                    xPos = horizontalSpacing + colWidth;
                    colIndex = 1;
                }
                else
                {
                    colIndex++;
                    yPos = boxHeight + verticalSpacing;
                }
            }
        }
        else if (layoutType == ListLayoutType.Pagination)
        {
            // Items fill rows that are one view wide. When a row breaks and no further row fits on
            // the page, layout continues on the next page, which starts at page * bounds.width.
            float xPos = paddingLeft;
            float yPos = paddingTop;
            float contentX = content.bounds.x;
            float contentY = content.bounds.y;

            float rowHeight = 0;
            float colWidth = 0;
            int colIndex = 1;
            // Counts the rows on the current page, starting at 1.
            int colIndexAtPage = 1;
            int page = 1;

            for (int i = 0; i < content.children.size; ++i)
            {
                BaseGame item = content.children.get(i);
                BaseGame next = null;
                if (i != content.children.size - 1)
                {
                    next = content.children.get(i + 1);
                }

                UiUtils.setOriginPosition(item, xPos, yPos);
                float boxHeight = UiUtils.topEdge(item);
                float boxWidth = UiUtils.rightEdge(item);

                if (boxHeight > rowHeight)
                {
                    rowHeight = boxHeight;
                }

                if (boxWidth > colWidth)
                {
                    colWidth = boxWidth;
                }

                // The right limit grows with each page: with a width of 400, page 2 allows right
                // edges up to 800.
                if ((colIndex >= maxRowItems && maxRowItems != 0) || (next != null && UiUtils.rightEdgeAt(next, horizontalSpacing + boxWidth + contentX) > (page * bounds.width)))
                {
                    yPos = verticalSpacing + rowHeight;
                    xPos = ((page - 1) * bounds.width) +paddingLeft;

                    // The page is full: continue on the next page
                    if ((colIndexAtPage >= maxColumnItems && maxColumnItems != 0) || (next != null && UiUtils.topEdgeAt(next, verticalSpacing + rowHeight + contentY) > bounds.height))
                    {
                        yPos = paddingTop;
                        rowHeight = 0;
                        xPos = page * bounds.width;
                        colIndex = colIndexAtPage = 1;
                        page += 1;
                    }
                    else
                    {
                        colIndexAtPage++;
                        yPos = rowHeight + verticalSpacing;
                        colIndex = 1;
                    }
                }
                else
                {
                    colIndex++;
                    xPos = boxWidth + horizontalSpacing;
                }
            }

            // page starts at 1, so an empty list or one that fits on a single page gives a
            // pageCount of 1.
            this.pageCount = page;
        }

        updateContentSize();
        updateCulling();
    }

    private void updateContentSize()
    {
        // An empty list is the size of the view.
        if (content.children.size <= 0)
        {
            contentWidth = bounds.width;
            contentHeight = bounds.height;
            return;
        }

        // The ±1E9 sentinels let the first item set all four extremes.
        float maxX = -1E9f;
        float maxY = -1E9f;
        float minX = 1E9f;
        float minY = 1E9f;

        for (int i = 0; i < content.children.size; ++i)
        {
            BaseGame item = content.children.get(i);
            float left = UiUtils.leftEdge(item);
            float bottom = UiUtils.bottomEdge(item);
            float right = UiUtils.rightEdge(item);
            float top = UiUtils.topEdge(item);

            if (minX > left)
            {
                minX = left;
            }

            if (minY > bottom)
            {
                minY = bottom;
            }

            if (maxX < right)
            {
                maxX = right;
            }

            if (maxY < top)
            {
                maxY = top;
            }
        }

        // Extent plus padding: items spanning x 10 to 310 with left and right padding of 10 give a
        // width of 320, which is then raised to the view width if smaller.
        this.contentWidth = maxX - minX + paddingLeft + paddingRight;
        this.contentHeight = maxY - minY + paddingTop + paddingBottom;

        if (contentHeight < bounds.height)
        {
            contentHeight = bounds.height;
        }

        if (contentWidth < bounds.width)
        {
            contentWidth = bounds.width;
        }

        // Paginated content is always a whole number of view-wide pages, so the last page can be
        // scrolled fully into view.
        if (paginated)
        {
            contentWidth = pageCount * bounds.width;
        }
    }

    // Hides the items that lie outside the visible area
    private void updateCulling()
    {
        if (!clipEnabled)
        {
            return;
        }

        if (!cullingEnabled)
        {
            return;
        }

        // Each item is tested in the list's own space by adding the content offset. It stays
        // visible if any part of its box overlaps 0 to width and 0 to height.
        float parentRight = bounds.width;
        float parentTop = bounds.height;

        for (int i = 0; i < content.children.size; ++i)
        {
            BaseGame item = content.children.get(i);
            float left = item.getX() + content.getX();
            float right = left + item.getWidth();
            float bottom = item.getY() + content.getY();
            float top = bottom + item.getHeight();

            item.setVisible(left <= parentRight && bottom <= parentTop && right >= 0 && top >= 0);
        }
    }

    @Override
    protected void onReset()
    {
        // A change in rotation moves the projected clip, so it is marked for recomputation.
        this.dirty = false;

        if (this.clipRotation != this.bounds.rotation)
        {
            this.clipRotation = this.bounds.rotation;
            this.clipDirty = true;
        }
    }

    @Override
    public void draw(Canvas2 canvas)
    {
        drawOverlay(canvas);

        if (clipDirty || app.resizing)
        {
            clipDirty = false;
            if (clipEnabled)
            {
                // Maps the view size to world space and subtracts the viewport origin to get the
                // clip width and height, minus right and bottom padding, projected through the
                // canvas transform.
                Vector2 worldBounds = bounds.viewport.toWorld(bounds.width, bounds.height);
                float width = worldBounds.x - bounds.viewport.screenX;
                float height = worldBounds.y - bounds.viewport.screenY;

                UiUtils.projectRect(
                        bounds.viewport.screenX,
                        bounds.viewport.screenY,
                        width - paddingRight,
                        height - paddingBottom,
                        canvas.transform,
                        clipBounds);
            }
        }

        boolean needPop = false;
        boolean canDraw = true;
        if (clipEnabled)
        {
            // Flushing first keeps draws already batched from being cut by the new scissor.
            canvas.flush();

            // pushScissors returns false when the rectangle has no area; then nothing is drawn and
            // nothing needs popping.
            needPop = ScissorStack.pushScissors(clipBounds);
            canDraw = needPop;
        }

        if (canDraw)
        {
            // Walks the backing array up to size and skips children that culling hid.
            BaseGame arr[] = this.children.items;
            for (int i = 0; i < this.children.size; ++i)
            {
                if (arr[i].isVisible())
                {
                    arr[i].draw(canvas);
                }
            }

            if (needPop)
            {
                // Flushing again renders the clipped draws before the scissor is removed.
                canvas.flush();
                ScissorStack.popScissors();
            }
        }
    }

    @Override
    public boolean onTouchStart(PointerEvent evt)
    {
        if (!enabled)
        {
            // A disabled list still reports the touch as handled.
            return true;
        }

        // A second touch during a drag is ignored. The start position and offset recorded here let
        // onTouchDrag compute each new offset as startOffset plus the pointer delta.
        if (!dragging)
        {
            hs.startPos = evt.x;
            vs.startPos = evt.y;
            hs.startOffset = content.bounds.x;
            vs.startOffset = content.bounds.y;
            pressed = true;
            dragging = true;

            beginScroll();
        }

        return true;
    }

    /**
     * Setting offset and lastOffset to the current position gives zero velocity on the first
     * frame.
     */
    private void beginScroll()
    {
        animating = true;
        scrolling = true;
        scheduleUpdate();

        hs.lastOffset = content.bounds.x;
        vs.lastOffset = content.bounds.y;
        hs.offset = content.bounds.x;
        vs.offset = content.bounds.y;
    }

    @Override
    public void onTouchEnd(PointerEvent evt)
    {
        if (!enabled)
        {
            return;
        }

        pressed = false;
        // act copies pressed into dragging, so the next frame switches to the glide using the
        // velocity from the last drag frame.
        dragging = false;
        gestures.dragStarted = false;

        // Only paginated lists that are not bouncing snap; all others are left to glide in act.
        if (bouncing || !paginated)
        {
            return;
        }

        // Snap to a page: moves on once the drag passes 28% of a page width
        float dist = evt.x - hs.startPos;
        // Finds the current page as a fraction of the list width, split into whole page and
        // fraction. With a width of 400 and content.x of -520, pages is 1.3, page is 1 and
        // fraction is 0.3. The int cast truncates toward zero, so a slightly positive content.x
        // gives page 0 with a negative fraction.
        double pages = -content.bounds.x/bounds.width;
        int page = (int)pages;
        double fraction = pages - page;
        // Dragging left moves on to page + 1 once more than 28% of it is showing: a fraction of
        // 0.3 gives page 2. Dragging right stays on page unless less than 28% was dragged back
        // from page + 1: a fraction of 0.8 gives page 2, a fraction of 0.6 gives page 1.
        if (dist < 0)
        {
            if (fraction > 0.28)
            {
                page += 1;
            }
        }
        else
        {
            if (1 - fraction < 0.28)
            {
                page += 1;
            }
        }

        // Keeps the target page between 0 and pageCount - 1.
        if (page < 0)
        {
            page = 0;
        }

        if (page > pageCount - 1)
        {
            page = pageCount - 1;
        }

        snapIndex = page;

        // reset stops scrolling so act takes the tween branch. Setting the duration to 1 makes
        // that branch's nonzero test pass, and the target keeps the current y while x moves to
        // -page * width.
        reset();
        snapTween.duration = 1;
        snapTween.setTarget(content);
        snapTween.moveTo(-page * bounds.width, content.bounds.y);
        snapTween.start();
        scheduleUpdate();
    }

    @Override
    public void onTouchUp(PointerEvent evt)
    {
        onTouchEnd(evt);
    }

    @Override
    public void onTouchDrag(PointerEvent evt)
    {
        if (!enabled)
        {
            return;
        }

        if (pressed)
        {
            dragging = true;

            float diffX = evt.x - hs.startPos;
            float diffY = evt.y - vs.startPos;

            // The offset follows the pointer one to one from where the drag began.
            hs.offset = hs.startOffset + diffX;
            vs.offset = vs.startOffset + diffY;

            // A drag counts as started once the pointer is more than 20 units from the start,
            // since 20 squared is 400.
            gestures.dragStarted = ((diffX * diffX) + (diffY * diffY)) > 400;
        }
    }

    /**
     * Axis 0 updates hs against the width; any other value updates vs, and the calls in act pass
     * only 0 or 1. minPos is the most negative allowed offset: a view of 400 and content of 1000
     * give -600, and content no larger than the view gives 0.
     */
    private void updateAxis(int axis, float delta)
    {
        AxisState s = hs;
        if (axis != 0)
        {
            s = vs;
        }

        float minPos = -100;
        if (axis == 0)
        {
            minPos = Math.min(Math.round(bounds.width - contentWidth), 0);
        }
        else if (axis == 1) // y
        {
            minPos = Math.min(Math.round(bounds.height - contentHeight), 0);
        }

        // Slow down
        if (!dragging && Math.round(s.velocity) != 0)
        {
            s.offset += s.velocity;
            s.velocity = ScrollableList.lerp(s.velocity, 0, (2.5f / Math.max(friction, 0.01f) + 5) * delta);

            if (s.offset > 0)
            {
                s.offset = 0;
            }
            else if (s.offset < minPos)
            {
                s.offset = minPos;
            }
        }

        bouncing = false;
        // Out of bounds
        if (!dragging && Math.round(s.velocity) == 0 && (s.roundedPosition > 0 || s.roundedPosition < minPos))
        {
            float end = s.position > 0 ? 0 : minPos;
            s.position = ScrollableList.lerp(s.position, end,  (40 - (friction * 30)) * delta);
            moved = false;
        }
        else if (dragging || Math.round(s.velocity) != 0)
        {
            if (dragging)
            {
                // While dragging, velocity is the position change since the last frame, so on
                // release that per-frame speed carries into the glide above.
                s.velocity = s.position - s.lastOffset;
                s.lastOffset = s.position;
            }

            // content is out of bounds: stretch it when bouncing, else clamp it
            if (s.offset > 0)
            {
                s.velocity = 0;
                if (bounceEnabled)
                {
                    // The stretch approaches half the view width times friction as the pull grows.
                    // For example, a width of 400 and an offset of 400 give 200 * (1 - e^-1),
                    // about 126.
                    s.position = (bounds.width * 0.5f) * friction * (1 - (float) Math.exp(s.offset / -400.0));
                    bouncing = true;
                }
                else
                {
                    s.position = 0;
                    bouncing = false;
                }
            }
            else if (s.offset < minPos)
            {
                s.velocity = 0;
                if (bounceEnabled)
                {
                    // Mirrors the stretch above below minPos, measuring the pull from minPos.
                    s.position = minPos - (bounds.width * 0.5f) * friction * (1 - (float) Math.exp((minPos - s.offset) / -400));
                    bouncing = true;
                }
                else
                {
                    s.position = minPos;
                    bouncing = false;
                }
            }
            else
            {
                s.position = s.offset;
            }

            moved = false;
        }

        // act writes this rounded value to the content node.
        s.roundedPosition = Math.round(s.position);
    }

    @Override
    public void act(float delta)
    {
        // Paginated lists move only x while scrolling; once scrolling stops, the snap tween
        // advances instead.
        if (paginated)
        {
            if (scrolling)
            {
                moved = true;
                // Seeding from the content position means a frame in which updateAxis changes
                // nothing writes back the same position.
                hs.roundedPosition = content.bounds.x;
                vs.roundedPosition = content.bounds.y;

                updateAxis(0, delta);
                content.setX(hs.roundedPosition);

                updateCulling();

                if (moved)
                {
                    scrolling = false;
                    animating = false;
                }
                else if (scrollListeners != null)
                {
                    for (int i = 0; i < scrollListeners.size; ++i)
                        scrollListeners.get(i).onScrollStep();
                }

                if (bouncing)
                {
                    // Clearing the duration keeps the tween branch idle after a bounce.
                    snapTween.duration = 0;
                }
            }
            else if (snapTween.duration != 0)
            {
                snapTween.update(delta);
                if (snapTween.isComplete())
                {
                    // finish is called before the duration is cleared, which marks the tween idle
                    // for act.
                    snapTween.finish();
                    snapTween.duration = 0;
                }
            }
        }
        else if (scrolling)
        {
            moved = true;
            hs.roundedPosition = content.bounds.x;
            vs.roundedPosition = content.bounds.y;

            // The scroll type chooses the axes; an axis that is not updated keeps its current
            // content position.
            switch(scrollState.type)
            {
                case Horizontal: updateAxis(0, delta); break;
                case Vertical: updateAxis(1, delta); break;
                case Both:
                    updateAxis(0, delta);
                    updateAxis(1, delta);
                    break;
            }

            content.setPosition(hs.roundedPosition, vs.roundedPosition);
            updateCulling();

            if (moved)
            {
                scrolling = false;
                animating = false;
            }
            else if (scrollListeners != null)
            {
                for (int i = 0; i < scrollListeners.size; ++i)
                {
                    scrollListeners.get(i).onScrollStep();
                }
            }
        }
        // A wheel step drags for this one frame; a touch drags until it is lifted.
        dragging = pressed;
    }

    public void reset()
    {
        // Stops scrolling, bouncing and any snap, but leaves the content where it is.
        scrolling = false;
        animating = false;
        bouncing = false;
        snapTween.duration = 0;
    }

    public Array<BaseGame> getItems()
    {
        return content.children;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public void clearItems()
    {
        // After clearing, relayout sizes the content to the view, and the Pagination layout resets
        // pageCount to 1.
        content.clearChildren();
        relayout();
    }

    static float lerp(float v, float t, float x)
    {
        // The factor is clamped to 0..1, so a factor above 1 jumps straight to the target. For
        // example, lerp(10, 0, 0.25) gives 7.5.
        if (x > 1)
        {
            x = 1.0f;
        }
        else if (x < 0)
        {
            x = 0.0f;
        }

        return v + (t - v) * x;
    }

    @Override
    protected void layout()
    {
        super.layout();
        // A full-width single column tracks the view width whenever layout runs, and relayout then
        // re-places every item for the new bounds.
        if (layoutType == ListLayoutType.SingleColumn && fillCross)
        {
            for (int i = 0; i < content.children.size; ++i)
            {
                content.children.get(i).setWidth(bounds.width);
            }
        }

        relayout();
    }

    public BaseGame getContent()
    {
        return content;
    }

    public boolean isDragging()
    {
        // True during a touch drag and for the single frame that follows a wheel step.
        return dragging;
    }

    @Override
    public void drawOverlay(Canvas2 canvas)
    {

    }

    /**
     * Scroll settings copied from the style; only type and lockDirection are read in this class.
     */
    static class ScrollInfo
    {
        ScrollType type;
        int columns;
        int rows;
        boolean lockDirection;
        int pageWidth;
        int pageHeight;
    }

    /**
     * startPos is the pointer at press and startOffset the content position at press. offset is
     * the input target, lastOffset is the previous frame's position used to measure velocity,
     * position is the computed result, and roundedPosition is what is applied to the content.
     */
    static class AxisState
    {
        float startPos = 0;
        float startOffset = 0;
        float offset = 0;
        float lastOffset = 0;

        float velocity = 0;
        float position = 0;
        float roundedPosition = 0;
    }
}
