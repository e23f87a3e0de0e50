/*
 * A labelled dropdown control: a title TextView sits with a TextView "button" whose click opens a
 * Spinner from the same inflated layout. Callers supply a SpinnerAdapter plus a List<UserBase>,
 * and the spinner's selected position indexes that list. Selection events store the index in
 * selectedIndex, show the chosen item's name on the button and pass the item to an
 * OnPressControlListener. setItem selects a row from code without animation. XML style attributes
 * set the button's background, text color, trailing indicator drawable and title.
 */
package com.fenteza.biorhythms.lite.ui.view.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.model.UserBase;

import java.util.List;

public class SelectItemSpinner extends LinearLayout implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Shared with SpinnerMenuButton; receives the control that fired and the chosen item.
     */
    public interface OnPressControlListener {
        public void onPressControl(View view, UserBase item);
    }

    protected TextView button;
    private Context context;
    private FrameLayout frameLayout;
    private List<UserBase> items;
    // Do not call the OnItemSelected when the Spinner's data is set
    private boolean ignoreInitialSelection = true;
    // Selected item index to be displayed by the spinner
    private int selectedIndex = -1;
    protected OnPressControlListener pressControlListener;
    protected Spinner spinner;
    private TextView titleView;

    public SelectItemSpinner(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public SelectItemSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public SelectItemSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * performClick opens the spinner's popup as a direct tap would, so the visible button stands
     * in for the spinner.
     */
    private void openDropdown() {
        if (spinner != null) {
            spinner.performClick();
        }
    }

    /**
     * Called from every constructor; the inflate must come first, since each findViewById below
     * searches views that exist only once the layout is attached to this group.
     */
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        // Inflate the layout
        LayoutInflater.from(context).inflate(R.layout.component_dropdown_spinner, this, true);

        this.context = context;

        frameLayout = (FrameLayout) findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.component_Title);
        spinner = (Spinner) findViewById(R.id.spinner);
        button = (TextView) findViewById(R.id.button);
        // With this object registered, onItemSelected keeps selectedIndex current; a subclass
        // passing another listener to setSpinnerListener takes over that tracking and the button
        // label.
        setSpinnerListener(this);

        // Click listener so we can show the overlapped spinner
        button.setOnClickListener(this);

        // Set the properties from XML
        if (attrs != null) {
            // Obtain the styled attributes
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SpinnerStyle, 0, 0);

            // Indices: 3 header text, 2 background, 1 text color, 0 indicator drawable
            String headerText = (String) a.getText(R.styleable.SpinnerStyle_headerText);
            // An absent attribute falls back to 0, which means no background or indicator
            // drawable, and for setTextColor a fully transparent color.
            int backgroundId = a.getResourceId(R.styleable.SpinnerStyle_spinnerBackground, 0);
            int textColor = a.getColor(R.styleable.SpinnerStyle_spinnerTextColor, 0);
            int indicatorId = a.getResourceId(R.styleable.SpinnerStyle_indicatorDrawable, 0);

            button.setBackgroundResource(backgroundId);
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, indicatorId, 0);
            button.setTextColor(textColor);
            setTitle(headerText);

            // Recycle for later use
            a.recycle();
        }
    }

    /**
     * items must hold the adapter's rows in the same order, because spinner positions index it
     * directly; if either argument is null, nothing changes and earlier data stays.
     */
    public void setAdapterAndItems(Context context, SpinnerAdapter adapter, List<UserBase> items) {
        if (adapter != null && items != null) {
            this.items = items;
            spinner.setAdapter(adapter);
        }
    }

    /**
     * Returns null before any valid pick, after onNothingSelected, or when the index is out of
     * range, e.g. index 4 with only 4 items.
     */
    public UserBase getItem() {
        if (items != null && selectedIndex >= 0 && items.size() > selectedIndex) {
            return items.get(selectedIndex);
        }
        return null;
    }

    public String getTitle() {
        return TextUtils.isEmpty(titleView.getText()) ? "" : titleView.getText().toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button:
                openDropdown();
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Ignore the first selection call once, whatever its position
        if (ignoreInitialSelection) {
            // Do not ignore the next call
            ignoreInitialSelection = false;
            return;
        }
        // Ignore the first position
        if (position <= 0) {
            return;
        }

        // Reached only for positions of 1 or more and never on the first call, so row 0 works as a
        // placeholder that cannot be picked.
        selectedIndex = position;
        UserBase item = getItem();

        // The label and callback need a registered listener; without one the index is still stored
        // but the button text stays as it was.
        if (pressControlListener != null && item != null) {
            setSelectedText(item);
            pressControlListener.onPressControl(this, item);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        selectedIndex = -1;
    }

    /**
     * Reads items, so setAdapterAndItems must run first; indexOf matches by equals and yields -1
     * for an unknown item, after which getItem returns null. A null item changes neither selection
     * nor label.
     */
    public void setItem(UserBase item) {
        if (item != null) {
            selectedIndex = items.indexOf(item);
            spinner.setSelection(selectedIndex, false);
        }
        setSelectedText(item);
    }

    public void setOnPressControlListener(OnPressControlListener listener) {
        pressControlListener = listener;
    }

    public void setSelectedText(UserBase item) {
        if (item != null) {
            button.setText(item.getName());
        }
    }

    protected void setSpinnerListener(AdapterView.OnItemSelectedListener listener) {
        spinner.setOnItemSelectedListener(listener);
    }

    public void setTitle(String headerText) {
        if (TextUtils.isEmpty(headerText)) {
            return;
        }

        // Html.fromHtml renders markup in the header text; an empty value returns early and keeps
        // the previous title.
        titleView.setText(Html.fromHtml(headerText));
    }
}
