/*
 * Stand-in for the ad service's banner view: no ad network is reached. A loaded slot shows the
 * word "Ad", it runs between resume and pause, and a destroyed slot shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad");
    }

    public void resume() {
        setEnabled(true);
    }

    public void pause() {
        setEnabled(false);
    }

    public void destroy() {
        setText("");
    }
}
