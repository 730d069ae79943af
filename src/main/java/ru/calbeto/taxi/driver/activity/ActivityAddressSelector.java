/*
 * Runs the address search screen, where the driver types part of an address and picks a matching
 * suggestion. onAfterCreate finds the views, attaches the text, click and item listeners, and
 * builds an AddressSearchHandler as suggestionLoader, so it must run before any of the handlers
 * below. Each text change goes through onSearchTextChanged, which clears the list and posts a
 * delayed AddressSearchStarter, cancelling any earlier one. A tapped suggestion goes through
 * selectItem to applySuggestion. A final address ends the activity with RESULT_OK and the item in
 * the result Intent; any other item refills the search field so the driver can keep narrowing it
 * down.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.adapters.AddressItem;
import ru.calbeto.taxi.driver.adapters.AddressListAdapter;
import ru.calbeto.taxi.driver.api.RequestCallback;
import ru.calbeto.taxi.driver.app.taxometer.TaxometerController;
import ru.calbeto.taxi.driver.maxima.org1230.disp5.R;
import ru.calbeto.taxi.driver.util.AppLog;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.FormatUtils;
import ru.calbeto.utils.net.api.AppContextHolder;
import ru.calbeto.utils.ui.controls.CustomAutoCompleteTextView;

public class ActivityAddressSelector extends ActivityBase {

    InputMethodManager inputMethodManager;

    protected CustomAutoCompleteTextView searchInput;
    AddressTextWatcher textWatcher;

    protected TextView nextButton;
    protected View nextButtonContainer;

    protected View bottomView;
    View searchIcon;
    View progressIcon;

    View progressView;
    View emptyView;
    View clearButton;
    String searchText;

    int pendingRequest = 0;

    AddressListAdapter addressAdapter;
    ListView itemsList;
    ru.calbeto.taxi.driver.app.taxometer.Message2 route;
    long lastSearchTime = 0;
    /**
     * Set to a fresh AppContextHolder.nextRequestId() each time a search is scheduled, and reset
     * to 0 once the text is too short to search.
     */
    long searchStartTime = 0;

    protected RequestCallback suggestionLoader;

    /**
     * The one pending delayed search; every keystroke removes it from handler before replacing it,
     * so only the latest text is ever searched.
     */
    Runnable searchRunnable = null;
    protected Handler handler = new Handler();


    /**
     * Ends the screen with RESULT_CANCELED and no data, so the caller gets no address; any failure
     * is logged and shown instead of crashing.
     */
    final void cancelSelection() {
        try {
            setResult(RESULT_CANCELED);
            finish();
        } catch (Exception e) {
            AppLog.logException(e);
            ErrorReporter.showError(this, e);
        }
    }

    /**
     * Focus comes first, because showSoftInput acts on the focused view; the keyboard request is
     * skipped if the input service could not be obtained.
     */
    private void focusSearchInput() {
        if (searchInput != null) {
            searchInput.focusSearch(View.FOCUS_DOWN);
            searchInput.requestFocus();
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(searchInput, 0);
            }
        }
    }

    /**
     * Resets both the cached searchText and the visible field, and hides the clear button because
     * nothing is left to clear.
     */
    final void clearSearch() {
        searchText = "";
        searchInput.setText("");

        clearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A "house" or "place" item (compared case-insensitively) is specific enough to return at
     * once. Any other type puts its name, or its full name when the name is blank, into the field.
     * For example, a street item named "Main St" fills the field and sets the cursor at 7, so the
     * driver can type the house number after it.
     */
    private void applySuggestion(AddressItem item) {
        if ("house".equalsIgnoreCase(item.getType()) || "place".equalsIgnoreCase(item.getType())) {
            returnAddress(item);
        } else {
            String complete = item.getName();
            if (FormatUtils.isBlank(complete)) {
                complete = item.getFullName();
            }
            searchInput.setText(complete);
            searchInput.setSelection(complete.length());
            focusSearchInput();
        }
    }

    /**
     * pos comes from the list's item click; any failure in the cast or in the selection is
     * reported as an error rather than closing the screen.
     */
    void selectItem(int pos) {
        try {
            AddressItem item = (AddressItem) addressAdapter.getItem(pos);

            applySuggestion(item);

        } catch (Exception e) {
            ErrorReporter.showError(this, e);
        }
    }

    /**
     * Returns the Vector unchanged; it is protected so a subclass can reshape search results
     * before they are shown.
     */
    protected List wrapResults(Vector addresses) {
        return addresses;
    }


    /**
     * The item serialises itself into the result Intent, and RESULT_OK tells the caller to read
     * it.
     */
    protected void returnAddress(AddressItem address) {
        Intent result = new Intent();
        address.writeToIntent(result);
        setResult(RESULT_OK, result);
        finish();
    }


    /**
     * Every change first empties the list and hides the empty view, so results from older text
     * never stay on screen. A search is scheduled only when the trimmed text is longer than two
     * characters. For example, " ab " trims to "ab" and cancels any pending search, while "abc"
     * starts the spinner and searches 1000 ms later. Typing "abcd" within that second replaces the
     * pending search, so only one request is made, for "abcd".
     */
    protected void onSearchTextChanged(String text) {
        try {
            clearButton.setVisibility(FormatUtils.isBlank(text) ? View.INVISIBLE : View.VISIBLE);

            addressAdapter.setItems(null);
            addressAdapter.notifyDataSetChanged();
            setViewVisibility(emptyView, View.GONE);

            if (!FormatUtils.isBlank(text) && text.trim().length() > 2) {
                // With route.type equal to -1, the method stops before the spinner appears or a
                // search is scheduled.
                if (route.type == -1) {
                    return;
                }
                if (suggestionLoader != null) {

                    searchStartTime = AppContextHolder.nextRequestId();

                    searchIcon.setVisibility(View.INVISIBLE);
                    progressIcon.setVisibility(View.VISIBLE);

                    if (searchRunnable != null) {
                        handler.removeCallbacks(searchRunnable);
                    }

                    // the search starts after a pause in typing
                    searchRunnable = new AddressSearchStarter(this, text);

                    handler.postDelayed(searchRunnable, 1000);
                }
            } else {
                searchIcon.setVisibility(View.VISIBLE);
                progressIcon.setVisibility(View.INVISIBLE);

                searchStartTime = 0;

                if (searchRunnable != null) {
                    handler.removeCallbacks(searchRunnable);
                }
            }
        } catch (Exception e) {

            // Puts the search icon back so a failed scheduling does not leave the spinner showing.
            searchIcon.setVisibility(View.VISIBLE);
            progressIcon.setVisibility(View.INVISIBLE);

            ErrorReporter.showErrorMessage(this, getString(R.string.error_on_address_search_light), e);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.addr_selector;
    }

    @Override
    protected String getMainTitleText() {
        return getString(R.string.change_route__search_addr);
    }

    @Override
    protected String getCommonTitleText() {
        return "";
    }

    /**
     * Looks up and wires every view that onSearchTextChanged and refreshEmptyView later touch.
     */
    @Override
    protected void onAfterCreate() {
        super.onAfterCreate();

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        bottomView = findViewById(R.id.bottom);
        searchIcon = findViewById(R.id.searchIcon);
        progressIcon = findViewById(R.id.progressIcon);

        searchInput = (CustomAutoCompleteTextView) findViewById(R.id.search);
        searchInput.setHint(R.string.change_route__search_addr_hint);
        searchInput.addTextChangedListener(textWatcher = new AddressTextWatcher(this));
        // The auto-complete threshold of 4 is separate from the three-character rule that
        // onSearchTextChanged uses for its own search.
        searchInput.setThreshold(4);

        progressView = findViewById(R.id.progress);
        emptyView = findViewById(R.id.empty);

        clearButton = findViewById(R.id.clear);
        clearButton.setVisibility(View.INVISIBLE);
        clearButton.setOnClickListener(new AddressSelectorClickListener(this));


        addressAdapter = new AddressSelectorAdapter(this, this, getLayoutInflater());

        itemsList = (ListView) findViewById(R.id.items);
        itemsList.setAdapter(addressAdapter);
        itemsList.setOnItemClickListener(new AddressSelectorItemClickListener(this));

        nextButton = (TextView) findViewById(R.id.btnNext);
        nextButton.setOnClickListener(new AddressSelectorClickListener2(this));
        nextButtonContainer = findViewById(R.id.btnNext);


        // onSearchTextChanged reads route.type, so the screen closes when there is no session.
        route = TaxometerController.getInstance().getSession();

        if (route == null) {
            finish();
        }

        refreshEmptyView();

        suggestionLoader = new AddressSearchHandler(this);

        // Opens the keyboard with the screen and resizes the layout, so the list stays visible
        // above the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }


    /**
     * With nothing typed, the empty state stays hidden. Otherwise it shows only when the adapter
     * holds zero items; for example, "abc" with no results shows it.
     */
    protected void refreshEmptyView() {
        if (searchInput != null && FormatUtils.isBlank(searchInput.getText())) {
            if (addressAdapter != null) {
                // nothing typed, nothing to report
                setViewVisibility(emptyView, View.GONE);
                return;
            }
        }
        // a finished search that found nothing shows the empty state
        setViewVisibility(emptyView, addressAdapter != null && addressAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Puts the window's keyboard mode back to neutral values before the activity is torn down.
     */
    @Override
    public void onDestroy() {
        try {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED
                            | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        } catch (Exception e) {
            ErrorReporter.showError(this, e);
        }

        super.onDestroy();
    }


    protected boolean toggleBackgroundColor() {
        return true;
    }


    /**
     * Copies the request code into the Intent extras so the started activity can read it too.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.putExtra("requestCode", requestCode);
        super.startActivityForResult(intent, requestCode);
    }
}
