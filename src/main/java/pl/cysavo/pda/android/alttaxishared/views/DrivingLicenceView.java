/*
 * Collects driving licence details, PESEL, identity card number, nationality and front and back
 * licence photos for a registration form. A photo goes from the camera to a pending path and then
 * to PhotoLoadTask. That task decodes the file and encrypts it in place, and only then moves the
 * path into photoPath1 or photoPath2. fillData later decrypts those files and sends them as Base64
 * together with the text fields, OR-ing the matching bits into dataChangeMask. bindData and
 * restoreData carry all four paths through a Bundle, so setFormData on a recreated view can reload
 * pending or saved photos. setParentActivity must be called before photos are taken or loaded,
 * because permission requests, the camera and the progress indicator all go through it.
 */
package pl.cysavo.pda.android.alttaxishared.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.base2.BaseApplication;
import app.base3.ProgressActivity;
import app.bitmap2.BitmapUtils;
import app.camera.CameraHelper;
import app.crypto.KeystoreCrypto;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ViewIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import pl.cysavo.pda.android.alttaxishared.data.SelneRiaUserData;
import pl.cysavo.pda.android.alttaxishared.data.RegisterData;

public class DrivingLicenceView extends RegisterFormView implements TextWatcher {

    private ViewGroup photoContainer;
    private Button photoButton1, photoButton2;
    private TextInputLayout licenceNumberLayout, issueDateLayout, peselLayout, identityCardLayout, nationalityLayout;
    private EditText issueDateEdit, expiryDateEdit;
    /**
     * Hosts permission requests, camera launches and the progress indicator; null until
     * setParentActivity is called.
     */
    private ProgressActivity parentActivity;
    private ImageView photoImage1, photoImage2;
    /**
     * The pending path is the camera target that has not yet been decoded and encrypted. The plain
     * path is set only after PhotoLoadTask succeeds, and it names an encrypted file. Index 1 is
     * the front photo and index 2 the back.
     */
    private String photoPath1, pendingPhotoPath1;
    private String photoPath2, pendingPhotoPath2;
    private final String tempFileName1 = "dlpfn1.dat";
    private final String tempFileName2 = "dlpfn2.dat";
    /**
     * Bit set of SelneRiaUserData.DataType values OR-ed in by fillData. It only ever grows here.
     */
    private long dataChangeMask = 0;
    /**
     * When false the photo section is hidden, canSubmitOnDone skips the photo check and fillData
     * may send a placeholder image.
     */
    private boolean photoVisible = true;
    /**
     * Remembers which button asked for camera permission, so onRequestPermissionsResult can take
     * the right photo.
     */
    private boolean pendingPhotoIsFront = true;

    // Flags to prevent multiple loading AsyncTasks
    private boolean loadingPhoto1 = false;
    private boolean loadingPhoto2 = false;

    /**
     * In edit mode, missing photos are accepted and no placeholder image is sent.
     */
    private boolean editMode = false;

    /**
     * Controls both whether the PESEL field is enabled and whether fillData copies PESEL.
     */
    private boolean peselEnabled = true;

