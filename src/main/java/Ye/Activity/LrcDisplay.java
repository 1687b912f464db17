/*
 * Draws a lyric panel centred in the view. The current sentence is drawn in orange at the middle,
 * earlier sentences are stacked upward and later ones downward in black, one row every textDivide
 * pixels. A caller first hands over the parsed sentences with setSentenceList. It then moves the
 * highlight either by playback time through updateLrcIndex or directly through setCurrentLrcIndex.
 * big and small rescale text size and row spacing together, and onSizeChanged supplies the width
 * and height that onDraw centres on.
 */
package Ye.Activity;

import Ye.Model.Sentence;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

public class LrcDisplay extends TextView {
    private List<Sentence> sentenceList;

    /**
     * Filled by onSizeChanged; onDraw stops stacking rows once they pass 0 or this height.
     */
    private int            displayHeight;

    private int            displayWidth;

    private Paint          notCurrentPaint;

    private Paint          currentPaint;

    private float          textSize;

    private int            notCurrentColor = Color.BLACK;

    private Paint.Style    notCurrentStyle = Paint.Style.FILL;

    private Typeface       notCurrentTypeFace = Typeface.SANS_SERIF;

    /**
     * Row spacing in pixels at scale 1.0; textDivide is this value times scale, truncated to an
     * int.
     */
    private int            originTextDivide = 30;

    private int            textDivide;

    private int            currentColor    = Color.argb(255, 255, 162, 0);

    private Paint.Style    currentStyle    = Paint.Style.FILL;

    private Typeface       currentTypeFace = Typeface.SANS_SERIF;

    private float          originTextSize;

    /**
     * Grows or shrinks by 0.1 per big or small call and multiplies both originTextSize and
     * originTextDivide.
     */
    private float          scale = 1.0f;

    /**
     * -1 means no sentence is active, and onDraw then shows only the fixed message.
     */
    private int            currentIndex    = -1;

    private boolean        isLoadLrc = false;


    public LrcDisplay(Context context,float density) {
        super(context);

        // Base text size is 18 pixels per density unit, e.g. density 2.0 gives 36-pixel text.
        originTextSize = 18 * density;
        textDivide = originTextDivide;

        initialPaint();

        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int tempX = displayWidth / 2;

        int tempY = displayHeight / 2;
        // Without a list, or when no sentence matches the current time, only a fixed message is
        // drawn at the centre.
        if (currentIndex == -1 || !isLoadLrc) {
            canvas.drawText("暂无该歌词文件", tempX, tempY, notCurrentPaint);
            return;
        }
        else {
            canvas.drawText(sentenceList.get(currentIndex).getContent(), tempX, tempY, currentPaint);
            tempY = displayHeight / 2 - textDivide;

            // Walks back from the sentence before the current one, moving up one row each time,
            // and stops once a row reaches the top edge.
            for (int i = currentIndex - 1; i >= 0; --i) {
                canvas.drawText(sentenceList.get(i).getContent(), tempX, tempY, notCurrentPaint);
                tempY -= textDivide;

                if (tempY <= 0)
                    break;
            }
            tempY = displayHeight / 2 + textDivide;
            // Walks forward from the sentence after the current one, moving down one row each
            // time, and stops once a row reaches the bottom edge.
            for (int i = currentIndex + 1; i <= sentenceList.size() - 1; ++i) {
                canvas.drawText(sentenceList.get(i).getContent(), tempX, tempY, notCurrentPaint);
                tempY += textDivide;

                if (tempY >= displayHeight)
                    break;
            }
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        displayWidth = w;
        displayHeight = h;
    }

    private void initialPaint() {
        notCurrentPaint = new Paint();
        notCurrentPaint.setColor(notCurrentColor);
        notCurrentPaint.setTextSize(textSize);
        notCurrentPaint.setStyle(notCurrentStyle);
        notCurrentPaint.setTextAlign(Paint.Align.CENTER);
        // This call replaces the earlier setTextSize(textSize), since textSize stays 0 until big
        // or small runs.
        notCurrentPaint.setTextSize(originTextSize);
        notCurrentPaint.setAntiAlias(true);
        notCurrentPaint.setTypeface(notCurrentTypeFace);

        currentPaint = new Paint();
        currentPaint.setColor(currentColor);
        currentPaint.setTextSize(textSize);
        currentPaint.setStyle(currentStyle);
        currentPaint.setTextAlign(Paint.Align.CENTER);
        currentPaint.setTextSize(originTextSize);
        currentPaint.setAntiAlias(true);
        currentPaint.setTypeface(currentTypeFace);
    }

    public void setSentenceList(List<Sentence> sentenceList) {
        this.sentenceList = sentenceList;
        // onDraw ignores currentIndex until this flag is set.
        isLoadLrc = true;
    }

    /**
     * Picks the first sentence whose isInTime accepts millis, and falls back to -1 when none does.
     * setSentenceList must have run first.
     */
    public void updateLrcIndex(long millis) {
        for (Sentence sentence : sentenceList) {
            if (sentence.isInTime(millis)) {
                currentIndex = sentenceList.indexOf(sentence);
                return;
            }
        }
        currentIndex = -1;
    }

    public void setCurrentLrcIndex(int index) {
        currentIndex = index;
    }

    /**
     * Recomputes size and spacing from the unscaled bases, so steps add up rather than compound;
     * e.g. after two calls scale is about 1.2 and textDivide is (int)(30 × 1.2) = 36.
     */
    public void big() {
        scale = (float) (scale + 0.1);
        textSize = originTextSize * scale;
        textDivide = (int) (originTextDivide * scale);
        currentPaint.setTextSize(textSize);
        notCurrentPaint.setTextSize(textSize);
    }

    /**
     * Same as big with a step of 0.1 downward.
     */
    public void small() {
        scale = (float) (scale - 0.1);
        textSize = originTextSize * scale;
        textDivide = (int) (originTextDivide * scale);
        currentPaint.setTextSize(textSize);
        notCurrentPaint.setTextSize(textSize);
    }

}
