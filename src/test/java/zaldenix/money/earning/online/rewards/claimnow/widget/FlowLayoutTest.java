/*
 * Robolectric tests that build a FlowLayout in code or inflate it from a layout resource, then
 * measure it, lay it out at the origin and compare each child's box with hand-worked numbers. The
 * worked numbers cover wrapping, weights, match_parent, group changes, padding, spacing and
 * gravity. Helpers create the layout with a chosen orientation, add fixed-size or wrap_content
 * children, and run measure then layout. Orientation 2 flows children in rows and 3 in columns.
 */
package zaldenix.money.earning.online.rewards.claimnow.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zaldenix.money.earning.online.rewards.claimnow.R;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {
    /**
     * Robolectric's application context backs every view the tests create.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    /**
     * An unspecified spec with size 0 leaves that axis free, so the layout sizes that axis from
     * its children.
     */
    private static final int UNSPECIFIED = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

    private FlowLayout flow(int orientation) {
        // The null attribute set leaves every field at its default, so each test sets only what it
        // checks.
        FlowLayout flow = new FlowLayout(context, null);
        flow.orientation = orientation;
        return flow;
    }

    private FlowLayout.LayoutParam add(FlowLayout flow, int width, int height) {
        FlowLayout.LayoutParam lp = new FlowLayout.LayoutParam(width, height);
        flow.addView(new View(context), lp);
        return lp;
    }

    /** Adds three wrap_content "Hello" TextViews and returns their own size, measured alone. */
    private int[] addHellos(FlowLayout flow) {
        for (int i = 0; i < 3; i++) {
            TextView text = new TextView(context);
            text.setText("Hello");
            flow.addView(text, new FlowLayout.LayoutParam(FlowLayout.LayoutParam.WRAP_CONTENT, FlowLayout.LayoutParam.WRAP_CONTENT));
        }
        View alone = flow.getChildAt(0);
        alone.measure(UNSPECIFIED, UNSPECIFIED);
        assertTrue(alone.getMeasuredWidth() > 0 && alone.getMeasuredWidth() < 100);
        return new int[] {alone.getMeasuredWidth(), alone.getMeasuredHeight()};
    }

    private static void layout(FlowLayout flow, int widthSpec, int heightSpec) {
        // Measuring must come first because layout uses the measured size; the frame starts at
        // 0,0, so child positions read as offsets within the layout.
        flow.measure(widthSpec, heightSpec);
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());
    }

    /** Left, top, width and height of child i. */
    private static void assertBox(FlowLayout flow, int i, int left, int top, int width, int height) {
        View child = flow.getChildAt(i);
        // Joining the four numbers into one string makes a failure show the whole box instead of
        // only the first mismatch.
        assertEquals("child " + i + " [left, top, width, height]",
                left + "," + top + "," + width + "," + height,
                child.getLeft() + "," + child.getTop() + "," + child.getWidth() + "," + child.getHeight());
    }

    @Test
    public void inflatedExampleReadsItsAttributes() {
        FlowLayout flow = (FlowLayout) LayoutInflater.from(context).inflate(R.layout.flow_layout_example, null);
        assertEquals(2, flow.orientation);
        assertEquals(2, flow.gravity);
        assertEquals(8, flow.horizontalSpacing);
        assertEquals(8, flow.verticalSpacing);
        FlowLayout.LayoutParam weighted = (FlowLayout.LayoutParam) flow.getChildAt(1).getLayoutParams();
        assertEquals(1.0F, weighted.weight, 0.0F);
        assertEquals(-1, weighted.horizontalSpacing);
        assertEquals(1, ((FlowLayout.LayoutParam) flow.getChildAt(2).getLayoutParams()).groupId);
        FlowLayout.LayoutParam last = (FlowLayout.LayoutParam) flow.getChildAt(5).getLayoutParams();
        assertEquals(Integer.MIN_VALUE, last.groupId);
        assertEquals(0, last.horizontalSpacing);
        assertEquals(16, last.verticalSpacing);

        // The rows step down as 4, then 52 = 4+40+8, then 104 = 52+40+4+8. The last child's own
        // vertical spacing of 16 gives 8 above it and 8 below, so the height is 104+40+8 = 152.
        // Child 1 takes its inherited 8 spacing (4 each side) and the rest of the row, ending at
        // 296.
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 0, 4, 4, 80, 40);
        assertBox(flow, 1, 92, 4, 204, 40);
        assertBox(flow, 2, 4, 52, 80, 40);
        assertBox(flow, 3, 92, 52, 80, 40);
        assertBox(flow, 4, 180, 52, 116, 40);
        assertBox(flow, 5, 110, 104, 80, 40);
        assertEquals(152, flow.getMeasuredHeight());
    }

    @Test
    public void weightsShareTheLeftoverInProportion() {
        FlowLayout flow = flow(2);
        add(flow, 0, 40).weight = 1;
        add(flow, 0, 40).weight = 2;
        // The whole 300 is left over and splits 1:2 into 100 and 200.
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 0, 0, 0, 100, 40);
        assertBox(flow, 1, 100, 0, 200, 40);
    }

    @Test
    public void matchParentTakesTheRestOfItsRowOrAFreshRow() {
        FlowLayout flow = flow(2);
        add(flow, 100, 40);
        add(flow, FlowLayout.LayoutParam.MATCH_PARENT, 40);
        add(flow, 250, 40);
        add(flow, FlowLayout.LayoutParam.MATCH_PARENT, 40).leftMargin = 60;
        // Child 1 fills the 200 left after child 0. Child 2 (250) cannot fit beside it, so it
        // starts a row at top 40. Child 3 plus its 60 margin cannot fit after 250, so it takes a
        // fresh row with width 300-60 = 240. That gives three rows of 40, height 120.
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 1, 100, 0, 200, 40);
        assertBox(flow, 2, 0, 40, 250, 40);
        assertBox(flow, 3, 60, 80, 240, 40);
        assertEquals(120, flow.getMeasuredHeight());
    }

    @Test
    public void aGroupIdChangeStartsANewRow() {
        FlowLayout flow = flow(2);
        add(flow, 50, 40).groupId = 1;
        add(flow, 50, 40).groupId = 1;
        add(flow, 50, 40).groupId = 2;
        // All three would fit in 300, yet the change from group 1 to 2 still moves child 2 to a
        // new row.
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 1, 50, 0, 50, 40);
        assertBox(flow, 2, 0, 40, 50, 40);
    }

    @Test
    public void wrapContentChildrenFlowAtTheirOwnSizeInRows() {
        FlowLayout flow = flow(2);
        int[] size = addHellos(flow);
        FlowLayout.LayoutParam weighted = new FlowLayout.LayoutParam(0, FlowLayout.LayoutParam.WRAP_CONTENT);
        weighted.weight = 1;
        flow.addView(new TextView(context), weighted);
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 0, 0, 0, size[0], size[1]);
        assertBox(flow, 2, 2 * size[0], 0, size[0], size[1]);
        // The weighted empty text has width 0 and takes what the three texts leave, 300 - 3w.
        assertBox(flow, 3, 3 * size[0], 0, 300 - 3 * size[0], size[1]);
        assertEquals(size[1], flow.getMeasuredHeight());
    }

    @Test
    public void wrapContentChildrenFlowAtTheirOwnSizeInColumns() {
        FlowLayout flow = flow(3);
        int[] size = addHellos(flow);
        layout(flow, UNSPECIFIED, exactly(300));
        assertBox(flow, 0, 0, 0, size[0], size[1]);
        assertBox(flow, 2, 0, 2 * size[1], size[0], size[1]);
        assertEquals(size[0], flow.getMeasuredWidth());
    }

    @Test
    public void paddingIsOutsideEveryRowAndColumnAndCountedOnceInTheWrappedSize() {
        FlowLayout rows = flow(2);
        rows.setPadding(16, 16, 16, 16);
        for (int i = 0; i < 6; i++) {
            add(rows, 105, 40);
        }
        // Padding leaves 360-32 = 328, so three 105-wide children (315) fit per row. The wrapped
        // width is 315+32 = 347 and the height is 2*40+32 = 112.
        layout(rows, MeasureSpec.makeMeasureSpec(360, MeasureSpec.AT_MOST), UNSPECIFIED);
        assertBox(rows, 0, 16, 16, 105, 40);
        assertBox(rows, 2, 226, 16, 105, 40);
        assertBox(rows, 3, 16, 56, 105, 40);
        assertEquals(347, rows.getMeasuredWidth());
        assertEquals(112, rows.getMeasuredHeight());

        FlowLayout columns = flow(3);
        columns.setPadding(10, 20, 10, 20);
        for (int i = 0; i < 5; i++) {
            add(columns, 50, 100);
        }
        // Vertical padding leaves 300-40 = 260, so two 100-tall children fit per column, giving
        // columns of 2, 2 and 1. The width is 3*50+20 = 170 and the height is 200+40 = 240.
        layout(columns, MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST));
        assertBox(columns, 1, 10, 120, 50, 100);
        assertBox(columns, 2, 60, 20, 50, 100);
        assertEquals(170, columns.getMeasuredWidth());
        assertEquals(240, columns.getMeasuredHeight());
    }

    @Test
    public void childrenAddedFromCodeWithDefaultLayoutOrPlainParams() {
        FlowLayout flow = flow(2);
        TextView text = new TextView(context);
        text.setText("Hello");
        flow.addView(text);
        flow.addView(new View(context), new ViewGroup.LayoutParams(80, 40));
        flow.addView(new View(context), new FlowLayout.LayoutParam(80, 40));
        // The text added without params fills the full 300 width. Plain ViewGroup params are
        // accepted, and their children start a second row at the text's height.
        layout(flow, exactly(300), UNSPECIFIED);
        int height = text.getMeasuredHeight();
        assertTrue(height > 0 && height < 100);
        assertBox(flow, 0, 0, 0, 300, height);
        assertBox(flow, 1, 0, height, 80, 40);
        assertBox(flow, 2, 80, height, 80, 40);
    }

    @Test
    public void spacingIsHalfBeforeAndHalfAfterEachChildInRowsAndColumns() {
        FlowLayout rows = flow(2);
        rows.horizontalSpacing = 16;
        for (int i = 0; i < 4; i++) {
            add(rows, 80, 40).horizontalSpacing = -1;
        }
        // A child spacing of -1 takes the layout's 16 as 8 before and 8 after. Child 1 then sits
        // at 8+80+8+8 = 104, and child 3 would end past 300, so it wraps.
        layout(rows, exactly(300), UNSPECIFIED);
        assertBox(rows, 1, 104, 0, 80, 40);
        assertBox(rows, 2, 200, 0, 80, 40);
        assertBox(rows, 3, 8, 40, 80, 40);

        FlowLayout columns = flow(3);
        columns.verticalSpacing = 10;
        for (int i = 0; i < 3; i++) {
            add(columns, 40, 80).verticalSpacing = -1;
        }
        // The halves are 5 each. Child 1 starts at 5+80+5+5 = 95, and a third 90 would pass 200,
        // so child 2 opens a column at x 40.
        layout(columns, UNSPECIFIED, exactly(200));
        assertBox(columns, 0, 0, 5, 40, 80);
        assertBox(columns, 1, 0, 95, 40, 80);
        assertBox(columns, 2, 40, 5, 40, 80);
    }

    @Test
    public void gravityAlignsRowsByTheirMarginsAndSpacing() {
        FlowLayout flow = flow(2);
        for (int i = 0; i < 3; i++) {
            FlowLayout.LayoutParam lp = add(flow, 80, 40);
            lp.leftMargin = 10;
            lp.rightMargin = 10;
        }
        flow.setGravity(5);
        // Each child spans 100 with margins, so the row uses 300 of 320. Gravity 5 puts the 20
        // before the row (child 0 at 20+10), and gravity 2 splits it as 10 (child 0 at 10+10).
        layout(flow, exactly(320), UNSPECIFIED);
        assertBox(flow, 0, 30, 0, 80, 40);
        assertBox(flow, 2, 230, 0, 80, 40);

        flow.setGravity(2);
        assertTrue(flow.isLayoutRequested());
        layout(flow, exactly(320), UNSPECIFIED);
        assertBox(flow, 0, 20, 0, 80, 40);
        assertBox(flow, 2, 220, 0, 80, 40);

        // Setting the gravity it already has requests no new layout.
        flow.setGravity(2);
        assertFalse(flow.isLayoutRequested());

        FlowLayout columns = flow(3);
        columns.setGravity(3);
        columns.verticalSpacing = 10;
        for (int i = 0; i < 3; i++) {
            add(columns, 40, 50).verticalSpacing = -1;
        }
        // The three 60-tall slots use 180 of 200, and gravity 3 puts the 20 before them: 20+5 =
        // 25.
        layout(columns, UNSPECIFIED, exactly(200));
        assertBox(columns, 0, 0, 25, 40, 50);
        assertBox(columns, 2, 0, 145, 40, 50);
    }

    @Test
    public void weightedChildrenReserveTheirSpacingAndNeverGoBelowZero() {
        FlowLayout flow = flow(2);
        flow.gravity = 2;
        flow.horizontalSpacing = 16;
        add(flow, 80, 40).horizontalSpacing = -1;
        add(flow, 80, 40).horizontalSpacing = -1;
        FlowLayout.LayoutParam one = add(flow, 0, 40);
        one.weight = 1;
        one.horizontalSpacing = -1;
        FlowLayout.LayoutParam two = add(flow, 0, 40);
        two.weight = 2;
        two.horizontalSpacing = -1;
        // Fixed children use 2*96 and weighted ones reserve 2*16, leaving 76. Split 1:2, that is
        // 25.33 and 50.67, which are expected as 25 and 50. Child 3 sits at 200+25+8+8 = 241.
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 0, 8, 0, 80, 40);
        assertBox(flow, 2, 200, 0, 25, 40);
        assertBox(flow, 3, 241, 0, 50, 40);

        one.leftMargin = 100;
        // Editing a param field does not request layout by itself.
        flow.requestLayout();
        // The 100 margin makes the row need 324, so the weighted widths stop at 0. Gravity 2
        // shifts the row by -12, placing child 2 at -12+192+100+8 = 288.
        layout(flow, exactly(300), UNSPECIFIED);
        assertBox(flow, 2, 288, 0, 0, 40);
        assertBox(flow, 3, 304, 0, 0, 40);
    }
}
