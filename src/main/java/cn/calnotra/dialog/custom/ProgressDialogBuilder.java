/*
 * A progress dialog that shows the dialog_progress layout and a message on a transparent
 * background. The overridden init inflates the layout, binds mTextView and shows the dialog, so
 * each constructor that reaches it yields a dialog that is already visible. The static show
 * helpers then make it impossible to cancel and call show again.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.widget.TextView;

import cn.calnotra.activity.R;

public class ProgressDialogBuilder extends NiftyDialogBuilder {

    protected TextView mTextView;

    public ProgressDialogBuilder(Context context) {
        super(context, R.style.dialog_tran);
    }

    public ProgressDialogBuilder(Context context, int tinColor) {
        super(context, R.style.dialog_tran, tinColor);
    }

    public ProgressDialogBuilder(Context context, String message) {
        super(context, R.style.dialog_tran);
        // Depends on init having bound mTextView during the super constructor, because setText on
        // an unbound mTextView throws NullPointerException.
        withMessageText(message);
    }

    @Override
    protected void init(Context context) {
        super.init(mContext);
        setCustomView(R.layout.dialog_progress);
        mTextView = (TextView) mDialogView.findViewById(R.id.textView1);
        isCancelableOnTouchOutside(true);
        mLinearLayoutView.setBackgroundResource(R.drawable.transparent);
        show();
    }

    public ProgressDialogBuilder withMessageText(String message) {
        mTextView.setText(message);
        return this;
    }

    @Override
    protected int getSystemBarResid() {
        return tinColor;
    }

    /**
     * A null message keeps the layout's own text. Since neither the back key nor an outside touch
     * closes this dialog, the caller must keep the returned builder in order to dismiss it.
     */
    public static ProgressDialogBuilder show(Context activity, String message) {
        ProgressDialogBuilder mProgressDialog = new ProgressDialogBuilder(activity);
        if (message != null) {
            mProgressDialog.withMessageText(message);
        }
        mProgressDialog.isCancelableOnTouchOutside(false);
        mProgressDialog.isCancelable(false);
        mProgressDialog.show();
        return mProgressDialog;
    }

    public static ProgressDialogBuilder show(Context activity) {
        return show(activity, null);
    }
}
