/*
 * Draws a tappable tile: a frame bitmap with a line of white text near its centre, sized to a
 * third of what the parent offers. Its appearance comes either from XML attributes in the
 * two-argument constructor or from a ViewBean, and both paths pick the bitmap by using the home
 * index into bitmaps. A touch shrinks the view slightly on press and restores it on release or
 * cancel. A release inside the view's rectangle calls the listener registered through
 * setOnSexangleImageClick, and every touch event is consumed, so the view always sees the whole
 * gesture.
 */
package com.lorvitia.smalllovely.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.lorvitia.smalllovely.R;
import com.lorvitia.smalllovely.util.LogUtil;
import com.lorvitia.smalllovely.util.Utils;

@SuppressLint("AppCompatCustomView")
public class HexagonalButton extends ImageView {
    private static final String TAG = "HexagonalButton";
    private Paint paint = new Paint();
    private Context mContext;
    private int mWidth;
    private int mHeight;
    private int mLenght;
    private int centreX, centreY;
    private float textsize = 24;
    private String texts;
    private int state = 1, home;
    /**
     * Field initializers run after the super constructor returns, so getResources() already has
     * the context. The seven entries are indexed by ViewBean.getColor(), which must be 0 to 6.
     */
    private int[] colors = new int[]{getResources().getColor(R.color.color_flight),
            getResources().getColor(R.color.color_train), getResources().getColor(R.color.color_setting),
            getResources().getColor(R.color.color_sales), getResources().getColor(R.color.color_hotel),
            getResources().getColor(R.color.color_user), getResources().getColor(R.color.color_remind)};

    /**
     * Seven slots, all decoded from the same frame resource and indexed by home; a home outside 0
     * to 6 throws ArrayIndexOutOfBoundsException in the constructor.
     */
    private Bitmap[] bitmaps = new Bitmap[]{
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame),
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame),
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame),
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame),
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame),
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame),
            BitmapFactory.decodeResource(getResources(), R.drawable.honeycomb__icon_frame)};
    private int color;
    private Bitmap home_flight;

    public HexagonalButton(Context context) {
        super(context);
        mContext = context;
    }

    public HexagonalButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index: 0 color, 1 text size, 3 home, 4 text; index 2 is not read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.sexangleImageView);
        // Unlike the ViewBean path, the XML color is taken as the raw value rather than as an
        // index into colors.
        color = a.getInt(0, 0);
        textsize = a.getDimension(1, 24);
        home = a.getInt(3, 0);
        texts = a.getString(4);
        a.recycle();
        home_flight = bitmaps[home];
    }

    public HexagonalButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public HexagonalButton(Context mContext, ViewBean bean) {
        super(mContext);
        this.mContext = mContext;

        setCustomAttributes(bean);
    }

    private void setCustomAttributes(ViewBean bean) {
        this.textsize = bean.getTextsize();
        this.home = bean.getHome();
        this.texts = bean.getTexts();
        this.home_flight = bitmaps[home];
        this.color = colors[bean.getColor()];
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWidth = getWidth();
        mHeight = getHeight();
        centreX = mWidth / 2;
        centreY = mHeight / 2;
        // mWidth and mHeight are refreshed on each draw.
        mLenght = mWidth / 2;
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(textsize);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setAntiAlias(true);
        canvas.drawBitmap(home_flight, 0, 0, paint);
        LogUtil.d(TAG, "view width:" + getWidth() + " text width:" + Utils.getStringWidth(paint,texts));
        // The text starts 22 pixels left of a centred position, with its baseline at two thirds of
        // the height; for a 300 by 300 view and text 100 wide, x is 150 - 50 - 22 = 78 and y is
        // 200.
        canvas.drawText(texts, getWidth() / 2 - Utils.getStringWidth(paint,texts) / 2 - 22, getHeight() / 1.5f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both scales pivot on the view's centre. setFillAfter keeps the 0.98 size after the press
        // animation ends, until the release or cancel animation replaces it.
        Animation animationFor = new ScaleAnimation(1f, 0.98f, 1f, 0.98f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation animationBack = new ScaleAnimation(0.98f, 1f, 0.98f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationFor.setDuration(100);
        animationFor.setFillAfter(true);
        animationBack.setDuration(100);
        animationBack.setFillAfter(true);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                Log.d("View", "MotionEvent.ACTION_DOWN");
                startAnimation(animationFor);
                float mRadius = getWidth() / 2f;
                // For a circumradius r, here half the width, 3r²/4 is the square of a regular
                // hexagon's apothem (r times √3/2), so the test asks whether the touch lies in the
                // hexagon's inscribed circle. For a 200 by 200 view, r is 100 and the limit is
                // 7500; a touch at (150, 100) gives 50² = 2500 and triggers a redraw.
                float area = 3 * mRadius * mRadius / 4;
                float distanceSqrt = (event.getX() - getWidth() / 2)
                        * (event.getX() - getWidth() / 2)
                        + (event.getY() - getHeight() / 2)
                        * (event.getY() - getHeight() / 2);
                if (distanceSqrt <= area) {
                    invalidate();
                }
                break;
            }
            // The click fires on a release inside the button; one dragged off it cancels the press.
            case MotionEvent.ACTION_UP: {
                Log.d("View", "MotionEvent.ACTION_UP");
                startAnimation(animationBack);
                if (mListener != null && event.getX() >= 0 && event.getX() < getWidth()
                        && event.getY() >= 0 && event.getY() < getHeight()) {
                    mListener.onClick(HexagonalButton.this);
                }
                invalidate();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                Log.d("View", "MotionEvent.ACTION_CANCEL");
                startAnimation(animationBack);
                paint.setColor(Color.BLACK);
                paint.setAlpha(60);
                invalidate();
                break;
            }
            default:
                break;
        }

        // Returning true for every action keeps this view as the target of the gesture, so
        // ACTION_UP and ACTION_CANCEL reach it.
        return true;
    }

    /**
     * The size is multiplied before the integer division, so an offer of 1000 pixels gives 333.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A third of the size the parent offers, known before the first draw.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec) * 1 / 3, MeasureSpec.getSize(heightMeasureSpec) * 1 / 3);
    }

    /**
     * Null until setOnSexangleImageClick is called; ACTION_UP checks for null, so until then a
     * release only animates and redraws.
     */
    private OnSexangleImageClickListener mListener;

    public void setOnSexangleImageClick(OnSexangleImageClickListener listener) {
        mListener = listener;
    }

    public interface OnSexangleImageClickListener {
        void onClick(View v);
    }
}
