/*
 * A header screen built around one edit field and a clear icon. onCreate sets the alert-edit
 * layout, then finds the views, then wires the icon so a tap empties the field. The order matters:
 * initEvent uses mClearImg, which is only assigned in initComponent.
 */
package cn.calnotra.activitys.base;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.calnotra.activity.R;

public class AlertValueBaseActivity extends SimbaHeaderActivity {

    protected EditText mAlertEdit;
    protected ImageView mClearImg;

    @Override
    protected void initComponent() {
        super.initComponent();
        mAlertEdit = (EditText) findViewById(R.id.alert_edit);
        mClearImg = (ImageView) findViewById(R.id.alert_img_clear);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the whole text, so any partial input is dropped in a single tap.
                mAlertEdit.setText("");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be attached before initComponent, because the findViewById calls here
        // and in SimbaHeaderActivity only find views once the content view exists.
        setContentView(R.layout.activity_alert_edit);
        initComponent();
        initEvent();
    }

    @Override
    protected void initComponentValue() {
        super.initComponentValue();
    }
}
