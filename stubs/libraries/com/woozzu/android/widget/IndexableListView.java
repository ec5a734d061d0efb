// Stand-in for the IndexableListView library (no registry serves it): a ListView with a strip of
// section letters down its right edge, taken from the adapter's SectionIndexer. Touching a letter
// jumps to getPositionForSection of that section. setFastScrollEnabled shows or hides the strip.
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {
    private boolean indexEnabled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexEnabled = enabled;
        invalidate();
    }

    private Object[] sections() {
        ListAdapter adapter = getAdapter();
        return indexEnabled && adapter instanceof SectionIndexer ? ((SectionIndexer) adapter).getSections() : null;
    }

    private float stripWidth() {
        return 24 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        Object[] sections = sections();
        if (sections == null || sections.length == 0) {
            return;
        }
        float cell = (float) getHeight() / sections.length;
        paint.setTextSize(Math.min(cell, stripWidth()) * 0.8f);
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(String.valueOf(sections[i]), getWidth() - stripWidth() / 2, cell * (i + 0.8f), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Object[] sections = sections();
        if (sections != null && sections.length > 0 && ev.getX() >= getWidth() - stripWidth()) {
            int section = (int) (ev.getY() * sections.length / getHeight());
            section = Math.max(0, Math.min(sections.length - 1, section));
            setSelection(((SectionIndexer) getAdapter()).getPositionForSection(section));
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
