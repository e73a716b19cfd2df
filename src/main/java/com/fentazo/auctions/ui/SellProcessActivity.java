/*
 * Runs the multi-step "sell an item" flow: an intro screen, an optional department picker, a photo
 * screen and a details form, shown one at a time in the R.id.fragment container and all sharing
 * one ConsignmentRecordWrapper. onNextStep moves forward and onBackPressed moves back,
 * re-attaching a step fragment found by tag or creating one through createFragment. Photos are
 * taken through ImageProvider once permissions are granted, and each photo is uploaded at once by
 * a headless SellProcessApiFragment, whose callbacks update uploadCount and the image IDs in the
 * record. When the details form is submitted, the item is consigned as soon as every image has an
 * ID; success replaces the step with a results screen, and failures show an error panel whose
 * retry button resubmits.
 */
package com.fentazo.auctions.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentazo.auctions.ConsignmentBaseFragment;
import com.fentazo.auctions.ConsignmentDetailsFragment;
import com.fentazo.auctions.ConsignmentFlowListener;
import com.fentazo.auctions.ConsignmentIntroDialogFragment;
import com.fentazo.auctions.NoAccessDialogFragment;
import com.fentazo.auctions.PhotoReviewFragment;
import com.fentazo.auctions.SellProcessApiFragment;
import com.fentazo.auctions.SellProcessDepartmentsFragment;
import com.fentazo.auctions.SellProcessImagesBaseFragment;
import com.fentazo.auctions.SellProcessResultsFragment;
import com.fentazo.auctions.UserStateFragment;
import com.fentazo.auctions.bidalotcoinauction.R;
import com.fentazo.auctions.event.ConsignItemErrorEvent;
import com.fentazo.auctions.event.ConsignItemSuccessEvent;
import com.fentazo.auctions.svc.err.ClientErrorWrapper;
import com.fentazo.auctions.svc.err.ProcotolException;
import com.fentazo.auctions.svc.node.ConsignmentRecord;
import com.fentazo.auctions.svc.node.CustomerDetailRecord;
import com.fentazo.auctions.util.AnalyticsUtils;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.BaseApplication;
import com.fentazo.auctions.util.BaseDialogFragment;
import com.fentazo.auctions.util.ConsignmentRecordWrapper;
import com.fentazo.auctions.util.CroutonWrapper;
import com.fentazo.auctions.util.DefaultBuildRules;
import com.fentazo.auctions.util.ImageProvider;
import com.fentazo.auctions.util.LocalConsignmentImagesDelegate;
import com.fentazo.auctions.util.MenuDrawerActivity;
import com.fentazo.auctions.util.TenantBuildRules;
import com.fentazo.auctions.util.permission.PermissionHelper;

import java.io.File;
import java.util.List;

