/*
 * Lets the user enter a search term and pick a weekly-or-never notification choice, then either
 * show results right away or save the search. Each text change and each click copies the term
 * field and any edited search id into the shared formState. The form is valid when that term is
 * non-empty, and validity enables both buttons. Saving builds a SavedSearchEntry from that state,
 * names it from the clock, adds the chosen period, and hands it to the search controller as a new
 * search or as an edit job. The outcome arrives later over EventBus, which the fragment only
 * listens to between onStart and onStop.
 */
package com.fentazo.auctions;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.SaveSearchErrorEvent;
import com.fentazo.auctions.event.SaveSearchSuccessEvent;
import com.fentazo.auctions.svc.job.search.EditSavedSearchJob;
import com.fentazo.auctions.svc.node.SavedSearchEntry;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseFragment;
import com.fentazo.auctions.util.SimpleTextWatcher;

import de.greenrobot.event.EventBus;

import java.util.Date;

public final class AddSavedSearchFragment extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemSelectedListener, SimpleTextWatcher.Listener {

  /**
   * Stored in period when the user picks the second spinner entry, so a saved entry carries a null
   * period to mean no notifications.
   */
  public static final String NO_PERIOD = null;
  private EditText searchTermField;
  private AddSavedSearchListener listener;
  private Button saveButton, showResultsButton;
  private Spinner notifySpinner;
  /**
   * period is written only by the spinner callbacks and read when saving; savedSearchId stays null
   * unless an entry to edit was passed in the arguments.
   */
  private String period, savedSearchId;
  private EditText searchNameField;
  /**
   * Read from the is_edit_mode argument; it decides between the edit job and a fresh add when
   * saving.
   */
  private boolean isEditMode = false;


  public static AddSavedSearchFragment newInstance() {
    return new AddSavedSearchFragment();
  }

