/*
 * Builds a loading dialog whose only content is a centered ImageView that runs the
 * listanim_loading frame animation, and shows it before the constructor returns. The user can
 * close it with the back key or by touching outside it.
 */
package cn.calnotra.dialog.custom;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.calnotra.activity.R;

public class LoadingProgressDialogBuilder extends NiftyDialogBuilder {

    public LoadingProgressDialogBuilder(Context context) {
        super(context, R.style.dialog_tran, R.color.header_bg);
        initProgressBar();
    }

    /**
     * Any Exception or Error during setup is caught and ignored, so a failure leaves the builder
     * constructed but possibly never shown. The cast of getBackground needs listanim_loading to
     * inflate to an AnimationDrawable.
     */
    protected void initProgressBar() {
        try {
            mLinearLayoutView.setBackgroundDrawable(null);

            ImageView mProgressBar = new ImageView(mContext);
            FrameLayout.LayoutParams in = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            in.gravity = Gravity.CENTER;
            mProgressBar.setLayoutParams(in);
            mProgressBar.setBackgroundResource(R.anim.listanim_loading);
            setCustomView(mProgressBar, mContext);
            isCancelable(true);
            isCancelableOnTouchOutside(true);
            AnimationDrawable ad = (AnimationDrawable) mProgressBar.getBackground();
            ad.start();
            withEffect(null);
            // With one-shot off, the frames loop instead of stopping after a single pass.
            ad.setOneShot(false);
            show();
        } catch (Exception e) {
        } catch (Error e) {
        }
    }
}
