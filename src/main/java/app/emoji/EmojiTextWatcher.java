package app.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * TextWatcher that processes emoji in an EditText as its text changes.
 */
final class EmojiTextWatcher implements TextWatcher {
    private final EditText mEditText;
    private final boolean mDefer;
    private boolean mEnabled;
    private int mMaxEmojiCount = Integer.MAX_VALUE;
    private int mReplaceStrategy = 0;

    private EmojiCompat.InitCallback mInitCallback;

    /**
     * @param editText   EditText attached to this TextWatcher.
     * @param processNow {@code true} if processing may run before EmojiCompat is configured.
     */
    EmojiTextWatcher(final EditText editText, final boolean processNow) {
        mEditText = editText;
        // When this is false, processing is skipped until EmojiCompat is configured (see
        // shouldSkipProcessing).
        mDefer = processNow;
        mEnabled = true;
    }

    private EmojiCompat.InitCallback getInitCallback() {
        if (mInitCallback == null) {
            // The callback is created once so that setEnabled can unregister the same instance. It
            // holds the EditText weakly, so a pending registration does not keep the view alive.
            mInitCallback = new WeakInitCallback(mEditText);
        }
        return mInitCallback;
    }

    /**
     * Updates EditText spans once emoji data is loaded.
     *
     * @param editText EditText instance
     */
    static void updateEditable(final EditText editText, final int loadState) {
        // 1 is the "loaded successfully" state
        if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
            final Editable editable = editText.getEditableText();
            // The selection is read before processing and restored afterward, because processing
            // rewrites spans in the text.
            final int selectionStart = Selection.getSelectionStart(editable);
            final int selectionEnd = Selection.getSelectionEnd(editable);
            EmojiCompat.get().process(editable);
            // make sure we do not mess up with current selection.
            EmojiSelection.restoreSelection(editable, selectionStart, selectionEnd);
        }
    }

    private boolean shouldSkipProcessing() {
        return !mEnabled || (!mDefer && !EmojiCompat.isConfigured());
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        // no-op
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int count, int after) {
        // Layout editor previews never process emoji.
        if (mEditText.isInEditMode()) {
            return;
        }

        if (shouldSkipProcessing()) {
            return;
        }

        // A change is skipped when it removes more characters than it adds, and when the text is
        // not spannable.
        if (count > after || !(charSequence instanceof Spannable)) {
            return;
        }

        switch (EmojiCompat.get().getLoadState()) {
            // loading or not yet started: wait for initialization
            case 0:
            case 3:
                // Processing is deferred: the callback later processes the whole text through
                // updateEditable. Any other state does nothing.
                EmojiCompat.get().registerInitCallback(getInitCallback());
                break;
            // loaded successfully
            case 1:
                // Only the inserted range is processed. For example, typing 2 characters at index
                // 5 processes 5 to 7.
                EmojiCompat.get().process((Spannable) charSequence,
                        start, start + after, mMaxEmojiCount, mReplaceStrategy);
                break;
            default:
                // no-op
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // no-op
    }

    /**
     * Enable or disable emoji transformations.
     *
     * @param enabled parameter enable or disable
     */
    public void setEnabled(final boolean enabled) {
        if (mEnabled != enabled) {
            // Any pending callback is unregistered on both enable and disable. Re-enabling
            // processes the current text at once if the data is loaded.
            if (mInitCallback != null) {
                EmojiCompat.get().unregisterInitCallback(mInitCallback);
            }
            mEnabled = enabled;
            if (mEnabled) {
                EmojiTextWatcher.updateEditable(mEditText, EmojiCompat.get().getLoadState());
            }
        }
    }

    /**
     * Re-processes the EditText once initialization completes, holding it only weakly.
     */
    private static class WeakInitCallback extends EmojiCompat.InitCallback {
        private final Reference<EditText> mViewRef;

        WeakInitCallback(final EditText editText) {
            mViewRef = new WeakReference<>(editText);
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            // The reference may already be cleared, and updateEditable ignores a null EditText.
            EmojiTextWatcher.updateEditable(mViewRef.get(), 1);
        }
    }
}
