/*
 * A text view that sets the OpenSans-Bold typeface from the app's assets in each of its three
 * constructors, so it shows bold text whether it is built in code or inflated from layout XML;
 * onDraw only passes through to the parent.
 */
package com.elrivel.vehiclecustomerapp.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class BoldTextView extends AppCompatTextView {

    public BoldTextView(Context context) {
        super(context);
        // Each instance loads its own Typeface from the asset file when it is constructed.
        setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf"));
    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf"));
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "OpenSans-Bold.ttf"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

}
