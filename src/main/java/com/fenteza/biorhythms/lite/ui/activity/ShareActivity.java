/*
 * Shows a dialog with a window header and share and cancel buttons. The header's back button and
 * the cancel button both end it through cancel. initContent sets no content view of its own, so
 * the header listener is attached only when findViewById returns a header. Clicks on views other
 * than the two buttons fall to the default branch and do nothing.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.content.Intent;
import android.view.View;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.ui.view.HeaderEventListener;
import com.fenteza.biorhythms.lite.ui.view.WindowHeader;

/**
 * Dialog with a window header and share and cancel buttons
 */
public class ShareActivity extends BaseActivity implements View.OnClickListener, HeaderEventListener {
    private WindowHeader header;

    /* (non-Javadoc)
     * @see com.fenteza.biorhythms.lite.ui.view.HeaderEventListener
     */
    @Override
    public void onBackButtonPressed(View view) {
        cancel();
    }

    @Override
    public void initContent() {
        header = (WindowHeader)findViewById(R.id.header);
        if (header != null) {
            header.setOnHeaderEventListener(this);
        }
    }


    public void share() {
    }

    /**
     * Closes the dialog without result
     */
    public void cancel() {
        // The caller receives RESULT_CANCELED with an intent that carries no extras.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_button:
                share();
                break;
            case R.id.cancel_button:
                cancel();
                break;
            default:
                break;

        }
    }
}