    /**
     * Shared by parseDate, formatDate and the date pickers, so all date text uses this pattern.
     * SimpleDateFormat is not thread-safe, and none of its uses here run in the background task.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");

    public DrivingLicenceView(Context context) {
        super(context);
    }

    /**
     * Returns null for text that does not match dd.MM.yyyy, including the empty string, so callers
     * treat null as a missing or invalid date.
     */
    private Date parseDate(String dateStr) {
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Asynchronous task to load the taken photo and encrypt its file
     */
    private class PhotoLoadTask extends AsyncTask<Void, Void, Bitmap> {
        private Context context;
        private boolean front;

        public PhotoLoadTask(Context context, boolean front) {
            this.context = context;
            this.front = front;
        }

        /**
         * Reads the pending path field when it runs, so the file it decodes and encrypts is
         * whatever path is pending at that moment. Encryption happens only after a successful
         * decode, so an unreadable capture is left as it is and never becomes a saved photo.
         */
        @Override
        protected Bitmap doInBackground(Void... params) {
            // Decode photo in background
            Bitmap bitmap = CameraHelper.decodeFile(front ? pendingPhotoPath1 : pendingPhotoPath2);

            // Encrypt the photo file
            if (bitmap != null)
                KeystoreCrypto.encryptFileInPlace(context, front ? pendingPhotoPath1 : pendingPhotoPath2, null);

            return bitmap;
        }

        /**
         * On success the pending path becomes the saved path and the pending path is cleared. On
         * failure both stay as they were, and showPhoto leaves the image unchanged. The loading
         * flag is cleared in every case, so a later load can start.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            parentActivity.hideProgress();

            if (bitmap != null) {
                if (front) {
                    photoPath1 = pendingPhotoPath1;
                    pendingPhotoPath1 = null;
                } else {
                    photoPath2 = pendingPhotoPath2;
                    pendingPhotoPath2 = null;
                }
            }

            showPhoto(front ? photoImage1 : photoImage2, bitmap, front);
            notifyDataChanged();

            // Clear loading flag
            if (front)
                loadingPhoto1 = false;
            else
                loadingPhoto2 = false;
        }

        @Override
        protected void onPreExecute() {
            parentActivity.showProgress();
        }
    }

    /**
     * Load photo asynchronously if not already loading
     */
    private void loadPhotoAsync(boolean front) {
        // A second request for the same side while its task runs is dropped; the flag is cleared
        // only in onPostExecute.
        if ((front && loadingPhoto1) || (!front && loadingPhoto2)) {
            return; // Photo already loading
        }

        if (front)
            loadingPhoto1 = true;
        else
            loadingPhoto2 = true;

        new PhotoLoadTask(getContext(), front).execute();
    }

    /**
     * Take photo with camera
     */
    private void takePhoto(boolean front) {
        // Request codes 401 (front) and 402 (back) are matched again in onActivityResult. The
        // returned path stays pending until that result arrives.
        if (front) {
            pendingPhotoPath1 = CameraHelper.dispatchTakePicture(parentActivity, 401, BaseApplication.getInstance2().getPrivacyLabel(), tempFileName1);
        } else {
            pendingPhotoPath2 = CameraHelper.dispatchTakePicture(parentActivity, 402, BaseApplication.getInstance2().getPrivacyLabel(), tempFileName2);
        }
    }

    /**
     * Display photo on screen
     */
    private void showPhoto(ImageView imageView, Bitmap bitmap, boolean front) {
        // A null bitmap changes nothing, so a failed decode leaves any earlier image and the
        // button label in place.
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            imageView.setVisibility(VISIBLE);
            if (front) {
				photoButton1.setText(StringIds.retakePhotoLabel);
			} else {
				photoButton2.setText(StringIds.retakePhotoLabel);
			}
        }
    }

    /**
     * Forgets saved and pending paths only; images on screen are untouched.
     */
    public void clearPhotoPaths() {
        photoPath1 = null;
        photoPath2 = null;
        pendingPhotoPath1 = null;
        pendingPhotoPath2 = null;
    }

    /**
     * Resets images and button labels only. The stored paths still feed fillData and
     * canSubmitOnDone until clearPhotoPaths is called.
     */
    public void clearPhotos() {
        photoImage1.setImageBitmap(null);
        photoButton1.setText(StringIds.takePhotoLabel);

        photoImage2.setImageBitmap(null);
        photoButton2.setText(StringIds.takePhotoLabel);
    }

    @Override
    protected void bindViews(View itemView) {
        // photo
        photoContainer = itemView.findViewById(ViewIds.drivingLicencePhotoContainer);
        photoButton1 = itemView.findViewById(ViewIds.drivingLicencePhotoButton1);
        photoButton1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without CAMERA permission, the side is remembered and permission is requested
                // with code 1001; onRequestPermissionsResult then takes the photo.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    pendingPhotoIsFront = true;
                    ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.CAMERA},
                            1001);
                } else {
                    takePhoto(true);
                }
            }
        });
        photoButton2 = itemView.findViewById(ViewIds.drivingLicencePhotoButton2);
        photoButton2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    pendingPhotoIsFront = false;
                    ActivityCompat.requestPermissions(parentActivity, new String[]{Manifest.permission.CAMERA},
                            1001);
                } else {
                    takePhoto(false);
                }
            }
        });

        issueDateEdit = itemView.findViewById(ViewIds.drivingLicenceIssueDateEdit);
        expiryDateEdit = itemView.findViewById(ViewIds.drivingLicenceExpirationDateEdit);
        photoImage1 = itemView.findViewById(ViewIds.drivingLicencePhotoImage1);
        photoImage2 = itemView.findViewById(ViewIds.drivingLicencePhotoImage2);

        licenceNumberLayout = itemView.findViewById(ViewIds.drivingLicenceNumberLayout);
        licenceNumberLayout.getEditText().addTextChangedListener(this);

        issueDateLayout = itemView.findViewById(ViewIds.drivingLicenceIssueDateLayout);
        issueDateEdit.addTextChangedListener(this);
        // Returning true for every touch keeps the EditText's own touch handling from running, so
        // touching the field changes the date only through the picker opened on ACTION_UP.
        issueDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            // monthOfYear goes straight into Calendar.set, which matches the
                            // zero-based Calendar.MONTH passed as the picker's initial month. The
                            // picker opens on today.
                            calendar.set(year, monthOfYear, dayOfMonth);
                            issueDateEdit.setText(formatDate(calendar.getTime()));
                        }
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(registerListener.getChildFragmentManager(), "DrivingLicenceIssueDatePickerDialog");
                    showDateHint();
                }

                return true;
            }
        });
        expiryDateEdit.addTextChangedListener(this);
        expiryDateEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the right drawable, so the layout must give
                // this field one. Example: with a width of 400 and a drawable width of 48, a
                // release at x 352 or more clears the field instead of opening the picker.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Check if the touch is on the right compound drawable
                    if (event.getAction() == MotionEvent.ACTION_UP &&
                            event.getX() >= (expiryDateEdit.getWidth() - expiryDateEdit.getCompoundDrawables()[2].getBounds().width())) {
                        // Clear the EditText when the right drawable is clicked
                        expiryDateEdit.getText().clear();
                        return true;
                    }

                    DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(year, monthOfYear, dayOfMonth);
                            expiryDateEdit.setText(formatDate(calendar.getTime()));
                        }
                    }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show(registerListener.getChildFragmentManager(), "DrivingLicenceExpirationDatePickerDialog");
                    showDateHint();
                }

                return true;
            }
        });

        peselLayout = itemView.findViewById(ViewIds.peselLayout);
        peselLayout.getEditText().addTextChangedListener(this);

        identityCardLayout = itemView.findViewById(ViewIds.identityCardNumberLayout);
        identityCardLayout.getEditText().addTextChangedListener(this);
        // Identity card and nationality are shown only when usesPushNotifications is true, which
        // is the same condition under which canSubmitOnDone requires them.
        identityCardLayout.setVisibility(BaseApplication.getInstance2().usesPushNotifications() ? VISIBLE : GONE);

        nationalityLayout = itemView.findViewById(ViewIds.nationalityLayout);
        nationalityLayout.getEditText().addTextChangedListener(this);
        nationalityLayout.setVisibility(BaseApplication.getInstance2().usesPushNotifications() ? VISIBLE : GONE);
    }

    @Override
    protected EditText getEditTextForActionDone() {
        return nationalityLayout.getEditText();
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.drivingLicenceView;
    }

    @Override
    protected void setIsUpdateModeInner(boolean updateModeInner) {

    }

    /**
     * Paths are restored before setFormData, so that it can resume a pending photo load or show
     * saved photos again. The keys match those written by bindData.
     */
    @Override
    public void restoreData(RegisterData data, Object formData, Bundle bundle) {
        if (bundle != null) {
            photoPath1 = bundle.getString("DRIVING_LICENSE_PHOTO_PATH_KEY");
            pendingPhotoPath1 = bundle.getString("CURRENT_PHOTO_PATH_KEY");
            photoPath2 = bundle.getString("DRIVING_LICENSE_PHOTO_PATH_KEY_2");
            pendingPhotoPath2 = bundle.getString("CURRENT_PHOTO_PATH_KEY_2");
        }

        setFormData(data, formData);
        fillData(data);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture changes nothing. The pending path must still be set, and
        // restoreData can supply it after the activity is recreated.
        if (resultCode == Activity.RESULT_OK && (requestCode == 401 || requestCode == 402)) {
            // Camera photo
            // Take loading to background

            if (requestCode == 401 && pendingPhotoPath1 != null) {
                loadPhotoAsync(true);
            } else if (requestCode == 402 && pendingPhotoPath2 != null) {
                loadPhotoAsync(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only the first permission result is checked. A denial does nothing, and the next
            // button press asks again.
            case 1001: {
                // Camera permission granted: take the requested photo
                if (permissions.length > 0 && permissions[0].equals(Manifest.permission.CAMERA)
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto(pendingPhotoIsFront);
                }
                break;
            }
        }
    }

    /**
     * The bundle must not be null, since the four photo paths are always written to it. When data
     * is present, fillData also runs, which decrypts and encodes any saved photos.
     */
    @Override
    public void bindData(RegisterData data, Bundle bundle) {
        if (data != null)
            fillData(data);

        bundle.putString("DRIVING_LICENSE_PHOTO_PATH_KEY", photoPath1);
        bundle.putString("CURRENT_PHOTO_PATH_KEY", pendingPhotoPath1);
        bundle.putString("DRIVING_LICENSE_PHOTO_PATH_KEY_2", photoPath2);
        bundle.putString("CURRENT_PHOTO_PATH_KEY_2", pendingPhotoPath2);
    }

    /**
     * Copy form values into register data
     */
    @Override
    public void fillData(RegisterData data) {
        // Issue date
        data.DrivingLicenseIssueDate = parseDate(issueDateEdit.getText().toString());
        // Expiration date
        if (expiryDateEdit.getText().length() > 0) {
            // Text that is not empty but cannot be parsed also ends up null through parseDate.
            data.DrivingLicenseExpirationDate = parseDate(expiryDateEdit.getText().toString());
        } else {
            data.DrivingLicenseExpirationDate = null;
        }
        // Licence number
        data.DrivingLicenseNumber = licenceNumberLayout.getEditText().getText().toString();
        // Example: with peselEnabled false and no photos, one call adds the licence, identity card
        // and nationality bits but not the PESEL bit.
        dataChangeMask |= SelneRiaUserData.DataType.DriverLicenseData.getValue();
        // PESEL is set only when the field is editable
        if (peselEnabled) {
            data.PESEL = peselLayout.getEditText().getText().toString();
            dataChangeMask |= SelneRiaUserData.DataType.PESEL.getValue();
        }
        // Identity card number
        data.IdentityCardNumber = identityCardLayout.getEditText().getText().toString();
        dataChangeMask |= SelneRiaUserData.DataType.IdentityCardData.getValue();
        // Nationality
        data.Nationality = nationalityLayout.getEditText().getText().toString();
        dataChangeMask |= SelneRiaUserData.DataType.Nationality.getValue();
        // Photo - file path and encoded image
        if (photoPath1 != null) {
			data.DrivingLicencePhotoPath1 = photoPath1;
            dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();
            // The saved file is encrypted, so it is decrypted before scaling and encoding. If
            // encoding yields null, the previous DrivingLicensePhoto value is kept.
            byte[] bytesDecrypted = KeystoreCrypto.readFileDecrypted(getContext(), photoPath1, null);
            String imageB64 = CameraHelper.scaleAndEncode(bytesDecrypted);
            if (imageB64 != null) {
				data.DrivingLicensePhoto = imageB64;
			}
        } else if (!photoVisible && !editMode) {
			// Photo hidden: send placeholder image
			dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();
			data.DrivingLicensePhoto = BitmapUtils.toBase64Png(BitmapUtils.loadResourceBitmap(getContext(), DrawableIds.placeholderPhoto));
		}
        if (photoPath2 != null) {
			data.DrivingLicencePhotoPath2 = photoPath2;
            // Both photos set the same DriverLicensePhoto bit.
            dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();
            byte[] bytesDecrypted = KeystoreCrypto.readFileDecrypted(getContext(), photoPath2, null);
            String imageB64 = CameraHelper.scaleAndEncode(bytesDecrypted);
            if (imageB64 != null) {
				data.DrivingLicensePhoto2 = imageB64;
			}
        } else if (!photoVisible && !editMode) {
			// Photo hidden: send placeholder image
			dataChangeMask |= SelneRiaUserData.DataType.DriverLicensePhoto.getValue();
			data.DrivingLicensePhoto2 = BitmapUtils.toBase64Png(BitmapUtils.loadResourceBitmap(getContext(), DrawableIds.placeholderPhoto));
		}
    }

    /**
     * Check if data has been changed from original
     */
    @Override
    public boolean isValid() {
        // Returns true as soon as any field differs from registerData or any photo is on screen.
        // formatDate(null) gives an empty string, so an empty date field matches a null date. Text
        // fields are compared with the raw stored value, so an empty field compared with a null
        // licence number returns true.
        if (registerData == null)
            return false;

        // Any shown photo counts as a change
        if (!issueDateEdit.getText().toString().equals(formatDate(registerData.DrivingLicenseIssueDate)))
            return true;
        if (!expiryDateEdit.getText().toString().equals(formatDate(registerData.DrivingLicenseExpirationDate)))
            return true;
        if (!licenceNumberLayout.getEditText().getText().toString().equals(registerData.DrivingLicenseNumber))
            return true;
        if (!peselLayout.getEditText().getText().toString().equals(registerData.PESEL))
            return true;
        if (!identityCardLayout.getEditText().getText().toString().equals(registerData.IdentityCardNumber))
            return true;
        if (!nationalityLayout.getEditText().getText().toString().equals(registerData.Nationality))
            return true;
        if (photoImage1.getDrawable() != null)
            return true;
        if (photoImage2.getDrawable() != null)
            return true;
        return false;
    }

    @Override
    public void setFormData(RegisterData userData, Object formData) {
        super.setFormData(userData, formData);

        // Fill all known data
        if (userData != null) {
            // Each field is filled only while it is empty, so text the user typed survives later
            // calls, such as the one from restoreData.
            if (userData.DrivingLicenseIssueDate != null && issueDateEdit.getText().toString().isEmpty()) {
				issueDateEdit.setText(formatDate(userData.DrivingLicenseIssueDate));
			}
            if (userData.DrivingLicenseExpirationDate != null && expiryDateEdit.getText().toString().isEmpty()) {
				expiryDateEdit.setText(formatDate(userData.DrivingLicenseExpirationDate));
			}
            if (licenceNumberLayout.getEditText().getText().toString().isEmpty()) {
				licenceNumberLayout.getEditText().setText(userData.DrivingLicenseNumber);
			}
            if (peselLayout.getEditText().getText().toString().isEmpty()) {
				peselLayout.getEditText().setText(userData.PESEL);
			}
            if (identityCardLayout.getEditText().getText().toString().isEmpty()) {
				identityCardLayout.getEditText().setText(userData.IdentityCardNumber);
			}
            if (nationalityLayout.getEditText().getText().toString().isEmpty()) {
				// An empty stored nationality falls back to the defaultNationality string.
				nationalityLayout.getEditText().setText(!TextUtils.isEmpty(userData.Nationality) ? userData.Nationality : getContext().getString(StringIds.defaultNationality));
			}

            if (userData instanceof SelneRiaUserData) {
                SelneRiaUserData selneRiaUserData = (SelneRiaUserData)userData;
                // peselEnabled is false only if account is confirmed and not in update mode
                setPeselEnabled(selneRiaUserData.isAccountPending() || selneRiaUserData.isAccountRejected() || selneRiaUserData.isAccountPendingAfterRejected() || isUpdateMode());
            }
        }

        // If photo paths are already set, the view has been recreated
        // and the photos are shown again

        // Load photo asynchronously
        if (pendingPhotoPath1 != null) {
			// A pending path means a capture was not yet processed, so it is decoded and encrypted
			// in the background. A saved path is already encrypted and is decrypted here on the
			// calling thread.
			loadPhotoAsync(true);
		} else if (photoPath1 != null) {
			// Load saved photo directly
			byte[] bytesDecrypted = KeystoreCrypto.readFileDecrypted(getContext(), photoPath1, null);
			if (bytesDecrypted != null) {
				Bitmap bitmap = CameraHelper.decodeBitmap(bytesDecrypted);
				// The result of decodeBitmap goes through showPhoto, which ignores null.
				showPhoto(photoImage1, bitmap, true);
			} else {
				// File could not be read, don't use it anymore
				photoPath1 = null;
			}
		}
        if (pendingPhotoPath2 != null) {
			loadPhotoAsync(false);
		} else if (photoPath2 != null) {
			// Load saved photo directly
			byte[] bytesDecrypted = KeystoreCrypto.readFileDecrypted(getContext(), photoPath2, null);
			if (bytesDecrypted != null) {
				Bitmap bitmap = CameraHelper.decodeBitmap(bytesDecrypted);
				showPhoto(photoImage2, bitmap, false);
			} else {
				// File could not be read, don't use it anymore
				photoPath2 = null;
			}
		}
    }

    @Override
    public boolean canSubmitOnDone() {
        // Photo checks stop at the first missing file. Text fields are all checked, so each one
        // gets its own error, and scrollToView is called for each failing field in order.
        boolean result = true;

        if (photoVisible) {
        	// Example: edit mode with neither photo saved passes this check; edit mode with only
        	// the front photo saved still reaches the fileExists checks for both paths.
        	if (editMode && photoPath1 == null && photoPath2 == null) {
				// Update mode: photos may be left out
			} else if (!CameraHelper.fileExists(photoPath1)) {
                photoButton1.setError(getResources().getString(StringIds.requiredFieldError));
                result = false;
                registerListener.scrollToView(photoButton1);

                // Photos are required, so return immediately
                return false;
            } else if (!CameraHelper.fileExists(photoPath2)) {
				photoButton2.setError(getResources().getString(StringIds.requiredFieldError));
				result = false;
				registerListener.scrollToView(photoButton2);

				// Photos are required, so return immediately
				return false;
			} else {
                photoButton1.setError(null);
                photoButton2.setError(null);
            }
        }

        if (licenceNumberLayout.getEditText().getText().toString().length() == 0) {
            licenceNumberLayout.setError(getResources().getString(StringIds.requiredFieldError));
            result = false;
            registerListener.scrollToView(licenceNumberLayout);
        } else {
            licenceNumberLayout.setError(null);
        }

        if (issueDateLayout.getEditText().getText().toString().length() == 0 || parseDate(issueDateEdit.getText().toString()) == null) {
            issueDateLayout.setError(getResources().getString(StringIds.requiredFieldError));
            result = false;
            registerListener.scrollToView(issueDateLayout);
        } else {
            issueDateLayout.setError(null);
        }

        // PESEL is required even when setPeselEnabled(false) has locked the field.
        if (peselLayout.getEditText().getText().toString().length() == 0) {
            peselLayout.setError(getResources().getString(StringIds.requiredFieldError));
            result = false;
            registerListener.scrollToView(peselLayout);
        } else {
            peselLayout.setError(null);
        }

        // Identity card and nationality are required only when usesPushNotifications is true;
        // otherwise any earlier error is cleared.
        if (BaseApplication.getInstance2().usesPushNotifications() && identityCardLayout.getEditText().getText().toString().length() == 0) {
            identityCardLayout.setError(getResources().getString(StringIds.requiredFieldError));
            result = false;
            registerListener.scrollToView(identityCardLayout);
        } else {
            identityCardLayout.setError(null);
        }

        if (BaseApplication.getInstance2().usesPushNotifications() && nationalityLayout.getEditText().getText().toString().length() == 0) {
            nationalityLayout.setError(getResources().getString(StringIds.requiredFieldError));
            result = false;
            registerListener.scrollToView(nationalityLayout);
        } else {
            nationalityLayout.setError(null);
        }

        return result;
    }

    /**
     * Also decides whether canSubmitOnDone checks photos and whether fillData may send the
     * placeholder image.
     */
    public void setDrivingLicencePhotoVisible(boolean visible) {
        photoVisible = visible;
        photoContainer.setVisibility(photoVisible ? VISIBLE : GONE);
    }

    /**
     * Sets the edit-mode flag used by canSubmitOnDone and fillData, and relabels both photo
     * buttons.
     */
    public void setDrivingLicenseButtonAsEditMode(boolean enabled)
    {
        editMode = enabled;
        photoButton1.setText(enabled ? StringIds.retakePhotoLabel : StringIds.takePhotoLabel);
        photoButton2.setText(enabled ? StringIds.retakePhotoLabel : StringIds.takePhotoLabel);
    }

    /**
     * The PESEL, identity card and nationality fields are not affected. The issue date is disabled
     * through its layout and the expiry date through its EditText.
     */
    public void setDrivingLicenseEditEnabled(boolean enabled)
    {
        // When disabled, fields are only displayed
        licenceNumberLayout.setEnabled(enabled);
        issueDateLayout.setEnabled(enabled);
        expiryDateEdit.setEnabled(enabled);
        photoButton1.setVisibility(enabled ? VISIBLE : GONE);
        photoButton2.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setPeselEnabled(boolean theValue)
    {
        peselEnabled = theValue;
        peselLayout.setEnabled(theValue);
    }

    /**
     * Null becomes the empty string, which isValid relies on when it compares fields with stored
     * dates.
     */
    private String formatDate(Date date) {
        return date == null ? "" : dateFormat.format(date);
    }

    private void showDateHint() {
        // Display hint about the date field
        Toast.makeText(getContext(), StringIds.dateFieldHint, Toast.LENGTH_LONG).show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs for every watched field, including text set by setFormData and by the date pickers.
        notifyDataChanged();
    }

    @Override
    public long getDataChangeMask() {
        return dataChangeMask;
    }

    @Override
    public boolean isDataChanged() {
        // Always report changed data
        return true;
    }

    public void setParentActivity(ProgressActivity parentActivity) {
        this.parentActivity = parentActivity;
    }
}
