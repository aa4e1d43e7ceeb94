/*
 * Builds a fade-in dialog that cannot be cancelled, from the dialog_new_function layout: an image,
 * a title, body text and two buttons of its own in place of the base builder's top and bottom
 * bars. initCustome inflates the layout, and initView then binds its views, so the text, size and
 * color overrides below act on the layout's buttons rather than the base ones. Each default button
 * dismisses the dialog and then notifies mDialogListener, the left one with onCancel and the right
 * one with onConfirm.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.calnotra.activity.R;
import cn.calnotra.view.SelectableRoundedImageView;

public class NewFunctionDialogBuilder extends NiftyDialogBuilder {

    /**
     * These views are bound in initView. If initCustome failed they stay null, and the setters
     * below then throw NullPointerException.
     */
    protected SelectableRoundedImageView mImageView;
    protected TextView mTitleText;
    protected TextView mContentText;
    protected Button cancelBtn;
    protected Button okBtn;
    protected View btnLine;

    public NewFunctionDialogBuilder(Context context) {
        super(context, R.style.dialog_untran, R.color.header_bg);
        initCustome();
    }

    /**
     * Errors are printed and swallowed, so a layout that lacks an expected id leaves the builder
     * half set up instead of failing the constructor.
     */
    protected void initCustome() {
        try {
            mLinearLayoutView.setBackgroundDrawable(null);
            setCustomView(R.layout.dialog_new_function);
            // initView has to come after setCustomView, because its findViewById lookups succeed
            // only once the custom layout is inflated.
            initView();
            isCancelable(false);
            isCancelableOnTouchOutside(false);
            withEffect(Effectstype.Fadein);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    protected void initView() {
        // Clearing the padding lets the custom layout reach the frame's edges.
        mFrameLayoutCustomView.setPadding(0, 0, 0, 0);
        mImageView = (SelectableRoundedImageView) findViewById(R.id.img_icon);
        mTitleText = (TextView) findViewById(R.id.text_title);
        mContentText = (TextView) findViewById(R.id.text_content);
        cancelBtn = (Button) findViewById(R.id.btn_cancel);
        okBtn = (Button) findViewById(R.id.btn_ok);
        btnLine = findViewById(R.id.line);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        mLinearLayoutBottomView.setVisibility(View.GONE);
        mLinearLayoutTopView.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismiss runs first, so onCancel is called after the dialog has been asked to
                // close. When mDialogListener is null the callback is simply skipped.
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onCancel();
                }
            }
        });
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                if (mDialogListener != null) {
                    mDialogListener.onConfirm();
                }
            }
        });
        // These default labels and sizes go through the overrides below, so they land on cancelBtn
        // and okBtn. setTextSize reads the number in scaled pixels.
        withButton1Text("我知道了");
        withButton2Text("了解更多");
        withButton1TextSize(18);
        withButton2TextSize(18);
    }

    public NewFunctionDialogBuilder setTitle(String title) {
        mTitleText.setText(title);
        return this;
    }

    public NewFunctionDialogBuilder setImageRes(int resid) {
        mImageView.setImageResource(resid);
        return this;
    }

    public NewFunctionDialogBuilder setContent(String content) {
        mContentText.setText(content);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton1TextSize(int size) {
        cancelBtn.setTextSize(size);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton2TextSize(int size) {
        okBtn.setTextSize(size);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton1TextColor(int color) {
        cancelBtn.setTextColor(color);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton2TextColor(int color) {
        okBtn.setTextColor(color);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton1TextColor(ColorStateList color) {
        cancelBtn.setTextColor(color);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton2TextColor(ColorStateList color) {
        okBtn.setTextColor(color);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        // Button 1 maps to cancelBtn. The label is also passed to toggleView for
        // mLinearLayoutBottomView, which initView hid earlier. Unlike the button 2 setters, this
        // leaves btnLine alone.
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(text);
        toggleView(mLinearLayoutBottomView, text);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton1Text(int textResid) {
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setText(mContext.getResources().getString(textResid));
        toggleView(mLinearLayoutBottomView, textResid);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setText(text);
        // btnLine is made visible together with button 2.
        btnLine.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public NiftyDialogBuilder withButton2Text(int textResid) {
        okBtn.setVisibility(View.VISIBLE);
        okBtn.setText(mContext.getResources().getString(textResid));
        btnLine.setVisibility(View.VISIBLE);
        return this;
    }

    @Override
    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        // Replaces the listener set in initView, so from then on the cancel button neither
        // dismisses the dialog nor calls mDialogListener unless click does so itself.
        cancelBtn.setOnClickListener(click);
        return this;
    }

    @Override
    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        // okBtn loses its automatic dismiss and its onConfirm call in the same way.
        okBtn.setOnClickListener(click);
        return this;
    }
}
