/*
 * An icon button that opens a Spinner's dropdown as a menu: a click on the ImageButton resets the
 * spinner to row 0 and then opens it. Each pick at position 1 or above indexes a List<UserBase>
 * kept in step with the adapter, and the item goes to a SelectItemSpinner.OnPressControlListener.
 * No selection is stored, so row 0 acts as a header that never reaches the listener. XML
 * attributes set the button's background and icon.
 */
package com.fenteza.biorhythms.lite.ui.view.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserBase;
import com.fenteza.biorhythms.lite.ui.adapter.BaseListAdapter;

import java.util.List;

public class SpinnerMenuButton extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private Context context;
    protected ImageButton imageButton;
    private List<UserBase> items;
    protected SelectItemSpinner.OnPressControlListener pressControlListener;
    private Spinner spinner;

    public SpinnerMenuButton(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public SpinnerMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public SpinnerMenuButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Moving to row 0 first, without animation, makes any later pick a change of selection, even
     * the row picked last time, so onItemSelected fires again; the count check skips this for an
     * empty adapter.
     */
    private void openDropdown() {
        if (spinner != null) {
            if (spinner.getCount() >= 1) {
                spinner.setSelection(0, false);
            }
            spinner.performClick();
        }
    }

    /**
     * Guards only a null list and the upper bound, e.g. with 3 items position 3 returns null;
     * onItemSelected passes it only positions above 0.
     */
    public UserBase getItem(int position) {
        if (items != null && items.size() > position) {
            return items.get(position);
        }
        return null;
    }

    /**
     * Inflation must precede the findViewById calls, which search the attached layout.
     */
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.component_button_spinner, this, true);

        this.context = context;

        imageButton = (ImageButton) findViewById(R.id.componentButton);
        imageButton.setOnClickListener(this);

        spinner = (Spinner) findViewById(R.id.spinner);
        setSpinnerListener(this);

        // Set the properties from XML
        if (attrs != null) {
            // Obtain the styled attributes
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpinnerButtonStyle, 0, 0);

            // Indices: 0 background, 1 button icon
            int backgroundId = a.getResourceId(R.styleable.SpinnerButtonStyle_buttonBackground, 0);
            // Missing attributes give 0, which leaves the button with no background or image.
            int buttonIconId = a.getResourceId(R.styleable.SpinnerButtonStyle_buttonIcon, 0);

            setSpinnerBackground(backgroundId);
            setButtonIcon(buttonIconId);

            // Recycle for later use
            a.recycle();
        }
    }

    /**
     * items must follow the adapter's row order, since a spinner position indexes it directly; a
     * null argument leaves the previous data.
     */
    public void setAdapterAndItems(BaseListAdapter adapter, List<UserBase> items) {
        if (adapter != null && items != null) {
            this.items = items;
            spinner.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.componentButton:
                openDropdown();
                break;
        }
    }

    /**
     * No first-call flag is needed here: the spinner's initial report of row 0 is dropped by the
     * same check that drops header picks.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Ignore the first position
        if (position <= 0) {
            return;
        }

        UserBase item = getItem(position);

        if (pressControlListener != null && item != null) {
            pressControlListener.onPressControl(this, item);
        }
    }

    /**
     * No selection state is kept, so there is nothing to reset.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void setButtonIcon(int resId) {
        imageButton.setImageResource(resId);
    }

    public void setOnPressControlListener(SelectItemSpinner.OnPressControlListener listener) {
        pressControlListener = listener;
    }

    public void setSpinnerBackground(int resId) {
        imageButton.setBackgroundResource(resId);
    }

    /**
     * Replacing the listener bypasses onItemSelected above, so the press listener stops receiving
     * items.
     */
    protected void setSpinnerListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }
}
