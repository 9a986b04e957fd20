/*
 * Dialog showing a circular progress indicator on a transparent window, plus a text line that
 * setTitle fills and makes visible. Every constructor calls initialize, so the dialog is ready to
 * show once it is built.
 */
package gov.va.mobilehealth.ncptsd.mindfulnesscoach.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import gov.va.mobilehealth.ncptsd.mindfulnesscoach.R;

/**
 * A Dialog widget with a circular progress indicator and an optional title.
 */
public class MaterialProgressDialog extends Dialog {
    private CircularProgressIndicator pBar;
    private TextView txt;

    public MaterialProgressDialog(Context context) {
        super(context);
        initialize();
    }

    /**
     * Initializes the layout for this Dialog.
     */
    public void initialize() {
        // Must come before setContentView. Since the constructors already run initialize, calling
        // it again would request a window feature after content exists, which Android rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_material);
        txt = findViewById(R.id.material_pdialog_txt);
        pBar = findViewById(R.id.material_pdialog_pbar);
        // A fully transparent background, so only the layout's views show.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pBar.getLayoutParams();
        // The indicator is made square, twice the padding_mmlarge dimension per side, by changing
        // its params object in place.
        params.width = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_mmlarge) * 2;
        params.height = getContext().getResources().getDimensionPixelOffset(R.dimen.padding_mmlarge) * 2;
        pBar.animate();
    }

    /**
     * Sets the title of this Dialog.
     *
     * @param s the string representing the title
     */
    public void setTitle(String s) {
        // Takes a String, so String arguments reach this overload rather than Dialog's own
        // setTitle. txt is the view found in initialize.
        txt.setText(s);
        txt.setVisibility(View.VISIBLE);
    }

    public MaterialProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize();
    }

    protected MaterialProgressDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initialize();
    }
}
