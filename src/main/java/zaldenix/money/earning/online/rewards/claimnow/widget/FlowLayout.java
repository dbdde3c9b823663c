/*
 * Arranges child views in wrapping rows (orientation 2) or wrapping columns (orientation 3), and
 * sizes children that ask for a share of the leftover space by weight. onMeasure makes two passes
 * over the children. The first pass measures each child and collects child indices into per-row or
 * per-column lists through the start and finish methods, recording each line's size. The second
 * pass turns those lists into absolute x and y values stored on each child's LayoutParam, offset
 * by gravity. onLayout only applies those stored positions, so it depends on the cursor, list and
 * total fields that onMeasure rebuilds on every call.
 */
package zaldenix.money.earning.online.rewards.claimnow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import zaldenix.money.earning.online.rewards.claimnow.R;

public class FlowLayout extends ViewGroup {
    // 2: children flow in rows, 3: children flow in columns
    public int orientation = 2;
    /**
     * Defaults to -1, which matches none of the gravity cases in onMeasure, so lines start at the
     * leading padding edge.
     */
    public int gravity = 0xFFFFFFFF;

    /**
     * Holds -1 when the XML attribute is absent; getHorizontalSpacing and getVerticalSpacing read
     * -1 as unset and fall back to 0.
     */
    public int horizontalSpacing = 0;
    public int verticalSpacing = 0;

    /**
     * A line break is forced whenever a child's groupId differs from this value. It starts at the
     * same value as the LayoutParam default, so children without a group id do not break lines.
     */
    public int lastGroupId = Integer.MIN_VALUE;

    /**
     * Each entry is one row's list of child indices, in child order. rowHeights and rowWidths hold
     * that row's height and width at the same position.
     */
    public ArrayList rows;
    public ArrayList currentRow;
    public ArrayList columns;
    public ArrayList currentColumn;

    /**
     * The column-mode counterparts of the row lists, kept index-aligned in the same way by
     * finishColumn.
     */
    public ArrayList columnHeights;
    public ArrayList rowHeights;

    public ArrayList columnWidths;
    public ArrayList rowWidths;

    /**
     * Indices of weighted children in the open row or column whose size is still waiting on the
     * leftover space. The finish methods empty this queue.
     */
    public ArrayList weightedChildren;
    /**
     * The parent's spec size minus horizontal padding (rows) or vertical padding (columns): the
     * length a line may fill before it wraps.
     */
    public int contentWidth;
    public int contentHeight;

    public int cursorX = 0;
    public int cursorY = 0;

    public int currentRowHeight = 0;
    public int currentColumnWidth = 0;
    /**
     * The largest cursorX reached by any row, and the column-mode counterpart. Used for the
     * measured size when the parent does not fix it.
     */
    public int maxRowWidth = 0;
    public int maxColumnHeight = 0;
    /**
     * The sum of the open line's weights, and the divisor the finish methods use to share out
     * leftover space.
     */
    public float totalWeight = 0.0F;

    @Override
    public final ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Children added without params default to MATCH_PARENT width, so in row mode each such
        // child takes a full row of its own.
        return new LayoutParam(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Parses the child's XML attributes, including weight, group id and spacing, through the
        // LayoutParam XML constructor.
        return new LayoutParam(getContext(), attrs);
    }

