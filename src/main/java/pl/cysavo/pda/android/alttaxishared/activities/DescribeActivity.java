/*
 * Lets the user describe an object's condition for one ObjStateQuestion (a problem type, vehicle
 * element, comment and photos) and returns the edited ConditionState to the caller. A caller opens
 * it through start with a DescribeRequest. setupContent then reads those extras, or the saved
 * bundle after recreation, wires the widgets, and calls loadState to show the initial state. The
 * spinner, text and photo listeners all write into the shared conditionState and then call
 * refreshConfirmButton, which decides from the question's photo and comment flags whether
 * confirming is allowed. Camera photos arrive under request code 403 and pass through addPhotos,
 * and confirming packs the state into the result intent and finishes.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.Serializable;
import java.util.ArrayList;

import app.camera.CameraHelper;
import app.async.TextListAdapter;
import app.rental.ui2.ActivationController;
import app.rental.ui2.RentStateController;

import app.res.LayoutIds;
import app.res.ViewIds;

import callbacks.ResultCallback;
import tasks.PhotoLoader;
import photo.PhotoUploader;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaExtendedData;
import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.KnownDamage;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.alttaxishared.data.ServiceProblem;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.cysavo.tools.ui.ProgressLayout;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

public class DescribeActivity extends BaseTaxiActivity implements View.OnClickListener {
    private ProgressLayout progressLayout;

    private TextView objNameView;
    private TextInputEditText commentInput;
    private LinearLayout damageTypesLayout;
    private LinearLayout problemDetailsLayout;
    private LinearLayout photosLayout;
    private Spinner problemTypeSpinner;
    private Spinner damageElementSpinner;
    private TextView tipTextView;
    private DeletableImageView photoPreview;
    private CheckBox problemDoesNotExistCheckBox;
    private CheckBox redirectToFleetCheckBox;
    private MaterialButton addPhotoButton;
    private MaterialButton confirmButton;

    /**
     * Working copy of the description: every listener below edits it in place and onClick returns
     * it. It must be set from the intent or the saved bundle, because loadState reads its fields
     * right away.
     */
    private ConditionState conditionState;
    /**
     * Payload carried unchanged from the request into the result and the saved bundle; nothing in
     * this class reads it.
     */
    private Serializable extras;
    private ObjStateQuestion question;
    /**
     * When set, photos are kept as paths only with no thumbnails, the camera opens on first
     * launch, and a taken photo confirms at once.
     */
    private boolean simplePhotoMode;
    private boolean showProblemDoesNotExist;
    private boolean showRedirectToFleetManager;
    private boolean showDamageTypes;
    private PhotoUploader photoUploader;

    /**
     * Adds photo paths to conditionState and reports through callback, which may be null. A null
     * path list reports onError(0) and then onDone.
     */
    private void addPhotos(ArrayList<String> lastPhotosPaths, final ResultCallback callback) {
        if (null != lastPhotosPaths) {
            // In simple mode the paths are merged and success is reported at once, without
            // checking the confirm rules or building previews.
            if (simplePhotoMode) {
                if (null == conditionState.PhotoPaths) {
                    conditionState.PhotoPaths = new ArrayList<>();
                }
                for (String path : lastPhotosPaths) {
                    // The contains check matters when loadState passes conditionState.PhotoPaths
                    // itself: every path is already present, so nothing is appended to the list
                    // being iterated.
                    if (!conditionState.PhotoPaths.contains(path)) {
                        conditionState.PhotoPaths.add(path);
                    }
                }
                if (null != callback) {
                    callback.onSuccess(null);
                    callback.onDone();
                }
            } else {
                // Outside simple mode a PhotoLoader turns each path into PhotoData, and the
                // results arrive in onPhotosLoaded.
                new PhotoLoader(new PhotoLoader.PhotoLoadCallback() {
                    @Override
                    public void onPhotosLoaded(ArrayList<PhotoData> lastPhotoDatas) {
                        hideProgress();
                        for (final PhotoData photoData : lastPhotoDatas) {
                            // Invalid loads are dropped: they add neither a path nor a thumbnail.
                            if (photoData.isValid()) {
                                if (null == conditionState.PhotoPaths) {
                                    conditionState.PhotoPaths = new ArrayList<>();
                                }
                                if (!conditionState.PhotoPaths.contains(photoData.photoPath)) {
                                    conditionState.PhotoPaths.add(photoData.photoPath);
                                }
                                addPhotoView(photoData);
                            }
                        }
                        // The callback's outcome follows the confirm rules, not the load itself.
                        // For example, one photo loaded while a required comment is still empty
                        // gives onError(0).
                        boolean canConfirm = refreshConfirmButton();
                        if (null != callback) {
                            if (canConfirm) {
                                callback.onSuccess(null);
                            } else {
                                callback.onError(0);
                            }
                            callback.onDone();
                        }
                    }

                    @Override
                    public void onLoadFailed() {
                        showProgress();
                    }
                }).execute(lastPhotosPaths);
            }
        } else {
            if (null != callback) {
                callback.onError(0);
                callback.onDone();
            }
        }
    }

    /**
     * Appends a tappable rounded thumbnail for one loaded photo to photosLayout. Tapping it
     * decodes the full image from photoBase64 into the shared photoPreview and lets photoUploader
     * expand it from the thumbnail.
     */
    private void addPhotoView(final PhotoData photoData) {
        final RoundedImageView photoView = new RoundedImageView(this);
        photoView.setCornerRadius(16f);
        photoView.setImageBitmap(photoData.previewBitmap);
        // Thumbnails are 200 px tall, with a width that follows the image, and are separated by a
        // 6 px right margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, 200);
        params.setMargins(0, 0, 6, 0);
        photoView.setLayoutParams(params);
        photoView.setAdjustViewBounds(true);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPreview.setImageBitmap(CameraHelper.decodeBase64ToBitmap(photoData.photoBase64));
                photoUploader.expandPhoto(photoView, photoPreview, getProgressLayout());
                // The single shared preview gets a new delete listener each time a thumbnail is
                // opened, so delete acts on the photo opened last. Deleting removes both the
                // thumbnail and its path, then rechecks the confirm button.
                photoPreview.setOnDeleteClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        photosLayout.removeView(photoView);
                        conditionState.PhotoPaths.remove(photoData.photoPath);
                        refreshConfirmButton();
                    }
                });
            }
        });
        photosLayout.addView(photoView);
    }

    /**
     * Packs the request into intent extras under the same keys setupContent reads, and opens this
     * screen for a result that is delivered to parent under requestId.
     */
    public static void start(Activity parent, int requestId, String pageTitle, String objectName, String tipText, DescribeRequest request) {
        Bundle options = new Bundle();
        Intent intent = new Intent(parent, DescribeActivity.class);
        intent.putExtra("TITLE_REQUEST_KEY", pageTitle);
        intent.putExtra("OBJ_NAME_REQUEST_KEY", objectName);
        intent.putExtra("TIP_TEXT_KEY", tipText);
        intent.putExtra("INITIAL_STATE_KEY", request.initialState);
        intent.putExtra("QUESTION_KEY", request.question);
        intent.putExtra("SIMPLE_ONE_PHOTO_KEY", request.simplePhotoMode);
        intent.putExtra("EXTRAS_KEY", request.extras);
        intent.putExtra("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY", request.showRedirectToFleetManager);
        intent.putExtra("SHOW_PROBLEM_DOES_NOT_EXIST", request.showProblemDoesNotExist);
        intent.putExtra("SHOW_DAMAGE_TYPES", request.showDamageTypes);
        parent.startActivityForResult(intent, requestId, options);
    }

    /**
     * Shows an initial state: its photos (loaded asynchronously outside simple mode), its comment
     * and the matching confirm button state. Setting the comment text also fires the comment
     * watcher, which writes the same text back into conditionState.
     */
    private void loadState(final ConditionState state) {
        addPhotos(state.PhotoPaths, null);
        commentInput.setText(state.Comment);
        refreshConfirmButton();
    }

    /**
     * Enables the confirm button and returns whether the state can be sent. Only an unset problem
     * type or a damage-like one is checked, and any other type is always sendable.
     */
    private boolean refreshConfirmButton() {
        boolean hasDataForSend = true;
        if ((null == conditionState.ProblemType || isDamageProblem(conditionState.ProblemType))) {
            // A question that takes photos needs at least one photo; after that, a question that
            // takes comments needs a non-empty comment. Example: SupportsPhoto true, two photos,
            // SupportsComment true and comment "" gives false, and typing one character makes it
            // true.
            if (question.SupportsPhoto && (null == conditionState.PhotoPaths || conditionState.PhotoPaths.size() <= 0)) {
                hasDataForSend = false;
            } else {
                hasDataForSend = !question.SupportsComment || !TextUtils.isEmpty(conditionState.Comment);
            }
        }
        confirmButton.setEnabled(hasDataForSend);
        return hasDataForSend;
    }

    @Override
    protected void setupContent(final Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(LayoutIds.activity_describe);

        // Each value comes from the saved bundle after recreation, otherwise from the extras set
        // by start, so edits survive rotation instead of resetting to the initial state. The
        // title, object name and tip text are read from the intent every time.
        conditionState = (ConditionState)
                (null != savedInstanceState ? savedInstanceState.getSerializable("CONDITION_STATE_RESULT_KEY") : getIntent().getSerializableExtra("INITIAL_STATE_KEY"));
        question = (ObjStateQuestion)
                (null != savedInstanceState ? savedInstanceState.getSerializable("QUESTION_KEY") : getIntent().getSerializableExtra("QUESTION_KEY"));
        extras = null != savedInstanceState ? savedInstanceState.getSerializable("EXTRAS_KEY") : getIntent().getSerializableExtra("EXTRAS_KEY");
        showRedirectToFleetManager = null != savedInstanceState ? savedInstanceState.getBoolean("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY") : getIntent().getBooleanExtra("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY", false);
        showProblemDoesNotExist = null != savedInstanceState ? savedInstanceState.getBoolean("SHOW_PROBLEM_DOES_NOT_EXIST") : getIntent().getBooleanExtra("SHOW_PROBLEM_DOES_NOT_EXIST", false);
        showDamageTypes = null != savedInstanceState ? savedInstanceState.getBoolean("SHOW_DAMAGE_TYPES") : getIntent().getBooleanExtra("SHOW_DAMAGE_TYPES", false);
        simplePhotoMode = null != savedInstanceState ? savedInstanceState.getBoolean("SIMPLE_ONE_PHOTO_KEY") : getIntent().getBooleanExtra("SIMPLE_ONE_PHOTO_KEY", false);

        setupToolbarNoDrawer(ViewIds.toolbar,
                getIntent().getStringExtra("TITLE_REQUEST_KEY"),
                null,
                getSecondaryIconRes(), true, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        progressLayout = findViewById(ViewIds.progress_layout);

        objNameView = findViewById(ViewIds.obj_name_text);
        objNameView.setText(getIntent().getStringExtra("OBJ_NAME_REQUEST_KEY"));

        damageTypesLayout = findViewById(ViewIds.damage_types_layout);
        damageTypesLayout.setVisibility(showDamageTypes ? View.VISIBLE : View.GONE);
        problemTypeSpinner = findViewById(ViewIds.problem_type_spinner);
        // This listener uses problemDetailsLayout and damageElementSpinner, which are looked up
        // further down this method.
        problemTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position plus one is passed to from as the type code; the list holds
                // every type except Other, in declaration order.
                conditionState.ProblemType = ServiceProblem.ServiceProblemType.from((short) (position + 1));
                // Damage-like types show the detail section, and only Damage shows the vehicle
                // element choice.
                problemDetailsLayout.setVisibility(isDamageProblem(conditionState.ProblemType) ? View.VISIBLE : View.GONE);
                damageElementSpinner.setVisibility(conditionState.ProblemType == ServiceProblem.ServiceProblemType.Damage ? View.VISIBLE : View.GONE);
                refreshConfirmButton();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayList<String> damageTypesNames = new ArrayList<>();
        for (ServiceProblem.ServiceProblemType type : ServiceProblem.ServiceProblemType.values()) {
            if (type != ServiceProblem.ServiceProblemType.Other) {
                damageTypesNames.add(type.getDescription(this));
            }
        }
        TextListAdapter damageTypesArrayAdapter = new TextListAdapter(this,
                damageTypesNames, null, LayoutIds.spinner_item, LayoutIds.spinner_dropdown_item);
        problemTypeSpinner.setAdapter(damageTypesArrayAdapter);
        // Reverse mapping for a restored type: its position is counted among the non-Other values,
        // in the same order as the list. Example: if the stored type is the third such value,
        // position 2 is selected; false skips the selection animation.
        if (null != conditionState.ProblemType) {
            int index = 0;
            for (ServiceProblem.ServiceProblemType type : ServiceProblem.ServiceProblemType.values()) {
                if (type != ServiceProblem.ServiceProblemType.Other) {
                    if (type == conditionState.ProblemType) {
                        problemTypeSpinner.setSelection(index, false);
                        break;
                    }
                    index++;
                }
            }
        }
        damageElementSpinner = findViewById(ViewIds.vehicle_element_spinner);
        damageElementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Element positions map to codes with no offset, because elementsNames lists every
                // element type in values() order.
                conditionState.VehicleElementType = KnownDamage.VehicleElementTypes.from((short) position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        ArrayList<String> elementsNames = new ArrayList<>();
        for (KnownDamage.VehicleElementTypes type : KnownDamage.VehicleElementTypes.values()) {
            elementsNames.add(KnownDamage.VehicleElementTypes.getDescription(this, type.getValue(), true));
        }
        TextListAdapter elementsArrayAdapter = new TextListAdapter(this,
                elementsNames, null, LayoutIds.spinner_item, LayoutIds.spinner_dropdown_item);
        damageElementSpinner.setAdapter(elementsArrayAdapter);

        commentInput = findViewById(ViewIds.comment_input);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit is copied into conditionState at once, so the result and the saved
                // bundle carry the latest text.
                conditionState.Comment = s.toString();
                refreshConfirmButton();
            }
        });
        commentInput.setVisibility(question.SupportsComment ? View.VISIBLE : View.GONE);

        problemDetailsLayout = findViewById(ViewIds.problem_details_layout);
        // The initial visibility mirrors the spinner listener, and it also shows the details while
        // no type is chosen yet.
        problemDetailsLayout.setVisibility(null == conditionState.ProblemType || isDamageProblem(conditionState.ProblemType) ? View.VISIBLE : View.GONE);

        photosLayout = findViewById(ViewIds.photos_layout);
        photosLayout.setVisibility(question.SupportsPhoto ? View.VISIBLE : View.GONE);
        addPhotoButton = findViewById(ViewIds.add_photo_button);
        addPhotoButton.setVisibility(question.SupportsPhoto ? View.VISIBLE : View.GONE);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult matches 403 to treat the returned result as a new photo.
                startCameraForObj(403);
            }
        });
        photoPreview = findViewById(ViewIds.photo_preview);
        problemDoesNotExistCheckBox = findViewById(ViewIds.problem_does_not_exist_check);
        problemDoesNotExistCheckBox.setVisibility(showProblemDoesNotExist ? View.VISIBLE : View.GONE);
        redirectToFleetCheckBox = findViewById(ViewIds.redirect_to_fleet_manager_check);
        redirectToFleetCheckBox.setVisibility(showRedirectToFleetManager ? View.VISIBLE : View.GONE);
        tipTextView = findViewById(ViewIds.tip_text);
        tipTextView.setText(getIntent().getStringExtra("TIP_TEXT_KEY"));
        confirmButton = findViewById(ViewIds.confirm_button);

        photoUploader = new PhotoUploader(this);

        // Runs only after every view is looked up, since it fills commentInput and calls
        // refreshConfirmButton, which uses confirmButton.
        loadState(conditionState);

        // Simple mode opens the camera immediately on first launch. A taken photo confirms the
        // screen, and a cancelled one leaves it.
        if (null == savedInstanceState && simplePhotoMode) {
            startCameraForObj(403);
        }

        refreshConfirmButton();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request 403 are handled here; every other request code goes to the base
        // class.
        if (requestCode == 403) {
            if (resultCode == RESULT_OK) {
                ArrayList<String> photoPaths = new ArrayList<>();
                // The taken photo's path comes from currentPhotoPath, not from the result intent.
                photoPaths.add(currentPhotoPath);
                // Photos taken here go through the same path as the initial ones. Outside simple
                // mode the callback does nothing, so the user stays on the screen to add more.
                addPhotos(photoPaths, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // In simple mode a taken photo confirms the description right away
                        if (simplePhotoMode) {
                            onClick(confirmButton);
                        }
                    }

                    @Override
                    public void onError(int reason) {

                    }

                    @Override
                    public void onDone() {

                    }
                });
            } else if (simplePhotoMode) {
                onBackPressed();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Confirming copies both checkbox states into conditionState, because they are not tracked
        // as they change. It returns the state with question, the simple-mode flag and extras
        // under the request's keys, and onActivityResult also calls it directly in simple mode.
        if (v == confirmButton) {
            Intent resultIntent = new Intent();
            conditionState.ProblemDoesNotExist = problemDoesNotExistCheckBox.isChecked();
            conditionState.RedirectProblemToFleetManager = redirectToFleetCheckBox.isChecked();
            resultIntent.putExtra("CONDITION_STATE_RESULT_KEY", conditionState);
            resultIntent.putExtra("QUESTION_KEY", question);
            resultIntent.putExtra("SIMPLE_ONE_PHOTO_KEY", simplePhotoMode);
            resultIntent.putExtra("EXTRAS_KEY", extras);
            setResult(RESULT_OK, resultIntent);
            finish();
        } else if (v.getId() == ViewIds.back_button) {
            onBackPressed();
        }
    }

    @Override
    protected void onSelneRiaDataReady(SelneRiaExtendedData data, boolean forceRefresh) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves every value that setupContent restores from a bundle; the title, object name and
        // tip text stay in the intent and are not saved.
        outState.putSerializable("CONDITION_STATE_RESULT_KEY", conditionState);
        outState.putSerializable("QUESTION_KEY", question);
        outState.putSerializable("SIMPLE_ONE_PHOTO_KEY", simplePhotoMode);
        outState.putSerializable("EXTRAS_KEY", extras);
        outState.putBoolean("SHOW_REDIRECT_TO_FLEET_MANAGER_KEY", showRedirectToFleetManager);
        outState.putBoolean("SHOW_PROBLEM_DOES_NOT_EXIST", showProblemDoesNotExist);
        outState.putBoolean("SHOW_DAMAGE_TYPES", showDamageTypes);
        super.onSaveInstanceState(outState);
    }

    /**
     * Damage, interior dirt and exterior dirt are the types that show the detail section and are
     * subject to the photo and comment checks; null gives false.
     */
    private boolean isDamageProblem(ServiceProblem.ServiceProblemType type) {
        return type == ServiceProblem.ServiceProblemType.Damage ||
                type == ServiceProblem.ServiceProblemType.InteriorDirty ||
                type == ServiceProblem.ServiceProblemType.ExteriorDirty;
    }

    /**
     * Arguments for start. The constructor sets only the initial state and the question; the
     * display flags default to false and extras to null until the caller assigns the public
     * fields.
     */
    public static class DescribeRequest {
        public DescribeRequest(ConditionState initialState, ObjStateQuestion question) {
            this.initialState = initialState;
            this.question = question;
        }

        public ConditionState initialState;
        public ObjStateQuestion question;
        public boolean simplePhotoMode;
        public Serializable extras;
        public boolean showRedirectToFleetManager;
        public boolean showProblemDoesNotExist;
        public boolean showDamageTypes;
    }

    @Override
    protected boolean requiresLocation() {
        return false;
    }

    /**
     * Returns the layout found in setupContent, so it is null before setupContent runs.
     */
    @Override
    public ProgressLayout getProgressLayout() {
        return progressLayout;
    }

    @Override
    protected FrameLayout getLoadingParent() {
        return null;
    }

    @Override
    protected boolean hasRecData() {
        return false;
    }

    @Override
    protected RentStateController createRentController() {
        return new ActivationController(this, this);
    }
}
