/*
 * Lets the user edit one piece of goal text passed in under the "content" extra, then hands the
 * edited text back to the caller. Save returns the field's text under the same "content" key with
 * RESULT_OK. The cancel icon just finishes, so the caller gets the default canceled result and no
 * data. The keyboard is opened when the screen is built, hidden when the field loses focus and
 * closed again in onPause.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.Activities_goals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.AppUtils;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.CC.MindfulHelpers;
import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

import contextwrap.LocaleContextWrapper;
import analytics.AnalyticsTracker;
import valrodor.Components.Activity_Tracking;

public class Act_edit_goal_txt extends Activity_Tracking {
    private Toolbar toolbar;
    private ImageView img_cancel;
    private TextView txt_save;
    private EditText edt;

    private String content;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase));
    }

    /**
     * Uses the given view's window token, so any view attached to this window works; the flags
     * value 0 asks for no special hiding behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onBackPressed() {
        AnalyticsTracker.trackBackNavigation();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Callers must start this screen with extras; finish() here ends the activity once
        // onCreate returns.
        if (getIntent().getExtras() == null) finish();

        // Null when the extra is absent; setText below then leaves the field empty.
        content = getIntent().getStringExtra("content");

        setContentView(R.layout.act_edit_goal_txt);

        // Set up UI references.
        toolbar = findViewById(R.id.edit_goal_txt_toolbar);
        img_cancel = findViewById(R.id.edit_goal_txt_img_cancel);
        txt_save = findViewById(R.id.edit_goal_txt_txt_save);
        edt = findViewById(R.id.edit_goal_txt_edt);

        img_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                // The result key matches the input key, so a caller reads the edited text back
                // under the same name it used to send it.
                i.putExtra("content", edt.getText().toString());
                setResult(RESULT_OK, i);
                finish();
            }
        });

        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        edt.setText(content);

        edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // Asks AppUtils to open the keyboard as the screen appears, so the field can be typed into
        // without tapping it first.
        AppUtils.openKeyboard(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        MindfulHelpers.applyFontForToolbarTitle(getApplicationContext(), toolbar);
    }

    @Override
    protected void onPause() {
        // Closes the keyboard tied to edt before pausing so it does not stay on screen over
        // whatever comes next.
        AppUtils.closeKeyboard(this, edt);
        super.onPause();
    }
}
