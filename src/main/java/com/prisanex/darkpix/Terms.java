/*
 * Shows the terms acceptance screen: a sentence with two tappable phrases that open the terms of
 * service and privacy policy pages through an app chooser, and an accept button that moves on to
 * SignIn. The phrases become clickable through ClickableSpans set over fixed character ranges of
 * the sentence, and LinkMovementMethod makes the TextView pass taps to them.
 */
package com.prisanex.darkpix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Terms extends AppCompatActivity {

    ClickableSpan termsSpan;
    ClickableSpan privacySpan;
    SpannableString termsText;
    TextView messageView;
    Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_terms);

        messageView = findViewById(R.id.text3);
        acceptButton = findViewById(R.id.acceptButton);

        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // Accepting opens SignIn, and finishAffinity removes this screen and those
                    // beneath it in the task, so back does not lead here again.
                    Intent signIntent = new Intent(getApplicationContext(),SignIn.class);
                    startActivity(signIntent);
                    overridePendingTransition(R.anim.right_to_left, R.anim.left_to_right);
                    Terms.this.finishAffinity();
            }
        });

        termsText = new SpannableString("By continuing you agree with DarkPix's Terms of Service and Privacy Policy");

        termsSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                // ACTION_VIEW through a chooser lets the user pick a browser; an
                // ActivityNotFoundException is only logged, so the tap then does nothing visible.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://site.example/DarkPix/Terms/terms_and_conditions.html"));
                    startActivity(Intent.createChooser(intent, "Open with"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };

         privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {

                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://site.example/DarkPix/Terms/privacy_policy.html"));
                    startActivity(Intent.createChooser(intent, "Open with"));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };

        // character ranges of "Terms of Service" and "Privacy Policy" in the text above
        termsText.setSpan(termsSpan,39,55, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "Terms of Service" starts at index 39 and has 16 characters, ending before 55; "Privacy
        // Policy" starts at 60 and has 14, ending at 74, the sentence length. Any change to the
        // sentence means recounting both ranges.
        termsText.setSpan(privacySpan,60,74,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        messageView.setText(termsText);
        // Without LinkMovementMethod the spans would still be drawn, but taps would not reach
        // their onClick methods.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
