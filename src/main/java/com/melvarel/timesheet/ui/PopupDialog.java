/*
 * A dialog that shows one message, set through setMessage, above an OK button that dismisses it.
 */
package com.melvarel.timesheet.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvarel.timesheet.R;

public class PopupDialog extends Dialog implements View.OnClickListener {

    TextView messageText;
    Button okButton;

    public PopupDialog(Context context) {
        super(context);
        setContentView(R.layout.popup_one_dialog);
        messageText = (TextView) findViewById(R.id.popup_text);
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

    /**
     * The text view is looked up in the constructor, so this works before or after show.
     */
    public void setMessage(String message) {
        messageText.setText(message);
    }
}
