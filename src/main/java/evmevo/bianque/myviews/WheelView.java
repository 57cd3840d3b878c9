package evmevo.bianque.myviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

/**
 * 滚轮选择控件：shows the adapter's items in a vertical wheel of VISIBLE_ITEMS rows. The user drags
 * or flings it; it settles on the item nearest the middle band, which getCurrentItem returns. A
 * tap on a row scrolls that row into the middle.
 */
public class WheelView extends View {

    /** Text size in pixels, read when the wheel is measured and drawn. */
    public static int TEXT_SIZE = 36;
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_MILLIS = 200;

    private WheelAdapter adapter;
    /** Scroll position in items: 0 has item 0 in the middle, 1.5 is half way between 1 and 2. */
    private float pos;
    private final OverScroller scroller;
    private final GestureDetector detector;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#3CB371"));
        linePaint.setStrokeWidth(Math.max(1f, context.getResources().getDisplayMetrics().density));
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                pos = clamp(pos + dy / itemHeight());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                int h = itemHeight();
                scroller.fling(0, Math.round(pos * h), 0, Math.round(-vy), 0, 0, 0, maxIndex() * h);
                // End on a whole item.
                int end = Math.round((float) scroller.getFinalY() / h) * h;
                scroller.setFinalY(end);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight());
                scrollTo(Math.round(pos) + rows);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        scroller.forceFinished(true);
        pos = clamp(pos);
        requestLayout();
        invalidate();
    }

    /**
     * Index of the item in (or settling into) the middle band.
     */
    public int getCurrentItem() {
        float p = scroller.isFinished() ? pos : (float) scroller.getFinalY() / itemHeight();
        return Math.round(clamp(p));
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private int maxIndex() {
        return Math.max(0, count() - 1);
    }

    private float clamp(float p) {
        return Math.max(0, Math.min(maxIndex(), p));
    }

    private int itemHeight() {
        return Math.max(1, TEXT_SIZE * 2);
    }

    private void scrollTo(int index) {
        int h = itemHeight();
        int from = Math.round(pos * h);
        int to = Math.round(clamp(index)) * h;
        scroller.forceFinished(true);
        scroller.startScroll(0, from, 0, to - from, SNAP_MILLIS);
        postInvalidateOnAnimation();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            // Released without a fling: settle on the nearest item.
            scrollTo(Math.round(pos));
        }
        if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            pos = clamp((float) scroller.getCurrY() / itemHeight());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wantH = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        int wantW = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantW, widthMeasureSpec), resolveSize(wantH, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        // The middle band that marks the chosen item.
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
        int n = count();
        if (n == 0) {
            return;
        }
        textPaint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2f;
        int first = Math.max(0, (int) Math.floor(pos) - VISIBLE_ITEMS / 2 - 1);
        int last = Math.min(n - 1, (int) Math.ceil(pos) + VISIBLE_ITEMS / 2 + 1);
        int current = Math.round(pos);
        for (int i = first; i <= last; i++) {
            float dist = i - pos;
            float y = centerY + dist * h;
            if (y < -h || y > getHeight() + h) {
                continue;
            }
            // Fade with distance from the middle.
            float alpha = Math.max(0.2f, 1f - Math.abs(dist) / (VISIBLE_ITEMS / 2f + 1));
            textPaint.setColor(i == current ? Color.BLACK : Color.GRAY);
            textPaint.setAlpha((int) (255 * alpha));
            String text = adapter.getItem(i);
            canvas.drawText(text == null ? "" : text, centerX, y + baseline, textPaint);
        }
    }
}
