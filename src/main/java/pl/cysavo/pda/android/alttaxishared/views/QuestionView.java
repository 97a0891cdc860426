/*
 * A FrameLayout showing one condition question (ObjStateQuestion) together with its answer, held
 * in a ConditionState that callers read back through getConditionState. initViews inflates the
 * layout and wires the tooltip and face buttons; bind then adapts the views to the question's
 * answer type, creates a default ConditionState when none is given, and hands it to
 * setConditionState, which restores the checkbox, face, comment and loads photos through
 * PhotoLoadTask. User answers pass through applyAnswer, which may ask QuestionListener to confirm
 * clearing a description before notifying ConditionStateListener. validate checks the state
 * against the question's rules for proceeding or resigning. bind has to come before the other
 * calls, since most of them read question.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import app.camera.CameraHelper;
import callbacks.ResultCallback2;
import app.bitmap2.ImageHelper;
import it.sephiroth.android.library.tooltip.Tooltip;
import res.AttrIds;
import app.res.LayoutIds;
import app.res.StringIds;
import res.StyleIds;
import app.res.ViewIds;
import tasks.PhotoLoadTask;
import app.bitmap.ThemeResources;

import java.util.ArrayList;

import pl.cysavo.pda.android.alttaxishared.data.ConditionState;
import pl.cysavo.pda.android.alttaxishared.data.PhotoData;
import pl.cysavo.pda.android.shared.view.DeletableImageView;
import pl.garbevio.m.comboclientmobile.model.ObjStateQuestion;

public class QuestionView extends FrameLayout {

    /**
     * Used when a photo thumbnail is tapped, to show it in the listener's photo view.
     */
    ImageHelper imageHelper;

    private ConditionStateListener conditionStateListener;
    QuestionListener questionListener; //package-dostępne!

    //region Views
    private TextView titleView;
    private TextInputLayout commentLayout;
    private ImageButton tooltipButton;
    private TextView errorView;
    private EditText commentEdit;
    LinearLayout photoContainer; //package-dostępne!
    private MaterialButton descriptionButton;
    private CheckBox checkBox;
    private ViewGroup faceButtons;

    //region Data
    private ObjStateQuestion question;
    private ConditionState conditionState;
    private View separatorView;

    public QuestionView(Context context) {
        super(context);
        // Views are built in the constructor, so bind can be called right after construction.
        initViews(context);
    }

    /**
     * Stores the question first, because setConditionState and every later call read it.
     */
    public void bind(final ObjStateQuestion question, ConditionState conditionState) {
        this.question = question;
        titleView.setText(question.FirstLine);
        if (question.SupportsComment)
            commentLayout.setHint(question.AddDescriptionButtonText);
        tooltipButton.setVisibility(TextUtils.isEmpty(question.ExtendedDescription) ? GONE : VISIBLE);
        checkBox.setVisibility(question.AnswerType == ObjStateQuestion.AnswerTypes.Bool.value ? VISIBLE : GONE);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyAnswer may end in a confirmation dialog; if the user declines, the callback
                // gets false and the box is unticked again. Example: ticking a non-required
                // question that has a comment, then declining, leaves Checked false and the box
                // empty.
                applyAnswer(checkBox.isChecked(), new ResultCallback2<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (!result) {
                            checkBox.setChecked(false);
                        }
                    }
                }, true);
            }
        });

        faceButtons.setVisibility(question.AnswerType == ObjStateQuestion.AnswerTypes.FiveFaces.value ? VISIBLE : GONE);

        descriptionButton.setVisibility(question.SupportsComment || question.SupportsPhoto ? VISIBLE : GONE);
        descriptionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                questionListener.onDescriptionClick(question);
            }
        });

        // A fresh state takes question.Type as its AnswerType and CheckedByDefault as its Checked
        // value.
        if (conditionState == null) {
            conditionState = new ConditionState();
            conditionState.AnswerType = question.Type;
            conditionState.Checked = question.CheckedByDefault;
        }
        setConditionState(conditionState);
    }

    private void initViews(Context context) {

        imageHelper = new ImageHelper(context);

        // Inflated without a parent and attached at the end of initViews through addView.
        View view = View.inflate(getContext(), LayoutIds.questionView, null);

        titleView = (TextView) view.findViewById(ViewIds.questionTitle);
        commentLayout = (TextInputLayout) view.findViewById(ViewIds.commentLayout);

        tooltipButton = (ImageButton) view.findViewById(ViewIds.tooltipButton);
        tooltipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tooltip text is read from question at click time, so it follows the most
                // recent bind.
                Tooltip.Builder builder = new Tooltip.Builder(102)
                        .anchor(v, Tooltip.Gravity.TOP)
                        .closePolicy(new Tooltip.ClosePolicy()
                                .insidePolicy(true, false)
                                .outsidePolicy(false, false), 5000)
                        .text(question.ExtendedDescription)
                        .withArrow(true)
                        .withOverlay(false)
                        .withStyleId(StyleIds.tooltipStyle)
                        .floatingAnimation(Tooltip.AnimationBuilder.DEFAULT);

                Tooltip.make(getContext(), builder.build()).show();
            }
        });

        errorView = (TextView) view.findViewById(ViewIds.errorText);
        commentEdit = (EditText) view.findViewById(ViewIds.commentEdit);
        photoContainer = (LinearLayout) view.findViewById(ViewIds.photoContainer);
        descriptionButton = (MaterialButton) view.findViewById(ViewIds.descriptionButton);
        checkBox = (CheckBox) view.findViewById(ViewIds.answerCheckBox);

        faceButtons = (ViewGroup) view.findViewById(ViewIds.faceButtons);
        // Only ImageButton children get click listeners; any other children of faceButtons are
        // left alone.
        for (int i = 0; i < faceButtons.getChildCount(); i++) {
            if (faceButtons.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) faceButtons.getChildAt(i)).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectFace(v, true);
                    }
                });
            }
        }

        separatorView = view.findViewById(ViewIds.separator);

        addView(view);
    }

    private void selectFace(View v, boolean click) {
        // The tag must be a numeric string; Result 0 counts as unchecked, any other value as
        // checked. Example: tag "3" gives Result 3 and Checked true, tag "0" gives Checked false.
        conditionState.Result = Integer.parseInt(v.getTag().toString());
        conditionState.Checked = conditionState.Result != 0;

        // Tints are cleared from all faces first, so only the newly chosen face stays highlighted.
        for (int i = 0; i < faceButtons.getChildCount(); i++) {
            if (faceButtons.getChildAt(i) instanceof ImageButton) {
                ((ImageButton) faceButtons.getChildAt(i)).setImageTintList(null);
            }
        }

        // All four states map to the same colour, so the chosen face shows one tint whatever its
        // state.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_enabled}, // enabled
                new int[] {-android.R.attr.state_enabled}, // disabled
                new int[] {-android.R.attr.state_checked}, // unchecked
                new int[] { android.R.attr.state_pressed}  // pressed
        };

        int strokeColor = ThemeResources.getThemeData(getContext(), AttrIds.faceSelectedColor);

        int[] colors = new int[] {strokeColor, strokeColor, strokeColor, strokeColor};

        ColorStateList stateList = new ColorStateList(states, colors);
        ((ImageButton) v).setImageTintList(stateList);

        // Restoring state passes click false, so no dialog opens and no listener is notified.
        if (click)
            applyAnswer(conditionState.Checked, null, click);
    }

    /**
     * Matches with equals against the tag, so the tag must be a String equal to Result.toString();
     * returns null when no child matches.
     */
    private ImageButton findFaceButton(String resultText) {
        for (int i = 0; i < faceButtons.getChildCount(); i++) {
            if (faceButtons.getChildAt(i).getTag() != null && faceButtons.getChildAt(i).getTag().equals(resultText)) {
                return (ImageButton) faceButtons.getChildAt(i);
            }
        }

        return null;
    }

    /**
     * Ticking a non-required question that already has a comment or photos asks for confirmation;
     * accepting clears the description, declining leaves Checked false. Unticking sets Checked
     * false and, for a description-exclusive question on a user action, opens the description
     * editor.
     */
    private void applyAnswer(boolean checked, final ResultCallback2<Boolean> callback, boolean userAction) {
        if (checked) {
            if (!question.RequiredToProceed && ((conditionState.Comment != null && conditionState.Comment.length() > 0)
                    || (conditionState.PhotoPaths != null && conditionState.PhotoPaths.size() > 0))) {
                // The listener is notified from this callback, once Checked holds the final value.
                questionListener.requestAnswer(StringIds.confirmClearDescription, new ResultCallback2<Boolean>() {
                    @Override
                    public void onSuccess(Boolean result) {
                        if (result) {
                            photoContainer.removeAllViews();
                            photoContainer.setVisibility(GONE);
                            commentEdit.setText(null);
                            commentLayout.setVisibility(GONE);
                            conditionState.Checked = true;
                            conditionState.Comment = null;
                            conditionState.PhotoPaths = null;
                            conditionState.Photos = null;
                        } else {
                            conditionState.Checked = false;
                        }

                        updateDescriptionButton(conditionState);

                        if (callback != null)
                            callback.onSuccess(result);

                        if (conditionStateListener != null)
                            conditionStateListener.onConditionStateChanged();
                    }
                });
                // Returns here because the dialog callback notifies the listener itself, once
                // Checked holds its final value.
                return;
            } else {
                conditionState.Checked = true;
            }
        } else {
            conditionState.Checked = false;
            // Only a user action opens the description editor; restored or programmatic changes do
            // not.
            if (question.IsDescriptionCheckedExclusive && (question.SupportsComment || question.SupportsPhoto)) {
                if (userAction)
                    descriptionButton.callOnClick(); //podstaw komentarz
            }
        }

        conditionStateListener.onConditionStateChanged();
    }

    /**
     * Removes the thumbnail and the matching entries from PhotoPaths and Photos;
     * List.remove(Object) drops only the first equal entry.
     */
    final void removePhoto(String path, String photo, ImageView imageView, LinearLayout container) {
        container.removeView(imageView);
        container.setVisibility(container.getChildCount() > 0 ? VISIBLE : GONE);
        conditionState.PhotoPaths.remove(path);
        conditionState.Photos.remove(photo);
    }

    public void setConditionState(ConditionState conditionState) {
        // The state object is kept by reference, so later changes here are visible to whoever
        // passed it in.
        this.conditionState = conditionState;
        checkBox.setChecked(conditionState.Checked);

        if (question.AnswerType == ObjStateQuestion.AnswerTypes.FiveFaces.value) {
            if (conditionState.Result != null)
                selectFace(findFaceButton(conditionState.Result.toString()), false);
        }

        commentEdit.setText(conditionState.Comment);
        commentLayout.setVisibility(TextUtils.isEmpty(conditionState.Comment) ? GONE : VISIBLE);

        updateDescriptionButton(conditionState);

        // The task gets a copy of the paths, and PhotoLoadCallback later rebuilds PhotoPaths and
        // Photos from what it returns.
        new PhotoLoadTask(new PhotoLoadCallback())
                .execute(conditionState.PhotoPaths != null ? new ArrayList<>(conditionState.PhotoPaths) : new ArrayList<String>());
    }

    /**
     * Receives PhotoLoadTask's results and rebuilds the thumbnails together with the state's photo
     * lists.
     */
    private class PhotoLoadCallback implements PhotoLoadTask.Callback {

        @Override
        public void onPhotosLoaded(ArrayList<PhotoData> photos) {
            photoContainer.removeAllViews();
            // Both lists are rebuilt from the returned photos in the same order, so index i of
            // PhotoPaths and Photos refers to the same photo.
            conditionState.PhotoPaths = new ArrayList<>();
            conditionState.Photos = new ArrayList<>();
            for (int i = 0; i < photos.size(); i++) {
                PhotoData val = photos.get(i);
                conditionState.Photos.add(val.photoBase64);
                conditionState.PhotoPaths.add(val.photoPath);
                addPhotoView(val);
            }
            if (questionListener != null)
                questionListener.hideProgress();
            if (conditionStateListener != null)
                conditionStateListener.onConditionStateChanged();

            updateDescriptionButton(conditionState);
        }

        @Override
        public void onPhotosError() {
            if (questionListener != null)
                questionListener.showProgress();
        }
    }

    private void updateDescriptionButton(ConditionState conditionState) {
        // Shows the "add" text only when there is neither a comment nor a photo; otherwise the
        // "edit" text.
        descriptionButton.setText(TextUtils.isEmpty(conditionState.Comment) && (conditionState.PhotoPaths == null || conditionState.PhotoPaths.size() <= 0)
                ? question.AddDescriptionButtonText
                : question.EditDescriptionButtonText);
    }

    public void addPhotoView(PhotoData data) {
        photoContainer.setVisibility(VISIBLE);

        RoundedImageView tmpPhotoView = new RoundedImageView(getContext());
        // Corner radius, height and margin are given in raw pixels, not dp.
        tmpPhotoView.setCornerRadius(16);
        tmpPhotoView.setImageBitmap(data.previewBitmap);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 200);
        lp.setMargins(0, 0, 6, 0);
        tmpPhotoView.setLayoutParams(lp);
        tmpPhotoView.setAdjustViewBounds(true);
        tmpPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        final RoundedImageView finalTmpPhotoView = tmpPhotoView;

        tmpPhotoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the full photo from base64 on each tap and replaces the delete listener,
                // so delete removes the photo shown last.
                questionListener.getPhotoView().setImageBitmap(CameraHelper.decodeBase64ToBitmap(data.photoBase64));
                imageHelper.showPhoto(finalTmpPhotoView,
                        questionListener.getPhotoView(),
                        questionListener.getPhotoAnchor());

                questionListener.getPhotoView().setOnDeleteClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removePhoto(data.photoPath, data.photoBase64, finalTmpPhotoView, photoContainer);
                    }
                });
            }
        });

        photoContainer.addView(tmpPhotoView);
    }

    /**
     * Returns true and hides the error only when every rule passes; withMessages false checks
     * without touching the error view.
     */
    public boolean validate(boolean intendToProceed, boolean withMessages) {
        boolean invalid;
        // First stage, for questions taking a description: an unticked answer with no photo (when
        // photos are supported) or no comment (when comments are supported) is invalid. Example:
        // SupportsPhoto true, Checked false, Photos empty gives descriptionMissing.
        if (question.SupportsPhoto || question.SupportsComment) {
            invalid = !conditionState.Checked
                    && ((question.SupportsPhoto && (conditionState.Photos == null || conditionState.Photos.size() == 0))
                    || (question.SupportsComment && TextUtils.isEmpty(conditionState.Comment)));
            if (invalid && withMessages) {
                errorView.setVisibility(VISIBLE);
                errorView.setText(StringIds.descriptionMissing);
            }
            if (invalid) {
                return false;
            }
        } else {
            // Questions without a description fail only when unticked and required for the chosen
            // path.
            if (!conditionState.Checked
                    && ((intendToProceed && question.RequiredToProceed) || (!intendToProceed && question.RequiredToResign))) {
                if (withMessages) {
                    errorView.setVisibility(VISIBLE);
                    errorView.setText(StringIds.answerRequired);
                }
                return false;
            }
        }

        // intendToProceed chooses whether RequiredToProceed or RequiredToResign applies.
        if ((intendToProceed && question.RequiredToProceed) || (!intendToProceed && question.RequiredToResign)) {
            if (!conditionState.Checked) {
                if (withMessages) {
                    errorView.setVisibility(VISIBLE);
                    errorView.setText(StringIds.answerRequired);
                }
                return false;
            }

            if (question.SupportsPhoto || question.SupportsComment) {
                if ((question.SupportsPhoto && (conditionState.Photos == null || conditionState.Photos.size() == 0))
                        || (question.SupportsComment && TextUtils.isEmpty(conditionState.Comment))) {
                    // Description-exclusive questions pass even without a description once they
                    // are ticked.
                    if (!question.IsDescriptionCheckedExclusive) {
                        if (withMessages) {
                            errorView.setVisibility(VISIBLE);
                            errorView.setText(StringIds.descriptionRequired);
                        }
                        return false;
                    }
                }
            }
        }

        // The error view is hidden only on this success path.
        errorView.setVisibility(GONE);
        return true;
    }

    public ConditionState getConditionState() {
        return conditionState;
    }

    public int getType() {
        // Reads question, so it needs bind to have run.
        return question.Type;
    }

    public void setConditionStateListener(ConditionStateListener conditionStateListener) {
        this.conditionStateListener = conditionStateListener;
    }

    public void setQuestionListener(QuestionListener questionListener) {
        this.questionListener = questionListener;
    }

    public interface QuestionListener {
        DeletableImageView getPhotoView();
        View getPhotoAnchor();
        /**
         * Receives a string resource id for the prompt (as with StringIds.confirmClearDescription)
         * and reports the user's choice through the callback.
         */
        void requestAnswer(int question, ResultCallback2<Boolean> callback);
        void showProgress();
        void hideProgress();
        void onDescriptionClick(ObjStateQuestion question);
    }

    public interface ConditionStateListener {
        void onConditionStateChanged();
    }

    public void setSeparatorVisible(boolean visible) {
        this.separatorView.setVisibility(visible ? VISIBLE : GONE);
    }
}
