/*
 * Shows the about_dialog layout in a dialog with no title bar, and closes the dialog when its OK
 * button is tapped.
 */
package com.melvarel.timesheet.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.melvarel.timesheet.R;

public class AboutDialog extends Dialog implements View.OnClickListener {
    Button okButton;

    public AboutDialog (Context context) {
        super(context);
        // The no-title feature has to be requested before setContentView, because Android rejects
        // window feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_dialog);
        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        if (view == okButton) {
            this.dismiss();
        }
    }
}
