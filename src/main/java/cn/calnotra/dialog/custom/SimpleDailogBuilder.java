/*
 * A dialog whose body is a single message TextView from dialog_custom_progress_view, plus a shared
 * static instance tied to a Context. init binds messageText after the base setup. The title,
 * button and listener constructors apply the message only after super returns, so messageText is
 * bound by the time withMessageText runs.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.widget.TextView;

import cn.calnotra.activity.R;

public class SimpleDailogBuilder extends NiftyDialogBuilder {

    /**
     * Shared across callers. getInstance replaces it whenever it is asked with a different context
     * reference, and instanceContext records which one that was.
     */
    protected static SimpleDailogBuilder instance;

    private static Context instanceContext;

    protected TextView messageText;

    /**
     * Lazily creates one shared builder. A new builder is created whenever the caller's context
     * differs from the one the shared instance was built with.
     */
    public static SimpleDailogBuilder getInstance(Context context) {
        // Contexts are compared by reference, so two different objects for the same screen each
        // cause a new builder. The check is repeated inside the lock so that two threads arriving
        // together create only one builder.
        if (instance == null || instanceContext != context) {
            synchronized (NiftyDialogBuilder.class) {
                if (instance == null || instanceContext != context) {
                    instance = new SimpleDailogBuilder(context, R.style.dialog_untran);
                    instanceContext = context;
                }
            }
        }
        return instance;
    }

    public SimpleDailogBuilder(Context context) {
        super(context, R.style.dialog_untran);
    }

    public SimpleDailogBuilder(Context context, int theme, int tinColor) {
        super(context, theme, tinColor);
    }

    public SimpleDailogBuilder(Context context, int theme) {
        super(context, theme);
    }

    public SimpleDailogBuilder(Context context, String title, String message, IDialogListener listener) {
        super(context, title, listener);
        withMessageText(message);
    }

    public SimpleDailogBuilder(Context context, String title, String message, String leftBtnText,
        IDialogListener listener) {
        super(context, title, leftBtnText, listener);
        withMessageText(message);
    }

    public SimpleDailogBuilder(Context context, String title, String message, String leftBtnText, String rightBtnText,
        IDialogListener listener) {
        super(context, title, leftBtnText, rightBtnText, listener);
        withMessageText(message);
    }

    @Override
    protected void init(Context context) {
        super.init(context);
        setCustomView(R.layout.dialog_custom_progress_view);
        messageText = (TextView) findViewById(R.id.dialog_text_message);
    }

    public SimpleDailogBuilder withMessageText(String msg) {
        // toggleView receives the message string itself, while the resource overload below passes
        // true.
        toggleView(messageText, msg);
        messageText.setText(msg);
        return this;
    }

    public SimpleDailogBuilder withMessageText(int strRedid) {
        toggleView(messageText, true);
        messageText.setText(strRedid);
        return this;
    }

    public SimpleDailogBuilder withMessageTextColor(int color) {
        messageText.setTextColor(color);
        return this;
    }
}