public class SellProcessActivity extends MenuDrawerActivity implements View.OnClickListener,
        SellProcessApiFragment.Callbacks, PhotoReviewFragment.PhotoReviewListener, ConsignmentFlowListener, UserStateFragment.UserStateListener, ImageProvider.ImageProviderListener {

    public static final String TAG = SellProcessActivity.class.getSimpleName();

    /**
     * Bundle keys are prefixed with the class's simple name so they stay distinct from keys other
     * code writes to the same Bundle.
     */
    private static final String CONSIGNMENT_INFO_KEY = TAG + ".consignmentInfo";

    private static final String TEMP_PATH_KEY = TAG + ".tempPath";
    private static final String IMAGE_POSITION_KEY = TAG + ".imagePosition";
    private static final String IN_PROGRESS_KEY = TAG + ".inProgress";
    private static final String HAS_ERROR_KEY = TAG + ".hasError";

    /**
     * Photo slot that the next picked image fills; -1 means no photo has been requested, and
     * onImageFileProvided ignores images until onPhotoRequested sets a slot.
     */
    private int imagePosition = -1;


    /**
     * Headless fragment that performs image uploads, deletes and the consign call, and reports
     * back through the Callbacks methods below.
     */
    private SellProcessApiFragment apiFragment;
    private String tempPath;

    @Override
    protected int getContentView() {
        return R.layout.activity_sellprocess;
    }

    /**
     * Progress and error widgets overlay the step fragments; onBackPressed and onSaveInstanceState
     * read their visibility as the flow's busy and error state.
     */
    private ProgressBar progressBar;
    private TextView progressLabel;
    private View progressContainer;
    private View errorContainer;
    private TextView errorLabel;

    /**
     * Headless fragment holding the user's profile; it reports refreshes through
     * onProfileRefreshed.
     */
    private UserStateFragment customerFragment;
    private CustomerDetailRecord customerDetail;

    /**
     * Count of uploads started but not yet finished or failed; it goes up in onUploadStarted2 and
     * down in onUploadFinished and onUploadError2, and reaching zero or below is what triggers the
     * consign-or-error decision.
     */
    private int uploadCount;

    /**
     * Consignment state shared by reference with every step fragment and saved as a Parcelable
     * across recreation; onCreate makes sure it is never null.
     */
    private ConsignmentRecordWrapper consignment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setTitle(R.string.menudrawer_sell_item);

        if (savedInstanceState != null) {
            consignment = savedInstanceState.getParcelable(CONSIGNMENT_INFO_KEY);
            tempPath = savedInstanceState.getString(TEMP_PATH_KEY);
            imagePosition = savedInstanceState.getInt(IMAGE_POSITION_KEY);
        }

        // Covers both a first launch and a saved Bundle that held no record, so later code can use
        // consignment without null checks.
        if (consignment == null) {
            consignment = new ConsignmentRecordWrapper();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registration decides the first screen: registered users get the intro, everyone else
        // gets NoAccessDialogFragment.
        boolean isRegistered = AuthController.getInstance().isRegistered();

        FragmentManager fm = getSupportFragmentManager();
        BaseDialogFragment firstFragment;

        // After recreation the FragmentManager has already restored the visible step, so nothing
        // is added again. The only exception is a user who registered while the no-access screen
        // was up; that screen is replaced with the intro.
        Fragment current = fm.findFragmentById(R.id.fragment);
        if (current != null) {

            if (isRegistered && current instanceof NoAccessDialogFragment) {
                firstFragment = ConsignmentIntroDialogFragment.newInstance(consignment);

                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.fragment, firstFragment, ConsignmentIntroDialogFragment.INTRO_TAG);
                ft.commit();
            }

        } else {

            // Only the intro gets the INTRO_TAG tag, because onBackPressed and onStart look steps
            // up by tag; the no-access screen is never reached that way.
            if (isRegistered) {
                firstFragment = ConsignmentIntroDialogFragment.newInstance(consignment);
            } else {
                firstFragment = new NoAccessDialogFragment();
            }

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fragment, firstFragment, isRegistered ? ConsignmentIntroDialogFragment.INTRO_TAG : null);
            ft.commit();
        }

        // Looked up by tag first so a recreated activity reuses the restored instance instead of
        // adding a second headless API fragment.
        apiFragment = (SellProcessApiFragment) fm.findFragmentByTag(SellProcessApiFragment.TAG);
        if (apiFragment == null) {
            apiFragment = SellProcessApiFragment.createInstance();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(apiFragment, SellProcessApiFragment.TAG);
            ft.commit();
        }

        // Same lookup-before-add rule as the API fragment, so only one profile holder exists.
        customerFragment = (UserStateFragment) fm.findFragmentByTag(UserStateFragment.TAG);
        if (customerFragment == null) {
            customerFragment = new UserStateFragment();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(customerFragment, UserStateFragment.TAG);
            ft.commit();
        }
        // Copies whatever profile the state fragment holds now; if it is null, createFragment asks
        // for a refresh when the details step is built, and onProfileRefreshed fills it in later.
        customerDetail = customerFragment.userRecord;

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressLabel = (TextView) findViewById(R.id.lblProgress);

        progressContainer = findViewById(R.id.containerProgress);
        errorContainer = findViewById(R.id.containerError);

        errorLabel = (TextView) findViewById(R.id.lblError);
        findViewById(R.id.btnRetry).setOnClickListener(this);

        // The listener must be set before any picker result arrives, because onActivityResult
        // forwards results to this provider.
        imageProvider = new ImageProvider(this);
        imageProvider.setImageProviderListener(this);
    }

    @Override
    protected MenuDrawerOption getSelectedMenuDrawerOption() {
        return MenuDrawerOption.CONSIGN;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used in launchImagePicker; the two must match or picked images
        // are never delivered.
        switch (requestCode) {
            case 100:
                imageProvider.handleImageIntentResult(resultCode, data);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // While the drawer indicator is off (inside a sub-step), the up arrow behaves exactly like
        // back; otherwise the base class handles it, for example to toggle the drawer.
        if (id == android.R.id.home) {
            if (!isActionBarDrawerIndicatorEnabled()) {
                onBackPressed();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Handles the user becoming registered while the activity was stopped. A not-logged-in
        // dialog is dismissed; otherwise a no-access screen in the container is detached and the
        // tagged intro is added in its place.
        if (AuthController.getInstance().isRegistered()) {
            FragmentManager fm = getSupportFragmentManager();
            Fragment claimed = fm.findFragmentById(R.id.fragment);

            DialogFragment existingDialog = (DialogFragment) fm
                    .findFragmentByTag("dialogNotLoggedIn");
            if (existingDialog != null) {
                existingDialog.dismiss();
            } else if (claimed instanceof NoAccessDialogFragment) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(claimed);
                ft.add(R.id.fragment, createFragment(ConsignmentIntroDialogFragment.INTRO_TAG, consignment),
                        ConsignmentIntroDialogFragment.INTRO_TAG);
                ft.commit();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Passing null removes every pending callback and message on this handler, so none of them
        // run while the activity is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Setting the app class loader lets the ConsignmentRecordWrapper Parcelable be
        // unmarshalled when the Bundle is read back.
        outState.setClassLoader(SellProcessActivity.class.getClassLoader());

        outState.putString(TEMP_PATH_KEY, tempPath);
        outState.putInt(IMAGE_POSITION_KEY, imagePosition);
        outState.putParcelable(CONSIGNMENT_INFO_KEY, consignment);

        // View visibility is not part of Android's saved view state, so the busy and error
        // overlays are stored as flags and re-shown in onRestoreInstanceState.
        outState.putBoolean(IN_PROGRESS_KEY, progressContainer.getVisibility() != View.GONE);
        outState.putBoolean(HAS_ERROR_KEY, errorContainer.getVisibility() != View.GONE);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Only re-shows the overlays; their labels are not restored, so they show what the
            // layout sets.
            if (Boolean.valueOf(savedInstanceState.getBoolean(IN_PROGRESS_KEY, false))) {
                progressContainer.setVisibility(View.VISIBLE);
            }

            if (Boolean.valueOf(savedInstanceState.getBoolean(HAS_ERROR_KEY, false))) {
                errorContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open error panel, and it is ignored while progress is showing, so
        // the user cannot leave in the middle of an upload or consign.
        if (errorContainer.getVisibility() != View.GONE) {
            errorContainer.setVisibility(View.GONE);
            return;
        }
        if (progressContainer.getVisibility() != View.GONE) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        //pop back stack
        int eCount = fm.getBackStackEntryCount();
        // Back-stack entries are popped by the default handling before any step navigation
        // happens.
        if (eCount > 0) {
            super.onBackPressed();
            return;
        }

        final TenantBuildRules tenantBuildRules = TenantBuildRules.getInstance();

        final boolean hasCategories = tenantBuildRules.hasCategories();

        Fragment fragment = fm.findFragmentById(R.id.fragment);

        // Maps the current step to the previous one: departments go back to intro; images go back
        // to departments when the tenant has categories, otherwise to intro; details go back to
        // images. The intro and any other fragment fall through to default back handling.
        String fragmentTag = null;
        if (fragment instanceof ConsignmentIntroDialogFragment) {
            super.onBackPressed();
            return;
        } else if (fragment instanceof SellProcessDepartmentsFragment) {
            fragmentTag = ConsignmentIntroDialogFragment.INTRO_TAG;
        } else if (fragment instanceof SellProcessImagesBaseFragment) {
            if (hasCategories) {
                fragmentTag = SellProcessDepartmentsFragment.TAG;
            } else {
                fragmentTag = ConsignmentIntroDialogFragment.INTRO_TAG;
            }
        } else if (fragment instanceof ConsignmentDetailsFragment) {
            fragmentTag = SellProcessImagesBaseFragment.TAG;
        }

        if (fragmentTag != null) {
            // A detached earlier step is re-attached after being given the current record, so
            // edits made in later steps are visible; it is created only if it was never added.
            ConsignmentBaseFragment base = (ConsignmentBaseFragment) fm.findFragmentByTag(fragmentTag);

            FragmentTransaction ft = fm.beginTransaction();
            ft.detach(fragment);

            if (base != null) {
                base.setConsignmentRecord(consignment);
                ft.attach(base);
            } else {
                ft.add(R.id.fragment, (ConsignmentBaseFragment) createFragment(fragmentTag, consignment), fragmentTag);
            }
            ft.commit();

            // The drawer is usable only on the intro screen; every deeper step disables it.
            setMenuDrawerEnabled(fragmentTag.equals(ConsignmentIntroDialogFragment.INTRO_TAG));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnRetry:
                // Retry resubmits the consignment when every image has an ID. Otherwise it
                // restarts the upload of each image whose imageID is still null, and the consign
                // call then comes from onUploadFinished.
                if (consignment.areImagesUploaded()) {
                    apiFragment.consignItem(consignment.getConsignmentRecord());
                } else {
                    List<LocalConsignmentImagesDelegate.LocalConsignmentImageRecord> images = consignment.images();
                    for (LocalConsignmentImagesDelegate.LocalConsignmentImageRecord record : images) {
                        if (record.imageID == null) {
                            Log.i(TAG, "retrying image file : " + record.file);
                            apiFragment.uploadImage(record.file);
                        }
                    }
                }
                break;
        }

        super.onClick(v);
    }

    /**
     * Set once the details step is submitted. From then on, finished uploads lead to a consign
     * call and failed ones show the error panel instead of removing the photo.
     */
    private boolean processing = false;

    // Implementation of ConsignmentFlowListener interface

    @Override
    public final void onNextStep() {
        // Forward order is intro, then departments (only when the tenant has categories), then
        // images, then details. Each move detaches the current fragment and attaches or adds the
        // next one by tag, the same way onBackPressed goes back.
        final TenantBuildRules tenantBuildRules = TenantBuildRules.getInstance();
        final boolean hasCategories = tenantBuildRules.hasCategories();

        // Any forward move leaves the intro, so the drawer is turned off until back navigation
        // returns there.
        setMenuDrawerEnabled(false);

        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragment);

        if (fragment instanceof ConsignmentIntroDialogFragment && hasCategories) {

            SellProcessDepartmentsFragment departments = (SellProcessDepartmentsFragment) fm
                    .findFragmentByTag(SellProcessDepartmentsFragment.TAG);

            FragmentTransaction ft = fm.beginTransaction();

            if (fragment != null) {
                ft.detach(fragment);
            }

            if (departments == null) {
                ft.add(R.id.fragment,
                        (SellProcessDepartmentsFragment) createFragment(SellProcessDepartmentsFragment.TAG,
                                consignment),
                        SellProcessDepartmentsFragment.TAG);
            } else {
                departments.setConsignmentRecord(consignment);
                ft.attach(departments);
            }

            ft.commit();
            return;
        } else if (fragment instanceof SellProcessDepartmentsFragment
                || (fragment instanceof ConsignmentIntroDialogFragment && !hasCategories)) {// department
            // selection
            // moves to
            // image

            SellProcessImagesBaseFragment imageFragment = (SellProcessImagesBaseFragment) fm
                    .findFragmentByTag(SellProcessImagesBaseFragment.TAG);

            FragmentTransaction ft = fm.beginTransaction();
            ft.detach(fragment);

            if (imageFragment == null) {
                ft.add(R.id.fragment,
                        (SellProcessImagesBaseFragment) createFragment(SellProcessImagesBaseFragment.TAG,
                                consignment),
                        SellProcessImagesBaseFragment.TAG);
            } else {
                imageFragment.setConsignmentRecord(consignment);
                ft.attach(imageFragment);
            }

            ft.commit();

        } else if (fragment instanceof SellProcessImagesBaseFragment) {

            // The details step cannot be reached without at least one photo; with zero images only
            // an alert is shown.
            if (consignment.numOfImages() > 0) {

                ConsignmentDetailsFragment details = (ConsignmentDetailsFragment) fm
                        .findFragmentByTag(ConsignmentDetailsFragment.DETAILS_TAG);

                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(fragment);

                if (details == null) {
                    ft.add(R.id.fragment,
                            (ConsignmentDetailsFragment) createFragment(ConsignmentDetailsFragment.DETAILS_TAG,
                                    consignment),
                            ConsignmentDetailsFragment.DETAILS_TAG);
                } else {
                    details.setConsignmentRecord(consignment);
                    ft.attach(details);
                }

                ft.commit();

            } else {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

                alertDialog.setTitle(R.string.error_title_unknown)
                        .setMessage(getString(R.string.sellprocess_error_missing_pictures))
                        .setNeutralButton(R.string.btnOK, null).show();
            }

        } else if (fragment instanceof ConsignmentDetailsFragment) {

            boolean valid = false;

            ConsignmentDetailsFragment details = (ConsignmentDetailsFragment) fragment;
            CharSequence message = null;
            // Checks the form in a fixed order and reports only the first gap: description,
            // dimensions, height, width, then depth, where depth counts only when the build
            // enables it. A field that is null is skipped.
            if (TextUtils.isEmpty(details.descriptionText.getText())) {
                message = details.getString(R.string.sellprocess_error_missing_description);
            } else if (details.dimensionsText != null
                    && TextUtils.isEmpty(details.dimensionsText.getText())) {
                message = details.getString(R.string.sellproces_error_missing_dimensions);
            } else if (details.heightInput != null
                    && TextUtils.isEmpty(details.heightInput.getText())) {
                message = details.getString(R.string.sellproces_error_missing_height);
            } else if (details.widthInput != null
                    && TextUtils.isEmpty(details.widthInput.getText())) {
                message = details.getString(R.string.sellproces_error_missing_width);
            } else if (details.depthInput != null
                    && DefaultBuildRules.getInstance().isConsignmentDepthEnabled()
                    && TextUtils.isEmpty(details.depthInput.getText())) {
                message = details.getString(R.string.sellproces_error_missing_depth);
            }

            if (message != null) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(details.getContext());

                alertDialog.setTitle(R.string.error_title_unknown).setMessage(message)
                        .setNeutralButton(R.string.btnOK, null).show();
            } else {
                valid = true;
            }

            if (valid) {
                // Branches on the API fragment's status. A value of 0 or less other than -1
                // consigns at once if all images have IDs. A value of 1 shows progress with the
                // uploading-images label, and 2 shows the processing label. A value of -1
                // re-uploads each local image that has no ID, or consigns if none is missing.
                int uploadStatus = apiFragment.getStatus();

                Log.i(TAG, "uplaodStatus=" + uploadStatus);

                // When images are still uploading in this branch, processing is set anyway, so
                // onUploadFinished consigns once uploadCount reaches zero.
                if (uploadStatus <= 0 && uploadStatus != -1) {
                    processing = true;
                    if (consignment.areImagesUploaded()) {
                        apiFragment.consignItem(consignment.getConsignmentRecord());
                    }
                } else if (uploadStatus == 1) {
                    processing = true;
                    showProgress();

                    progressLabel.setText(R.string.sellprocess_uploading_images);
                } else if (uploadStatus == 2) {
                    progressLabel.setText(R.string.sellprocess_processing);
                    processing = true;
                    showProgress();
                } else if (uploadStatus == -1) {
                    processing = true;
                    List<File> localImages = consignment.getLocalImagesWithoutImageIds();

                    if (localImages != null && localImages.size() > 0) {
                        for (File imageFile : localImages) {
                            Log.i(TAG, "Re-uploading image : " + imageFile);
                            apiFragment.uploadImage(imageFile);
                        }
                    } else if (consignment.areImagesUploaded()) {
                        apiFragment.consignItem(consignment.getConsignmentRecord());
                    }
                }

                // Any path that set processing ends with the progress overlay visible, which also
                // makes back presses do nothing.
                if (processing && progressContainer.getVisibility() != View.VISIBLE) {
                    showProgress();
                }
            }
        }
    }


    private ImageProvider imageProvider;

    /**
     * The requested slot is remembered before the permission check, because the image arrives
     * later through onImageFileProvided.
     */
    @Override
    public final void onPhotoRequested(int position) {
        imagePosition = position;

        final PermissionHelper permissionHelper = BaseApplication.getAppInstance().getPermissionHelper();
        final String[] permissions = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // Runs after the system permission dialog; 1234 is the request code used below, and only a
        // grant under that code opens the picker.
        final PermissionHelper.PermissionCallback callback = new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionResult(int requestId, boolean granted) {
                if (granted && 1234 == requestId) {
                    launchImagePicker();
                }
            }
        };
        boolean granted = true;
        // All three permissions must already be granted to open the picker directly; one missing
        // permission is enough to trigger the request.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(permissionHelper.context, permission)
                            != PackageManager.PERMISSION_GRANTED)
            {
                granted = false;
                break;
            }
        }

        if (granted) {
            launchImagePicker();
        } else {
            // Runtime requests exist only from API 23 on. The permissions, request code and
            // callback are stored on the shared PermissionHelper so onRequestPermissionsResult can
            // match the reply and route it.
            if (Build.VERSION.SDK_INT >= 23) {
                permissionHelper.permissions = permissions;
                permissionHelper.requestCode = 1234;
                permissionHelper.callback = callback;

                requestPermissions(permissions, 1234);
            }
        }
    }

    private void launchImagePicker() {
        Intent template = imageProvider.createImageIntentRequest();
        startActivityForResult(template, 100);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode,
            @NonNull String permissions[], @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        final PermissionHelper permissionHelper = BaseApplication.getAppInstance().getPermissionHelper();

        // The result is forwarded only when its code matches the one stored on the helper. granted
        // stays true only if every entry is PERMISSION_GRANTED; an empty grantResults array also
        // leaves it true.
        if (requestCode == permissionHelper.requestCode) {
            boolean granted = true;
            for (int result : grantResults) {
                if (!(granted = PackageManager.PERMISSION_GRANTED == result)) {
                    break;
                }
            }

            permissionHelper.callback.onPermissionResult(permissionHelper.requestCode, granted);
        }
    }

    @Override
    public final void onPhotoReviewRequested(int position, int left, int top, int width, int height) {
        // Opens a review dialog for the image in this slot, passing the thumbnail's bounds so the
        // dialog can start from that spot.
        LocalConsignmentImagesDelegate.LocalConsignmentImageRecord localImage =
                consignment.getImage(position);
        PhotoReviewFragment photoReviewFragment = PhotoReviewFragment.newInstance(
                localImage.file.getAbsolutePath(), left, top, width, height
        );
        photoReviewFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public final void deletePhoto2(String path) {
        File file = new File(path);
        // Images are matched by File. If no record matches, for example because the photo was
        // already removed, the call only logs.
        LocalConsignmentImagesDelegate.LocalConsignmentImageRecord localRecord =
                consignment.getImage(file);

        if (localRecord != null) {

            // The record is dropped from the wrapper before the API fragment is asked to delete
            // the file, and the photo grid is refreshed only if it is the screen showing.
            consignment.removeImage(localRecord);

            Log.i(TAG, "deletePhoto() : removed image from meta data, deleting image. " + localRecord.file);
            apiFragment.deleteImage(localRecord.file);

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);

            if (fragment instanceof SellProcessImagesBaseFragment) {
                ((SellProcessImagesBaseFragment) fragment).setPhotos(consignment.getImages());
            }
        } else {
            Log.w(TAG, "deletePhoto() : Ignored. Image already gone.");
        }
    }

    @Override
    public final void onRecordUpdated(ConsignmentRecord record) {
        // A null record is ignored; otherwise its fields are merged into the wrapper rather than
        // replacing it, so fragments holding the wrapper see the change.
        if (record == null) {
            return;
        }
        consignment.syncConsignmentRecord(record);
    }

    private Handler handler = new Handler();

    private void showProgress() {

        // Does nothing until processing is set, so uploads started while the user is still
        // choosing photos run without the overlay. When it does run, it hides the error panel and
        // resets the label to the processing text.
        if (processing) {
            errorContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            progressLabel.setVisibility(View.VISIBLE);
            progressLabel.setText(getString(R.string.sellprocess_processing));
        }
    }

    /**
     * Leaves the error panel as it is, so callers that show an error before or after calling this
     * keep it visible.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        progressLabel.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);
    }

    //Image Upload callbacks

    @Override
    public final void onUploadStarted2(File imageFile) {
        Log.d(TAG, "onUploadStarted():" + imageFile);
        showProgress();
        // Counted after showProgress; for example, two photos picked in a row raise uploadCount to
        // 2.
        uploadCount++;
    }

    @Override
    public final void onUploadProgress(File imageFile, long bytesTransferred, long totalByteCount) {
        Log.i(TAG, "imageFile : " + imageFile + " bytesTransferred/max = " + bytesTransferred + " / " + totalByteCount);
    }

    @Override
    public final void onUploadFinished(final File imageFile, String imageID) {
        Log.d(TAG, "onUploadFished():" + imageFile + " |" + imageID);

        // With two uploads running, the first finish takes uploadCount from 2 to 1 and only stores
        // its ID; the second takes it to 0 and runs the completion check below.
        uploadCount--;

        LocalConsignmentImagesDelegate.LocalConsignmentImageRecord lcir = consignment.getImage(imageFile);

        // If the photo was deleted while uploading, its new ID is dropped, because there is no
        // record to hold it.
        if (lcir != null) {
            lcir.imageID = imageID;
        } else {
            //image has been deleted
            Log.i(TAG, "onUploadFinished : dropping image id as the image no longer exists. " + imageFile);
        }

        if (uploadCount <= 0) {
            hideProgress();

            // After the last upload: if the user has submitted and every image has an ID, the item
            // is consigned; if the user has submitted but some image still lacks an ID, the error
            // panel with retry is shown. Before submission nothing further happens.
            if (processing && consignment.areImagesUploaded()) {
                apiFragment.consignItem(consignment.getConsignmentRecord());
            } else if (processing) {
                progressContainer.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorLabel.setText(R.string.sellprocess_error_images_upload);
            }
        }
    }

    @Override
    public final void onUploadError2(File imageFile, Exception e) {
        Log.e(TAG, "onUploadError() : " + imageFile + " error= " + e);
        uploadCount--;

        // Handles the error when no uploads remain, or at once when the user has not submitted yet
        // and the photo still exists.
        if (uploadCount <= 0 || (!processing && consignment.getImage(imageFile) != null)) {
            hideProgress();

            if (processing) {
                LocalConsignmentImagesDelegate.LocalConsignmentImageRecord localImage =
                        consignment.getImage(imageFile);

                // While submitting, a failed upload for a photo that has since been deleted does
                // not block the flow; consigning goes ahead if every remaining image has an ID.
                if (localImage == null) {
                    Log.i(TAG, "Dropping error on the floor. Image no longer exists : " + imageFile);

                    if (consignment.areImagesUploaded()) {
                        apiFragment.consignItem(consignment.getConsignmentRecord());
                    }
                } else {
                    progressContainer.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorLabel.setText(R.string.sellprocess_error_images_upload);
                }
            } else {
                // Before submission, a failed upload removes the photo from the record and the
                // grid and shows an alert, so the user can take it again.
                deletePhoto2(imageFile.getAbsolutePath());

                CroutonWrapper.showAlert(this, R.string.sellprocess_error_image_upload);
            }
        }
    }

    // Utils
    private Fragment createFragment(String fragmentTag, ConsignmentRecordWrapper consignment) {
        // Builds a new step fragment for a tag, bound to the given record; an unknown tag is
        // logged and returns null.
        Fragment fragment = null;

        if (ConsignmentIntroDialogFragment.INTRO_TAG.equals(fragmentTag)) {
            fragment = ConsignmentIntroDialogFragment.newInstance(consignment);
        } else if (SellProcessDepartmentsFragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessDepartmentsFragment.newInstance(consignment);
        } else if (SellProcessImagesBaseFragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessImagesBaseFragment.createInstance(consignment);
        } else if (ConsignmentDetailsFragment.DETAILS_TAG.equals(fragmentTag)) {
            // With no profile yet, a refresh is requested and the details fragment is built with a
            // null customer; onProfileRefreshed passes the profile in once it arrives.
            if (customerDetail == null) {
                UserStateFragment.refreshUserProfile();
            }
            fragment = ConsignmentDetailsFragment.newInstance(consignment, customerDetail);
        } else if (SellProcessResultsFragment.TAG.equals(fragmentTag)) {
            fragment = SellProcessResultsFragment.newInstance(this.consignment);
        } else {
            Log.w(TAG, "Unknown fragmentTag: " + fragmentTag);
        }

        return fragment;
    }

    // API Callbacks

    @Override
    public final void onConsignmentError2(Exception e) {
        Log.d(TAG, "onConsignmentError()=" + e);

        ClientErrorWrapper w = new ClientErrorWrapper(getResources(), e);

        // ProcotolException errors are shown in a modal dialog. Any other failure goes to the
        // error panel with retry, using the message from ClientErrorWrapper.
        if (e instanceof ProcotolException) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(R.string.error_title_unknown)
                    .setMessage(w.getUserErrorMessage()).setNeutralButton(R.string.btnOK, null)
                    .show();
        } else {
            String message = w.getUserErrorMessage();
            progressContainer.setVisibility(View.GONE);
            errorContainer.setVisibility(View.VISIBLE);
            errorLabel.setText(message);
        }

        // Clears only the progress overlay; the error panel set just above stays visible.
        hideProgress();
    }

    @Override
    public final void onConsignmentSuccess2() {
        Log.d(TAG, "onConsignmentSuccess()");


        // track events
        if (consignment != null) {
            int numOfImages = consignment.numOfImages();
            // -1 marks a missing description in analytics; for example, 3 images and a null
            // description are tracked as (3, -1).
            int descriptionCharCount = -1;

            String description = consignment.getDescription();
            if (description != null) {
                descriptionCharCount = description.length();
            }

            AnalyticsUtils.getInstance().trackConsignment(numOfImages, descriptionCharCount);
        }

        progressContainer.setVisibility(View.GONE);
        errorContainer.setVisibility(View.GONE);

        hideProgress();

        // replace with no back-stack entry puts the results screen in place of the current step.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fragment, SellProcessResultsFragment.newInstance(consignment));
        ft.commit();
    }

    @Override
    public final void onProfileRefreshed(CustomerDetailRecord customerDetail) {
        // Stored for later details fragments and pushed into the details fragment at once if it is
        // the one showing.
        this.customerDetail = customerDetail;

        ConsignmentBaseFragment consignFrag =
                (ConsignmentBaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (consignFrag instanceof ConsignmentDetailsFragment) {
            Log.i(TAG, "updating details fragment with user information");
            ((ConsignmentDetailsFragment) consignFrag).setCustomerRecord(customerDetail);
        }
    }

    @Override
    public final void onProfileError(Throwable e) {
        Log.e(TAG, "Failed to retrieve user information : " + e);
    }

    @Override
    public void onImageFileProvided(final File imageFile) {
        // Images that arrive before any slot has been requested are ignored.
        if (imagePosition < 0)
            return;

        // The image is placed in the record and shown in the grid before its upload starts, so a
        // failed upload can find and remove it by File.
        consignment.putImage(imagePosition, imageFile);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof SellProcessImagesBaseFragment) {
            ((SellProcessImagesBaseFragment) fragment).setPhotos(consignment.getImages());
        }

        apiFragment.uploadImage(imageFile);
    }

    /**
     * Handles a consign error event: shows its message as an alert and clears the progress
     * overlay.
     */
    public void onEventMainThread(ConsignItemErrorEvent event) {
        CroutonWrapper.showAlert(this, event.getError().getMessage());
        hideProgress();
    }

    public void onEventMainThread(ConsignItemSuccessEvent event) {
        // On a consign success event, the temporary photo files are deleted before the activity
        // closes.
        ImageProvider.deleteConsignmentImagesTempFiles(this);
        finish();
    }
}
