package de.pelraro.android.mailapp.compose;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A recipient field: what the user types becomes a bubble (a ContactBubble shown as a marked
 * label) at a comma, semicolon or line break, on leaving the field, or when a suggestion of the
 * adapter is picked. Deleting into a bubble removes it. The bubbles live in a list that the
 * screen's view model can share (setObjects).
 */
public class BubbleTextView extends AppCompatMultiAutoCompleteTextView {

    /** Told after the bubbles changed. */
    public interface TokenListener {
        void onTokensChanged(List<ContactBubble> bubbles);
    }

    /** Marks the text of one bubble. */
    private static class BubbleSpan extends BackgroundColorSpan {
        final ContactBubble bubble;

        BubbleSpan(ContactBubble bubble) {
            super(Color.rgb(0xd6, 0xe4, 0xf5));
            this.bubble = bubble;
        }
    }

    private List<ContactBubble> objects = new ArrayList<>();
    private TokenListener tokenListener;
    private boolean isFax;
    private boolean isMobile;
    private boolean rendering;
    private ContactBubble selected;

    public BubbleTextView(Context context) {
        super(context);
        init();
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setTokenizer(new CommaTokenizer());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!rendering) {
                    onEdited();
                }
            }
        });
        setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus && !getPendingText().isEmpty()) {
                checkBubbles();
            }
        });
    }

    /** New bubbles from typed text are mobile numbers. */
    public void setDataTypeMobile() {
        isFax = false;
        isMobile = true;
    }

    /** New bubbles from typed text are fax numbers. */
    public void setDataTypeFax() {
        isFax = true;
        isMobile = false;
    }

    /** Shows all bubbles, on as many lines as they need. */
    public void expand() {
        setSingleLine(false);
        setMaxLines(Integer.MAX_VALUE);
    }

    public List<ContactBubble> getObjects() {
        return objects;
    }

    /**
     * Makes list the list of bubbles (it is changed in place from now on); bubbles the field held
     * before and the list lacks are added to it.
     */
    public void setObjects(List<ContactBubble> list) {
        if (list == objects) {
            return;
        }
        for (ContactBubble bubble : objects) {
            if (!list.contains(bubble)) {
                list.add(bubble);
            }
        }
        objects = list;
        render();
    }

    public void addObject(ContactBubble bubble) {
        objects.add(bubble);
        render();
        notifyTokens();
    }

    public void setTokenListener(TokenListener listener) {
        tokenListener = listener;
    }

    /** Turns the typed text not yet in a bubble into bubbles, one per comma-separated part. */
    public void checkBubbles() {
        for (String part : getPendingText().split("[,;\\n]")) {
            if (!part.trim().isEmpty()) {
                objects.add(new ContactBubble(part, part, isFax, isMobile));
            }
        }
        render();
        notifyTokens();
    }

    public boolean hasDuplicateOrInvalidMobileNumbers() {
        return hasDuplicateOrInvalidNumbers();
    }

    public boolean hasDuplicateOrInvalidFaxNumbers() {
        return hasDuplicateOrInvalidNumbers();
    }

    private boolean hasDuplicateOrInvalidNumbers() {
        Set<String> numbers = new HashSet<>();
        for (ContactBubble bubble : objects) {
            if (!bubble.isValidNumber() || !numbers.add(bubble.clearedData)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        selected = selectedItem instanceof ContactBubble ? (ContactBubble) selectedItem : null;
        return super.convertSelectionToString(selectedItem);
    }

    /** A picked suggestion replaces the typed text as a bubble. */
    @Override
    protected void replaceText(CharSequence text) {
        clearComposingText();
        ContactBubble bubble = selected != null ? selected : new ContactBubble(text.toString(), text.toString(), isFax, isMobile);
        selected = null;
        addObject(bubble);
    }

    /** The text after the last bubble, without the separator that follows each bubble. */
    private String getPendingText() {
        Editable text = getText();
        int end = 0;
        for (BubbleSpan span : text.getSpans(0, text.length(), BubbleSpan.class)) {
            end = Math.max(end, text.getSpanEnd(span));
        }
        return text.subSequence(end, text.length()).toString().replaceFirst("^[,;\\s]+", "");
    }

    /** Drops bubbles whose text was (partly) deleted and converts text ended by a separator. */
    private void onEdited() {
        Editable text = getText();
        List<ContactBubble> intact = new ArrayList<>();
        for (BubbleSpan span : text.getSpans(0, text.length(), BubbleSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            if (start >= 0 && text.subSequence(start, end).toString().equals(span.bubble.getLabel())) {
                intact.add(span.bubble);
            }
        }
        if (intact.size() != objects.size()) {
            String pending = getPendingText();
            objects.retainAll(intact);
            render();
            append(pending);
            notifyTokens();
        } else if (getPendingText().matches("(?s).*[,;\\n].*")) {
            checkBubbles();
        }
    }

    /** Shows the bubbles as marked labels, each followed by ", ", and drops any typed text. */
    private void render() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (ContactBubble bubble : objects) {
            int start = builder.length();
            builder.append(bubble.getLabel());
            builder.setSpan(new BubbleSpan(bubble), start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append(", ");
        }
        rendering = true;
        setText(builder, false);
        rendering = false;
        setSelection(getText().length());
    }

    private void notifyTokens() {
        if (tokenListener != null) {
            tokenListener.onTokensChanged(objects);
        }
    }
}