  @Nullable
  @Override
  public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_add_saved_search, container, false);
    this.searchTermField = (EditText) view.findViewById(R.id.txtSearchTerm);
    this.searchTermField.addTextChangedListener(new SimpleTextWatcher(this));
    this.saveButton = (Button) view.findViewById(R.id.btnSaveSearch);
    this.saveButton.setOnClickListener(this);
    this.showResultsButton = (Button) view.findViewById(R.id.btnShowResults);
    this.showResultsButton.setOnClickListener(this);
    this.notifySpinner = (Spinner) view.findViewById(R.id.spinner_notify_me);
    this.searchNameField = (EditText) view.findViewById(R.id.txtSearchName);
    // The name field is never shown; on save the name is generated from the current time instead.
    this.searchNameField.setVisibility(View.GONE);
    this.notifySpinner.setOnItemSelectedListener(this);

    // Order matters: position 0 is weekly and position 1 is never, matching onItemSelected and the
    // edit-mode preselection below.
    final String[] periodSpinnerOptions = {getContext().getString(R.string.weekly), getContext().getString(R.string.never)};
    final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, periodSpinnerOptions);
    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    notifySpinner.setAdapter(spinnerArrayAdapter);

    if (getArguments() != null) {
    isEditMode = getArguments().getBoolean("is_edit_mode");
      final SavedSearchEntry search = getArguments().getParcelable("edit_search");
      if (search != null) {
        savedSearchId = search.getId();
        this.searchTermField.setText(search.getSearchTerm());
        // A stored entry with any non-null period maps back to the weekly item; only a null period
        // selects never.
        if (search.getPeriod() != null){
          notifySpinner.setSelection(0);
        } else {
          notifySpinner.setSelection(1);
        }
      }
    }

    // Runs after any prefill, so both buttons start enabled for a non-empty edited term and
    // disabled for an empty new search.
    syncFormState();
    showResultsButton.setEnabled(formState.isValid());
    saveButton.setEnabled(formState.isValid());

    return view;
  }

  @Override
  public final void onStart() {
    super.onStart();
    EventBus.getDefault().register(this);
  }

  @Override
  public final void onStop() {
    super.onStop();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public final void onAttach(Activity activity) {
    // Activities that do not implement the listener leave it null, so show-results clicks and save
    // successes are then ignored.
    if (activity instanceof AddSavedSearchListener) {
      listener = (AddSavedSearchListener) activity;
    }
    super.onAttach(activity);
  }

  public final void onEventMainThread(SaveSearchSuccessEvent event) {
    if (listener != null) {
      listener.onSaveSearchSuccess();
    }
  }

  public final void onEventMainThread(SaveSearchErrorEvent event) {
    // Save is disabled while a request is pending; an error turns it back on if the current term
    // is still non-empty.
    saveButton.setEnabled(formState.isValid());
  }

  @Override
  public final void onWatchedTextChanged() {
    syncFormState();
    showResultsButton.setEnabled(formState.isValid());
    saveButton.setEnabled(formState.isValid());
  }

  @Override
  public final void onClick(View v) {

    // The state is refreshed before the switch so the entry reflects the field exactly as it was
    // at click time.
    hideKeyboard();
    syncFormState();

    switch (v.getId()) {
      case R.id.btnShowResults:
        if (this.formState.isValid() && listener != null) {
          listener.onShowResults(formState.toEntry());
        }
        break;
      case R.id.btnSaveSearch:

        if (this.formState.isValid()) {
          // Stays disabled until a success or error event arrives, so a second tap cannot start
          // another save in the meantime.
          saveButton.setEnabled(false);
          if(isEditMode) {
            SavedSearchEntry searchEntry = formState.toEntry();
            // The name is the current time in milliseconds as text, e.g. 1500000000000 becomes
            // "1500000000000".
            searchEntry.setName(String.valueOf(new Date().getTime()));
            searchEntry.setPeriod(period);
            // Edit path: the entry keeps the savedSearchId taken from the arguments and is queued
            // as a job with addJobInBackground.
            BaseApplication.getAppInstance().getSearchController().jobManager
                .addJobInBackground(new EditSavedSearchJob(searchEntry));
          } else {
            SavedSearchEntry searchEntry = formState.toEntry();
            searchEntry.setName(String.valueOf(new Date().getTime()));
            searchEntry.setPeriod(period);
            BaseApplication.getAppInstance().getSearchController().addSavedSearch(searchEntry);
          }
        }
        break;
    }
  }

  private void syncFormState() {
    formState.searchTerm = searchTermField.getText().toString();
    formState.savedSearchId = this.savedSearchId;
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    // Position 1 is never; every other position, including 0, means weekly.
    switch (position) {
      case 1:
        period = NO_PERIOD;
        break;
      default:
        period = "P7D";
    }

  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
    period = "P7D"; // Weekly
  }

  private final SearchFormState formState = new SearchFormState();

  /**
   * Plain holder that the fragment fills through syncFormState; it never reads the views itself.
   */
  private static final class SearchFormState {
    String searchTerm, savedSearchId;

    final boolean isValid() {
      // Whitespace counts: a term of a single space is valid, and only null or an empty string is
      // not.
      return searchTerm != null && !searchTerm.isEmpty();
    }

    final SavedSearchEntry toEntry() {
      // Only the term and id are set here; name and period are added in onClick on the save path,
      // so entries passed to onShowResults carry neither.
      SavedSearchEntry entry = new SavedSearchEntry(null, searchTerm);
      // The id is null for a new search and the edited search's id otherwise.
      entry.setId(savedSearchId);

      return entry;
    }
  }

  @Override
  protected final String getAnalyticsScreenName() {
    return "AddSavedSearchFragment";
  }

  /**
   * Implemented by the hosting activity and picked up in onAttach.
   */
  public interface AddSavedSearchListener {
    void onShowResults(SavedSearchEntry entry);

    void onSaveSearchSuccess();
  }
}
