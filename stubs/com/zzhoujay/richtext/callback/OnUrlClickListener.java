// Stand-in for the zzhoujay RichText library (not served): told of a tapped link; true means handled.
package com.zzhoujay.richtext.callback;

public interface OnUrlClickListener {
    boolean urlClicked(String url);
}
