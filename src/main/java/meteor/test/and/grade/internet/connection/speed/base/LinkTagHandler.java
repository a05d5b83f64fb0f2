/*
 * Serves as an Html tag handler for the agreement text. For each known custom tag it marks where
 * the tag opens, and at the close it wraps the text in between in a clickable span. The terms and
 * privacy spans open their resource URLs through the activity. The settings span asks the
 * activity's agreement presenter to open the data-collection settings.
 */
package meteor.test.and.grade.internet.connection.speed.base;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

import org.xml.sax.XMLReader;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

/**
 * Makes the agreement text's link tags clickable: &lt;terms&gt; and &lt;privacy&gt; open their pages,
 * &lt;settings&gt; opens the data-collection settings.
 */
public final class LinkTagHandler implements Html.TagHandler {
    private final AgreementActivity activity;

    public LinkTagHandler(AgreementActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        final ClickableSpan span = spanFor(tag);
        // Unknown tags are ignored on both their opening and closing calls, so their text stays
        // plain.
        if (span == null) {
            return;
        }
        if (opening) {
            // A zero-length mark at the current end, keyed by the tag, records where the link text
            // begins.
            output.setSpan(tag, output.length(), output.length(), Spanned.SPAN_MARK_MARK);
        } else {
            final int start = output.getSpanStart(tag);
            output.removeSpan(tag);
            // If no mark is found, getSpanStart gives -1 and the text is left without a link.
            if (start >= 0) {
                // Exclusive at both ends, so text appended after the closing tag does not join the
                // link.
                output.setSpan(span, start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private ClickableSpan spanFor(String tag) {
        switch (tag) {
            case "terms":
                return link(activity.getString(R.string.url_terms));
            case "privacy":
                return link(activity.getString(R.string.url_privacy));
            case "settings":
                return new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        activity.agreementPresenter.openDataCollectionSettings();
                    }
                };
            default:
                return null;
        }
    }

    /**
     * The url is captured when the span is made, so each link keeps its own address.
     */
    private ClickableSpan link(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                activity.openLink(url);
            }
        };
    }
}
