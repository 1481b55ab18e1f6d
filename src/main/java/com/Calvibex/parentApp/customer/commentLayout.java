/*
 * A LinearLayout that shifts itself vertically by a fraction of its own height. If the view has no
 * height yet, the fraction is stored and a one-shot pre-draw listener applies it just before the
 * first frame.
 */
package com.Calvibex.parentApp.customer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class commentLayout extends LinearLayout {
    private float yFraction =0;
    private ViewTreeObserver.OnPreDrawListener preDrawListener=null;

    public commentLayout(Context context) {
        super(context);
    }

    public commentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public commentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setYFraction(float fraction)
    {
        this.yFraction =fraction;
        //还没完成绘制无法或许到实际高度
        if(getHeight()==0){
            if(preDrawListener==null){
                preDrawListener=new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removing the listener first makes it fire once. The recursive call reads
                        // the field, so it applies the latest fraction set, not the one passed
                        // when the listener was added.
                        getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        setYFraction(yFraction);
                        return true;
                    }
                };
                getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }

        }else {
            // Example: a height of 200 px and a fraction of 0.5 move the view down 100 px, and a
            // fraction of -1 moves it up by its whole height.
            float translationY=getHeight()*fraction;
            setTranslationY(translationY);
        }
    }
}
