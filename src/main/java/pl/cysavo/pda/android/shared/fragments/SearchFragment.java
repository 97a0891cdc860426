/*
 * Provides a search bar that switches between a title and a text field. The host activity must
 * implement SearchListener: it receives every query change plus open and close events. The hint
 * comes from the XML attributes read in onInflate, and onCreateView then binds the views. Closing
 * always goes through emptying the text: the text watcher reacts to an empty field by hiding the
 * keyboard, collapsing the field and reporting the close.
 */
package pl.cysavo.pda.android.shared.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StyleableIds;
import app.res.ViewIds;

public class SearchFragment extends Fragment {

    private EditText searchField;
    private ImageButton searchButton;
    private TextView titleView;

    private String hint;
    private int hintResourceId;

    /**
     * Implemented by the host activity. The fragment casts getActivity to this type without
     * checking.
     */
    public interface SearchListener {
        void onSearchOpened();

        void onSearchClosed();

        void onQueryChanged(String query);
    }

    @Override
    public void onInflate(Activity activity, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);

        TypedArray a = activity.obtainStyledAttributes(attrs, StyleableIds.searchFragment);

        hintResourceId = a.getResourceId(StyleableIds.searchFragmentHint, 0);

        if (hintResourceId == 0) {
            hint = a.getString(StyleableIds.searchFragmentHint);
        }

        // The TypedArray is recycled right after reading, as the platform requires.
        a.recycle();
    }

    private void bindViews(View rootView) {
        titleView = (TextView) rootView.findViewById(ViewIds.searchTitle);

        searchField = (EditText) rootView.findViewById(ViewIds.searchField);
        if (hintResourceId != 0) {
            searchField.setHint(hintResourceId);
        } else if (hint != null) {
            searchField.setHint(hint);
        }
        int ie = searchField.getImeOptions();
        // IME_FLAG_NO_EXTRACT_UI keeps the keyboard from replacing the screen with a full-screen
        // edit field, for example in landscape.
        searchField.setImeOptions(ie | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                Context ctx = getActivity();
                if (ctx != null) {
                    SearchListener sl = (SearchListener) ctx;
                    sl.onQueryChanged(s.toString());
                    if (s.length() == 0) {
                        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                        searchField.setVisibility(View.GONE);
                        titleView.setVisibility(View.VISIBLE);
                        // searchButton is assigned after this watcher is added, but it is only
                        // read when text changes, by which time it is bound.
                        searchButton.setImageResource(DrawableIds.searchIcon);
                        sl.onSearchClosed();
                    }
                }
            }

        });
        searchButton = (ImageButton) rootView.findViewById(ViewIds.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A hidden field opens search: hide the title, show the field, focus it, show the
                // keyboard and report onSearchOpened. A visible field is emptied instead, and the
                // text watcher then does the closing.
                if (searchField.getVisibility() == View.GONE) {
                    Context ctx = getActivity();
                    if (ctx != null && searchField.getVisibility() == View.GONE) {
                        titleView.setVisibility(View.GONE);
                        searchField.setVisibility(View.VISIBLE);
                        searchButton.setImageResource(DrawableIds.closeSearchIcon);
                        searchField.requestFocus();
                        InputMethodManager mgr = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        mgr.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
                        SearchListener listener = (SearchListener) ctx;
                        listener.onSearchOpened();
                    } else {
                        searchField.setVisibility(View.GONE);
                    }
                } else {
                    searchField.setText(null);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutIds.fragmentSearch, container, false);

        bindViews(rootView);

        return rootView;
    }

    /**
     * Returns true only if there was text to clear; the cleared text then closes the search
     * through the watcher. Requires onCreateView to have run.
     */
    public boolean clearQuery() {
        if (searchField.getText().length() > 0) {
            searchField.setText(null);
            return true;
        } else {
            return false;
        }
    }
}