    @Override
    public final ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Wraps foreign params. The MarginLayoutParams copy constructor for a plain LayoutParams
        // keeps only width and height, so the custom fields keep their defaults.
        return new LayoutParam(p);
    }

    @Override
    public final boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert the params through generateLayoutParams, so
        // every child cast to LayoutParam below succeeds.
        return p instanceof LayoutParam;
    }

    /**
     * The only constructor, which reads the layout's attributes from XML. Spacing defaults to -1
     * so that an unset value can be told apart from an explicit 0.
     */
    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout, 0, 0);
        try {
            orientation = a.getInt(R.styleable.FlowLayout_orientation, 2);
            gravity = a.getInt(R.styleable.FlowLayout_gravity, 0xFFFFFFFF);
            verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpacing, 0xFFFFFFFF);
            horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpacing, 0xFFFFFFFF);
        } finally {
            // The TypedArray must be recycled even if reading an attribute throws, hence the
            // finally block.
            a.recycle();
        }
    }

    /**
     * The child's own spacing wins unless it is -1, and then the layout's spacing is used, with -1
     * there turning into 0. Example: layout 16, child -1 gives 16; child 4 gives 4. Params built
     * in code keep 0 here, so 0 is returned for them.
     */
    public final int getHorizontalSpacing(View child) {
        LayoutParam lp = (LayoutParam) child.getLayoutParams();
        int horizontalSpacing = this.horizontalSpacing == 0xFFFFFFFF ? 0 : this.horizontalSpacing;
        return lp.horizontalSpacing == 0xFFFFFFFF ? horizontalSpacing : lp.horizontalSpacing;
    }

    /**
     * Resolves vertical spacing with the same child-then-layout-then-0 order as
     * getHorizontalSpacing.
     */
    public final int getVerticalSpacing(View child) {
        LayoutParam lp = (LayoutParam) child.getLayoutParams();
        int verticalSpacing = this.verticalSpacing == 0xFFFFFFFF ? 0 : this.verticalSpacing;
        return lp.verticalSpacing == 0xFFFFFFFF ? verticalSpacing : lp.verticalSpacing;
    }

    /**
     * cursorX is the next free x inside the current row, counted from the content's left edge, as
     * contentWidth is; the second pass adds the left padding.
     */
    public final void startRow() {
        currentRow = new ArrayList();
        currentRowHeight = 0;
        cursorX = 0;
        // Weights are summed per line, so each finish method divides only by the weights of its
        // own line.
        totalWeight = 0.0F;
    }

    /**
     * The column-mode counterpart of startRow: cursorY is the next free y in the column, counted
     * from the top content edge.
     */
    public final void startColumn() {
        currentColumn = new ArrayList();
        currentColumnWidth = 0;
        cursorY = 0;
        totalWeight = 0.0F;
    }

    /**
     * Closes the current row. The leftover width is shared among the row's weighted children in
     * proportion to weight / totalWeight, truncated to int. Example: 300 px leftover with weights
     * 1 and 2 gives 100 and 200. The queue is emptied here, so each row only sizes its own
     * weighted children. A negative leftover is shared as 0.
     */
    public final void finishRow(int leftoverSpace) {
        ArrayList currentDistribute = weightedChildren;
        float weightSum = totalWeight;

        while (currentDistribute.size() > 0) {
            int childIndex = (Integer) currentDistribute.get(0);

            View child = getChildAt(childIndex);
            LayoutParam lp = (LayoutParam) child.getLayoutParams();
            // Example: lp.weight 1, weightSum 3 and leftoverSpace 300 give (1/3)*300 = 100, cast
            // to int.
            int width = (int) ((lp.weight / weightSum) * Math.max(leftoverSpace, 0));
            int height = lp.height;

            // A negative height (MATCH_PARENT, WRAP_CONTENT) is measured UNSPECIFIED, so the child
            // takes its own height.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, height < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
            // A child whose whole horizontal footprint is 0 does not raise the row height.
            if (lp.leftMargin + width + lp.rightMargin != 0) {
                currentRowHeight = Math.max(currentRowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            }
            // Removing from the front keeps the queue in child order and leaves it empty for the
            // next row.
            currentDistribute.remove(0);
        }

        int actualRowWidth = 0;

        // Sums what the second pass advances by: margins, measured width and spacing of each
        // child. Gravity uses this total to offset the row.
        for (Integer i : (ArrayList<Integer>) currentRow) {
            View child = getChildAt(i);
            LayoutParam lp = (LayoutParam) child.getLayoutParams();
            actualRowWidth += lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin + getHorizontalSpacing(child);
        }

        // The three row lists are appended together, so index i in each refers to the same row.
        rowWidths.add(actualRowWidth);
        rows.add(currentRow);
        rowHeights.add(currentRowHeight);
        // Uses cursorX, which counts only margins and spacing for weighted children, not the width
        // shared to them here.
        maxRowWidth = Math.max(cursorX, maxRowWidth);
    }

    /**
     * Mirrors finishRow along the vertical axis. The leftover height is shared by weight, for
     * example 200 px with weights 1 and 1 gives 100 each. A negative leftover is shared as 0, and
     * the column's stored height sums margins, measured height and vertical spacing.
     */
    public final void finishColumn(int leftoverSpace) {
        ArrayList currentDistribute = weightedChildren;
        float weightSum = totalWeight;

        while (currentDistribute.size() > 0) {
            int childIndex = (Integer) currentDistribute.get(0);

            View child = getChildAt(childIndex);
            LayoutParam lp = (LayoutParam) child.getLayoutParams();
            int height = (int) ((lp.weight / weightSum) * Math.max(leftoverSpace, 0));
            int width = lp.width;

            child.measure(MeasureSpec.makeMeasureSpec(width, width < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            // A child whose whole vertical footprint is 0 does not widen the column.
            if (lp.topMargin + height + lp.bottomMargin != 0) {
                currentColumnWidth = Math.max(currentColumnWidth, child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin);
            }
            currentDistribute.remove(0);
        }

        int actualColumnHeight = 0;

        for (Integer i : (ArrayList<Integer>) currentColumn) {
            View child = getChildAt(i);
            LayoutParam lp = (LayoutParam) child.getLayoutParams();
            actualColumnHeight += lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin + getVerticalSpacing(child);
        }

        // Appended together so that index i in columns, columnWidths and columnHeights is the same
        // column.
        columnHeights.add(actualColumnHeight);
        columns.add(currentColumn);
        columnWidths.add(currentColumnWidth);
        // Takes cursorY, not the summed height, as the column's contribution to the measured
        // height.
        maxColumnHeight = Math.max(cursorY, maxColumnHeight);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default measurement is overwritten by setMeasuredDimension at the end of either
        // branch. For any orientation other than 2 or 3, only this default applies and no child
        // positions are computed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (orientation == 2) {
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

            // Example: width spec 400 with padding 16 and 16 gives contentWidth 368.
            contentWidth = sizeWidth - getPaddingLeft() - getPaddingRight();

            // Fresh lists on every pass, so rows from an earlier measure never carry over.
            rows = new ArrayList();
            rowHeights = new ArrayList();
            rowWidths = new ArrayList();
            weightedChildren = new ArrayList();
            maxRowWidth = 0;

            lastGroupId = Integer.MIN_VALUE;

            // Opens the first row. If the first child carries a group id, the group check below
            // closes this row while it is still empty, adding a row of height 0.
            startRow();

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                LayoutParam lp = (LayoutParam) child.getLayoutParams();
                int childWidth = lp.width;
                int childHeight = lp.height;

                int childHoriztonalSpacing = getHorizontalSpacing(child);
                int childVerticalSpacing = getVerticalSpacing(child);

                // Used for the child's height spec: UNSPECIFIED when the child asks for a negative
                // height (MATCH_PARENT, WRAP_CONTENT), or for height 0 while the parent's height is
                // unspecified; otherwise EXACTLY.
                int childHeightMode = modeHeight == MeasureSpec.UNSPECIFIED && childHeight == 0 || childHeight < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;

                int newGroupId = lp.groupId;
                // A new group closes the open row. Its leftover space is passed along so that
                // weighted children queued in that row still get their share.
                if (newGroupId != lastGroupId) {
                    finishRow(contentWidth - cursorX);
                    startRow();
                    lastGroupId = newGroupId;
                }
                // A MATCH_PARENT child fills whatever is left of the current line, or a whole new
                // line, and the line is closed right after it, so nothing follows it on the same
                // row.
                if (lp.width == LayoutParams.MATCH_PARENT) {
                    // special case
                    if (cursorX + lp.leftMargin + lp.rightMargin + childHoriztonalSpacing <= contentWidth) {
                        int w = contentWidth - cursorX - lp.leftMargin - lp.rightMargin - childHoriztonalSpacing;
                        currentRow.add(i);
                        cursorX = contentWidth;

                        if (lp.width != LayoutParams.WRAP_CONTENT) {
                            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, childHeightMode));
                            childWidth = child.getMeasuredWidth();
                            childHeight = child.getMeasuredHeight();
                        }

                        currentRowHeight = Math.max(currentRowHeight, childHeight + lp.topMargin + lp.bottomMargin + childVerticalSpacing);
                        // Closes with leftover 0, so weighted children queued earlier in this row
                        // are measured at width 0.
                        finishRow(0);
                        startRow();
                    } else {
                        // No room remains even for the margins, so the current row is closed first
                        // and the child fills a fresh row of its own.
                        finishRow(0);
                        startRow();
                        // Full content width minus the child's margins and spacing, because the
                        // new row starts at cursorX 0.
                        int w = contentWidth - lp.leftMargin - lp.rightMargin - childHoriztonalSpacing;
                        currentRow.add(i);
                        cursorX = contentWidth;

                        if (lp.width != LayoutParams.WRAP_CONTENT) {
                            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.height, childHeightMode));
                            childWidth = child.getMeasuredWidth();
                            childHeight = child.getMeasuredHeight();
                        }
                        currentRowHeight = Math.max(currentRowHeight, childHeight + lp.topMargin + lp.bottomMargin + childVerticalSpacing);
                        finishRow(0);
                        startRow();
                    }
                } else {
                    // A weighted child is not measured here and never causes a wrap; cursorX only
                    // reserves its margins and spacing. Its width is settled in finishRow from
                    // whatever space its row leaves.
                    if (lp.width == 0 && lp.weight != 0.0F) {
                        // child specifies the MATCH_CONSTRAINT behavior. (width = 0dp)
                        totalWeight += lp.weight;
                        weightedChildren.add(i);
                        currentRow.add(i);
                        // Weighted children do not add to currentRowHeight here; finishRow does
                        // that after measuring them.
                        cursorX += lp.leftMargin + lp.rightMargin + childHoriztonalSpacing;
                    } else {
                        // Measured UNSPECIFIED before the fit test so that the test uses the
                        // child's own width.
                        if (lp.width == LayoutParams.WRAP_CONTENT) {
                            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));
                            childWidth = child.getMeasuredWidth();
                            childHeight = child.getMeasuredHeight();
                        }
                        // The fit test counts margins and spacing. Example: contentWidth 300,
                        // cursorX 250, margins 0, spacing 8 and child width 40 give 298, which
                        // fits; width 50 gives 308 and wraps.
                        if (cursorX + lp.leftMargin + childWidth + lp.rightMargin + childHoriztonalSpacing <= contentWidth) {
                            // this child will fit in this row
                            currentRow.add(i);
                            cursorX += lp.leftMargin + childWidth + lp.rightMargin + childHoriztonalSpacing;
                            if (lp.width != LayoutParams.WRAP_CONTENT) {
                                // A fixed width is measured EXACTLY at the requested size, so the
                                // measured size can be read back from the child.
                                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));
                                childWidth = child.getMeasuredWidth();
                                childHeight = child.getMeasuredHeight();
                            }
                            // A child with no horizontal footprint at all leaves the row height
                            // unchanged.
                            if (childWidth + lp.leftMargin + lp.rightMargin != 0) {
                                currentRowHeight = Math.max(currentRowHeight, childHeight + lp.topMargin + lp.bottomMargin + childVerticalSpacing);
                            }
                        } else {
                            // this child won't fit in this row
                            finishRow(contentWidth - cursorX);
                            startRow();
                            currentRow.add(i);
                            // cursorX restarts at this child's footprint. A child wider than
                            // contentWidth still goes in and leaves cursorX past the limit, so the
                            // next child wraps, and the over-wide child sits alone in its row.
                            cursorX = lp.leftMargin + childWidth + lp.rightMargin + childHoriztonalSpacing;
                            if (lp.width != LayoutParams.WRAP_CONTENT) {
                                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeight, childHeightMode));
                                childWidth = child.getMeasuredWidth();
                                childHeight = child.getMeasuredHeight();
                            }
                            currentRowHeight = Math.max(currentRowHeight, childHeight + lp.topMargin + lp.bottomMargin + childVerticalSpacing);
                        }
                    }
                }
            }

            // Closes the last open row; without this the final row would never reach rows.
            finishRow(contentWidth - cursorX);

            // position the elements vertically and horizontally
            int rowTop = getPaddingTop();

            for (int i = 0; i < rows.size(); i++) {
                List currentRow = (List) rows.get(i);
                // Row heights already include each child's vertical spacing, so rows stack without
                // any extra gap.
                currentRowHeight = (Integer) rowHeights.get(i);
                int actualRowWidth = (Integer) rowWidths.get(i);

                // 3 and 5 align the row to the end, 2 centers it
                switch (gravity) {
                    case 5:
                    case 3: {
                        cursorX = getPaddingLeft() + contentWidth - actualRowWidth;
                    }
                    break;
                    case 2: {
                        // Example: paddingLeft 16, contentWidth 300 and a row width of 200 give
                        // cursorX 16 + 50 = 66.
                        cursorX = getPaddingLeft() + (contentWidth - actualRowWidth) / 2;
                    }
                    break;
                    default: {
                        cursorX = getPaddingLeft();
                    }
                }

                // Positions include padding and are relative to this layout, as ViewGroup layout
                // coordinates expect. onLayout reads them back unchanged.
                for (Integer i2 : (List<Integer>) currentRow) {
                    View child = getChildAt(i2);
                    LayoutParam lp = (LayoutParam) child.getLayoutParams();
                    int width = child.getMeasuredWidth();

                    // Half the spacing goes before the child and half after. For example, spacing
                    // 16 shifts the child 8 px and leaves 8 px before the next one.
                    lp.y = lp.topMargin + rowTop + getVerticalSpacing(child) / 2;
                    lp.x = cursorX + lp.leftMargin + getHorizontalSpacing(child) / 2;

                    // Advances by the same footprint that finishRow summed, so gravity offsets and
                    // positions agree.
                    cursorX += lp.leftMargin + width + lp.rightMargin + getHorizontalSpacing(child);
                }
                rowTop += currentRowHeight;
            }

            int measuredWidth = sizeWidth;
            int measuredHeight = sizeHeight;

            if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.UNSPECIFIED) {
                // When the parent does not fix the width, the widest row's cursor extent plus
                // horizontal padding is used.
                measuredWidth = maxRowWidth + getPaddingRight() + getPaddingLeft();
            }
            if (modeHeight == MeasureSpec.AT_MOST || modeHeight == MeasureSpec.UNSPECIFIED) {
                // rowTop already starts at the top padding, so only the bottom padding is added.
                measuredHeight = rowTop + getPaddingBottom();
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        } else if (orientation == 3) {
            int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
            int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

            int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
            int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

            // The height-bound counterpart of contentWidth: columns wrap once a child would pass
            // it.
            contentHeight = sizeHeight - getPaddingTop() - getPaddingBottom();

            weightedChildren = new ArrayList();
            columns = new ArrayList();
            columnWidths = new ArrayList();
            columnHeights = new ArrayList();
            maxColumnHeight = 0;

            // Unlike row mode, lastGroupId is not reset here, so it keeps the value left by the
            // previous measure pass.
            startColumn();

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                LayoutParam lp = (LayoutParam) child.getLayoutParams();
                int childWidth = lp.width;
                int childHeight = lp.height;

                int childHoriztonalSpacing = getHorizontalSpacing(child);
                int childVerticalSpacing = getVerticalSpacing(child);

                // Used for the child's width spec: UNSPECIFIED when the child asks for a negative
                // width (MATCH_PARENT, WRAP_CONTENT), or for width 0 while the parent's width is
                // unspecified; otherwise EXACTLY.
                int childWidthMode = modeWidth == MeasureSpec.UNSPECIFIED && childWidth == 0 || childWidth < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY;

                int newGroupId = lp.groupId;
                if (newGroupId != lastGroupId) {
                    // A new group closes the open column, handing its leftover height to any
                    // queued weighted children.
                    finishColumn(contentHeight - cursorY);
                    startColumn();
                    lastGroupId = newGroupId;
                }
                // A MATCH_PARENT-height child fills the rest of the column, or a whole new column,
                // and the column is closed right after it.
                if (lp.height == LayoutParams.MATCH_PARENT) {
                    // special case
                    if (cursorY + lp.topMargin + lp.height + lp.bottomMargin + childVerticalSpacing <= contentHeight) {
                        // Example: contentHeight 500, cursorY 200, margins 0 and spacing 0 give h
                        // = 300.
                        int h = contentHeight - cursorY - lp.topMargin - lp.bottomMargin - childVerticalSpacing;
                        currentColumn.add(i);
                        cursorY = contentHeight;

                        if (lp.height != LayoutParams.WRAP_CONTENT) {
                            child.measure(MeasureSpec.makeMeasureSpec(lp.width, childWidthMode), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                            childWidth = child.getMeasuredWidth();
                            childHeight = child.getMeasuredHeight();
                        }

                        currentColumnWidth = Math.max(currentColumnWidth, childWidth + lp.leftMargin + lp.rightMargin + childHoriztonalSpacing);
                        // Leftover 0 means weighted children queued earlier in this column are
                        // measured at height 0.
                        finishColumn(0);
                        startColumn();
                    } else {
                        finishColumn(0);
                        startColumn();
                        // The child fills a fresh column, so only its own margins and spacing are
                        // taken from contentHeight.
                        int h = contentHeight - lp.topMargin - lp.bottomMargin - childVerticalSpacing;
                        currentColumn.add(i);
                        cursorY = contentHeight;

                        if (lp.height != LayoutParams.WRAP_CONTENT) {
                            child.measure(MeasureSpec.makeMeasureSpec(lp.width, childWidthMode), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                            childWidth = child.getMeasuredWidth();
                            childHeight = child.getMeasuredHeight();
                        }

                        currentColumnWidth = Math.max(currentColumnWidth, childWidth + lp.leftMargin + lp.rightMargin + childHoriztonalSpacing);
                        finishColumn(0);
                        startColumn();
                    }
                } else {
                    // A weighted child's height comes from the leftover space that finishColumn
                    // shares out; cursorY only reserves its margins and spacing.
                    if (lp.height == 0 && lp.weight != 0.0F) {
                        // child specifies the MATCH_CONSTRAINT behavior. (height = 0dp)
                        currentColumn.add(i);
                        totalWeight += lp.weight;
                        weightedChildren.add(i);
                        cursorY += lp.topMargin + lp.bottomMargin + childVerticalSpacing;
                        // Skips the rest of this iteration; the weighted child is measured later
                        // in finishColumn.
                        continue;
                    } else {
                        if (lp.height == LayoutParams.WRAP_CONTENT) {
                            child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.UNSPECIFIED));
                            childWidth = child.getMeasuredWidth();
                            childHeight = child.getMeasuredHeight();
                        }
                        // Fit test along the vertical axis, counting margins and spacing as row
                        // mode does.
                        if (cursorY + lp.topMargin + childHeight + lp.bottomMargin + childVerticalSpacing <= contentHeight) {
                            // this child will fit in this column
                            currentColumn.add(i);
                            cursorY += lp.topMargin + childHeight + lp.bottomMargin + childVerticalSpacing;
                            if (lp.height != LayoutParams.WRAP_CONTENT) {
                                child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                                childWidth = child.getMeasuredWidth();
                                childHeight = child.getMeasuredHeight();
                            }
                            if (childHeight + lp.topMargin + lp.bottomMargin != 0) {
                                currentColumnWidth = Math.max(currentColumnWidth, childWidth + lp.leftMargin + lp.rightMargin + childHoriztonalSpacing);
                            }
                        } else {
                            // this child won't fit in this column
                            finishColumn(contentHeight - cursorY);
                            startColumn();
                            currentColumn.add(i);
                            // cursorY restarts at this child's footprint. A child taller than
                            // contentHeight fills its column alone, because the next child fails
                            // the fit test.
                            cursorY = lp.topMargin + childHeight + lp.bottomMargin + childVerticalSpacing;
                            if (lp.height != LayoutParams.WRAP_CONTENT) {
                                child.measure(MeasureSpec.makeMeasureSpec(childWidth, childWidthMode), MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
                                childWidth = child.getMeasuredWidth();
                                childHeight = child.getMeasuredHeight();
                            }
                            // Column widths include horizontal spacing, so columns sit side by
                            // side with no extra gap.
                            currentColumnWidth = Math.max(currentColumnWidth, childWidth + lp.leftMargin + lp.rightMargin + childHoriztonalSpacing);
                        }
                    }
                }
            }

            // Closes the last column so that its children are positioned.
            finishColumn(contentHeight - cursorY);

            // position the elements vertically and horizontally
            int columnLeft = getPaddingLeft();

            for (int i = 0; i < columns.size(); i++) {
                List currentColumn = (List) columns.get(i);
                // The loop reuses the shared currentColumnWidth field as its scratch value; the
                // first pass is already done, so nothing else reads it here.
                currentColumnWidth = (Integer) columnWidths.get(i);
                int actualColumnHeight = (Integer) columnHeights.get(i);

                // 3 and 5 align the column to the end, 2 centers it
                switch (gravity) {
                    case 5:
                    case 3: {
                        // Example: paddingTop 8, contentHeight 500 and a column height of 300 give
                        // cursorY 208.
                        cursorY = getPaddingTop() + contentHeight - actualColumnHeight;
                    }
                    break;
                    case 2: {
                        cursorY = getPaddingTop() + (contentHeight - actualColumnHeight) / 2;
                    }
                    break;
                    default: {
                        cursorY = getPaddingTop();
                    }
                }

                for (Integer i2 : (List<Integer>) currentColumn) {
                    View child = getChildAt(i2);
                    LayoutParam lp = (LayoutParam) child.getLayoutParams();
                    int height = child.getMeasuredHeight();

                    // Half the spacing goes before the child and half after, as in row mode.
                    lp.y = lp.topMargin + cursorY + getVerticalSpacing(child) / 2;
                    // Every child in a column shares the same left edge, plus its own margin and
                    // half its spacing.
                    lp.x = columnLeft + lp.leftMargin + getHorizontalSpacing(child) / 2;

                    cursorY += lp.topMargin + height + lp.bottomMargin + getVerticalSpacing(child);
                }
                // Each column's x offset is the sum of all earlier column widths, starting from
                // the left padding.
                columnLeft += currentColumnWidth;
            }

            int measuredWidth = sizeWidth;
            int measuredHeight = sizeHeight;

            if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.UNSPECIFIED) {
                // columnLeft already includes the left padding, so only the right padding is
                // added.
                measuredWidth = columnLeft + getPaddingRight();
            }
            if (modeHeight == MeasureSpec.AT_MOST || modeHeight == MeasureSpec.UNSPECIFIED) {
                // The tallest column's cursor extent plus vertical padding.
                measuredHeight = maxColumnHeight + getPaddingTop() + getPaddingBottom();
            }

            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions come only from the last onMeasure; no sizes are computed here.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped here, though onMeasure still placed them in a line.
            if (child.getVisibility() == View.GONE)
                continue;
            LayoutParam lp = (LayoutParam) child.getLayoutParams();
            int x = lp.x;
            int y = lp.y;
            // Uses the measured size from onMeasure, so a child is laid out at exactly the size it
            // was measured at.
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }

    /**
     * Gravity only takes effect in onMeasure, so a changed value requests a new layout pass; an
     * unchanged value does nothing.
     */
    public void setGravity(int gravity) {
        boolean trigger = gravity != this.gravity;
        this.gravity = gravity;
        if (trigger) {
            requestLayout();
        }
    }

    /**
     * Per-child settings for the layout, plus the x and y that onMeasure computes and onLayout
     * applies.
     */
    public static class LayoutParam extends MarginLayoutParams {
        /**
         * Weight stays -1 for params built in code; the XML constructor sets it to 0 when the
         * attribute is absent.
         */
        public float weight = -1.0F;
        /**
         * Children that share a group id may share a line; a change in id between neighbours
         * starts a new line.
         */
        public int groupId = Integer.MIN_VALUE;
        public int horizontalSpacing = 0;
        public int verticalSpacing = 0;
        /**
         * Positions relative to the layout, written by onMeasure. They stay -1 until a measure
         * pass has run.
         */
        public int x = -1;
        public int y = -1;

        public LayoutParam(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
        }

        public LayoutParam(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FlowLayout, 0, 0);

            try {
                // Read with getInt, so the weight always holds a whole number.
                weight = a.getInt(R.styleable.FlowLayout_layout_weight, 0);
                groupId = a.getInt(R.styleable.FlowLayout_layout_groupId, Integer.MIN_VALUE);
                // -1 when absent, so that the layout's spacing is used instead of 0.
                horizontalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_layout_horizontalSpacing, 0xFFFFFFFF);
                verticalSpacing = a.getDimensionPixelSize(R.styleable.FlowLayout_layout_verticalSpacing, 0xFFFFFFFF);
            } finally {
                a.recycle();
            }
        }

        public LayoutParam(int width, int height) {
            super(width, height);
        }
    }
}
