// Stand-in for the zzhoujay RichText library (not served): shows HTML in a TextView with clickable links.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;

/**
 * RichText.from(html).urlClick(listener).into(textView): the HTML is rendered at once with
 * Html.fromHtml. A tapped link goes to the listener; if it returns false the link opens as usual
 * (ACTION_VIEW).
 */
public class RichText {

    private final String html;
    private OnUrlClickListener urlClickListener;

    private RichText(String html) {
        this.html = html;
    }

    public static RichText from(String html) {
        return new RichText(html);
    }

    public RichText urlClick(OnUrlClickListener listener) {
        urlClickListener = listener;
        return this;
    }

    public RichText into(TextView textView) {
        SpannableStringBuilder sb = new SpannableStringBuilder(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        for (final URLSpan span : sb.getSpans(0, sb.length(), URLSpan.class)) {
            int start = sb.getSpanStart(span), end = sb.getSpanEnd(span), flags = sb.getSpanFlags(span);
            sb.removeSpan(span);
            final OnUrlClickListener l = urlClickListener;
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (l == null || !l.urlClicked(span.getURL())) {
                        span.onClick(widget);
                    }
                }
            }, start, end, flags);
        }
        textView.setText(sb);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }
}
