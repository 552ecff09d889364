/*
 * Shows the app's help text in a dialog titled with the app name and version. The raw help
 * resource is wrapped in an HTML page whose text color follows the theme preference. That page is
 * loaded into a WebView that sits on a background drawable chosen for the same theme. The OK
 * button closes the dialog.
 */
package com.melvarel.timesheet.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.melvarel.timesheet.R;
import com.melvarel.timesheet.Timesheet;
import com.melvarel.timesheet.TimesheetUtils;
import com.melvarel.timesheet.preference.TimesheetPreferences;

import java.nio.charset.Charset;

@SuppressWarnings("deprecation")
public class HelpDialog extends Dialog implements View.OnClickListener {
    
    Button okButton;
    private static Timesheet app;

    public HelpDialog(Context context) {
        super(context);
        setContentView(R.layout.help_dialog);
        app = (Timesheet) Timesheet.getAppContext();

        okButton = (Button) findViewById(R.id.ok_button);
        okButton.setOnClickListener(this);

        String appVersionName = TimesheetUtils.getAppVersionName(context);
        setTitle(context.getText(R.string.app) + " " + appVersionName);

        loadHelpContent(context);
    }

    private void loadHelpContent(Context context) {
        WebView webView = (WebView) findViewById(R.id.webkit);

        // Theme 2 gives a white background with black text, and theme 3 a faded background with
        // white text. Theme 1 and any other value fall back to black with white text.
        int colorTheme = TimesheetPreferences.getThemePreference(context);
        int backgroundDrawable = R.drawable.view_black_color;
        String fontColor = "white";
        if (colorTheme == 1) {
            backgroundDrawable = R.drawable.view_black_color;
            fontColor = "white";
        } else if (colorTheme == 2) {
            backgroundDrawable = R.drawable.view_white_color;
            fontColor = "black";
        } else if (colorTheme == 3) {
            backgroundDrawable = R.drawable.view_fade_color;
            fontColor = "white";
        } else {
            backgroundDrawable = R.drawable.view_black_color;
            fontColor = "white";
        }        
        
        // The style block gives list items a 15 px hanging indent and tighter spacing. The help
        // resource is appended as body markup without escaping, so its HTML tags render.
        String content = "<html><header><style type=\"text/css\">p { padding: 0px; } li { margin:0; padding:0 0 .25em 15px; text-indent:-15px; line-height:1.25em; }</style></header><body text=\"" + fontColor + "\" link=\"#CC00CC\">";
        content += TimesheetUtils.readRawResource(context, R.raw.help) + "</body></html>"; 

        WebSettings settings = webView.getSettings();
        settings.setDefaultTextEncodingName("utf-8");
        // Build.VERSION.SDK is a string, hence the parse. Donut and older load through
        // loadDataWithBaseURL, newer versions through loadData, base64-encoded so that the '#' of
        // the link colour does not cut the page.
        if (Integer.parseInt(Build.VERSION.SDK) <= Build.VERSION_CODES.DONUT) {
            webView.loadDataWithBaseURL(null, content, "text/html; charset=utf-8", "utf-8", null);
        } else {
            webView.loadData(Base64.encodeToString(content.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT),
                    "text/html; charset=utf-8", "base64");
        }
        
        // The WebView's own background is cleared to transparent first, so that the theme drawable
        // set as its background shows behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT); 
        webView.setBackgroundResource(backgroundDrawable);   
    }
    
    @Override
    public void onClick(View view)
    {
        if (view == okButton) {
            this.dismiss();
        }
    }

}
