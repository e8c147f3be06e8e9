/*
 * Robolectric tests that render markdown through MarkdownText into a real TextView and check the
 * resulting spans, the link colour and the emoji-only flag. render builds one fixed HighlightStyle
 * whose foreground is LINK_COLOR, constructs MarkdownText for the text and view, and calls
 * refresh, after which the view holds the rendered text.
 */
package app.markdown.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.widget.TextView;

import io.noties.markwon.core.spans.StrongEmphasisSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A markdown part of a message as HCMessageView renders it: MarkdownText into the part's TextView. */
@RunWith(RobolectricTestRunner.class)
public class MarkdownTextTest {

    private static final int LINK_COLOR = 0xFF1E88E5;
    private final Context context = RuntimeEnvironment.getApplication();

    private MarkdownText render(TextView view, String text) {
        HighlightStyle style = new HighlightStyle.Builder().setForegroundColor(LINK_COLOR)
                .setBackgroundColor(0xFF333333).setUnderlineColor(0xFFEEEEEE).setStrokeColor(0xFF999999).build();
        MarkdownText markdown = new MarkdownText(context, style, text, view);
        markdown.refresh();
        return markdown;
    }

    @Test
    public void boldAndLinkBecomeSpansInTheThemesLinkColour() {
        TextView view = new TextView(context);
        MarkdownText markdown = render(view, "**Hi** read [the guide](https://docs.example/guide)");
        Spanned text = (Spanned) view.getText();
        // The markdown markers are gone from the visible text: the asterisks and the bracketed
        // link syntax leave only the words.
        assertEquals("Hi read the guide", text.toString());
        StrongEmphasisSpan bold = text.getSpans(0, text.length(), StrongEmphasisSpan.class)[0];
        assertEquals("Hi", text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
        URLSpan link = text.getSpans(0, text.length(), URLSpan.class)[0];
        assertEquals("https://docs.example/guide", link.getURL());
        TextPaint paint = new TextPaint();
        // updateDrawState applies the span's colour to the paint, which shows that links take the
        // style's foreground colour.
        link.updateDrawState(paint);
        assertEquals(LINK_COLOR, paint.getColor());
        assertFalse(markdown.getEmojiOnly());
    }

    @Test
    public void anEmojiCodeOrEmojiAloneMakeAnEmojiOnlyMessage() {
        TextView view = new TextView(context);
        // An emoji code on its own counts as emoji-only and is replaced by the character pair the
        // next assertion expects.
        assertTrue(render(view, ":1f600:").getEmojiOnly());
        assertEquals("\uD83D\uDE00", view.getText().toString());
        // Several emoji separated by a space still count as emoji-only; an ordinary word beside an
        // emoji does not.
        assertTrue(render(new TextView(context), "\uD83D\uDE00 \uD83D\uDC4D\uD83C\uDFFD").getEmojiOnly());
        assertFalse(render(new TextView(context), "hi \uD83D\uDE00").getEmojiOnly());
    }

    @Test
    public void anEmojiCodeBeforeTextIsDrawnAndARepeatedRefreshKeepsAnEmojiAlone() {
        TextView view = new TextView(context);
        render(view, ":1f600: hi");
        assertEquals("\uD83D\uDE00 hi", view.getText().toString());
        MarkdownText alone = render(new TextView(context), ":1f600:");
        // Refreshing again re-renders the same text, and the flag must not flip to false.
        alone.refresh();
        assertTrue(alone.getEmojiOnly());
    }
}
