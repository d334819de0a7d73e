/*
 * Html.fromHtml calls handleTag for each tag it does not know, at the point in the output where
 * that tag opens or closes. An opening tag drops a zero-width marker span of the matching private
 * class at the current end of the text. The closing tag finds the last such marker and replaces it
 * with real styling spans over the text written since. Two stacks follow list nesting, so each
 * list item knows its depth and, in ordered lists, its next number.
 */
package com.tortalor.geokeda.app.ws.parsers;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * TagHandler for the tags Html.fromHtml leaves out: ul, ol, li, strike/s/del and code.
 */
public class HtmlTagHandler implements Html.TagHandler {

    /**
     * Indent step in pixels for each list level.
     */
    private static final int INDENT = 10;

    /** Open lists, innermost last: "ul" or "ol". */
    private final Stack<String> lists = new Stack<>();
    /** Next number of each open ordered list. */
    private final Stack<Integer> olNextIndex = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                // Stored in lower case so later equals checks also match tags written as UL or Ol.
                lists.push(tag.toLowerCase());
                if (tag.equalsIgnoreCase("ol")) {
                    olNextIndex.push(1);
                }
            } else if (!lists.isEmpty()) {
                // A closing tag with no open list is ignored; closing an ol also drops its
                // counter.
                if (lists.pop().equals("ol") && !olNextIndex.isEmpty()) {
                    olNextIndex.pop();
                }
            }
            // Lists start and end on a fresh line, both when they open and when they close.
            ensureNewLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                ensureNewLine(output);
                if (!lists.isEmpty() && lists.peek().equals("ol")) {
                    // Takes the top counter, writes it as text, and puts back the next value.
                    // Items of an ol are thus numbered 1, 2, 3 in order, and a nested ol keeps its
                    // own count.
                    int n = olNextIndex.pop();
                    output.append(n + ". ");
                    olNextIndex.push(n + 1);
                    start(output, new Ol());
                } else {
                    start(output, new Ul());
                }
            } else {
                // The current list is still on the stack here, so level is its depth: 1 for a
                // top-level list. An li outside any list is treated as level 1.
                int level = Math.max(lists.size(), 1);
                if (!lists.isEmpty() && lists.peek().equals("ol")) {
                    // Ordered items indent by the full depth, 10 px at level 1; the number itself
                    // is plain text written when the item opened.
                    end(output, Ol.class, new LeadingMarginSpan.Standard(INDENT * level));
                } else {
                    // Bullet items indent one level less, plus the bullet's own 10 px gap, so a
                    // top-level bullet gets a leading margin of 0.
                    end(output, Ul.class, new LeadingMarginSpan.Standard(INDENT * (level - 1)),
                            new BulletSpan(INDENT));
                }
                ensureNewLine(output);
            }
        } else if (tag.equalsIgnoreCase("strike") || tag.equalsIgnoreCase("s") || tag.equalsIgnoreCase("del")) {
            if (opening) {
                start(output, new Strike());
            } else {
                end(output, Strike.class, new StrikethroughSpan());
            }
        }
    }

    private static void ensureNewLine(Editable output) {
        // Nothing is added to empty output, so a list at the very start leaves no blank first
        // line.
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
            output.append('\n');
        }
    }

    private static void start(Editable output, Object mark) {
        int len = output.length();
        // SPAN_MARK_MARK keeps the zero-length marker at its position while text is appended after
        // it.
        output.setSpan(mark, len, len, Spannable.SPAN_MARK_MARK);
    }

    private static void end(Editable output, Class<?> kind, Object... replaces) {
        Object mark = getLast(output, kind);
        if (mark == null) {
            return;
        }
        int where = output.getSpanStart(mark);
        output.removeSpan(mark);
        int len = output.length();
        // An element with no text between its tags gets no styling spans, only the marker removed.
        if (where != len) {
            for (Object r : replaces) {
                output.setSpan(r, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static Object getLast(Editable text, Class<?> kind) {
        // When several markers of the same kind are open, the one closed is the last that getSpans
        // returns.
        Object[] objs = text.getSpans(0, text.length(), kind);
        return objs.length == 0 ? null : objs[objs.length - 1];
    }

    private static class Ul { }

    private static class Ol { }

    private static class Strike { }
}
