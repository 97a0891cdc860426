/*
 * Runs whole account journeys of the app under Robolectric against the server provided by
 * AppTestBase, then checks the server's state: the requests it received and the users it stores.
 * Robolectric records the intents that activities start without launching them, so each test reads
 * the next started intent, checks its target class and builds that activity itself with
 * buildActivity(...).setup(). It also hands activity results back by hand. Asynchronous screen
 * updates are awaited with runUntil and a named condition. The helpers here supply the shared
 * steps: opening a drawer menu, skipping intents that have no component, typing into text input
 * layouts and imitating a camera app that writes a JPEG where the app asked.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import app.booking.BookingState;
import app.settings.AppSettings;
import pl.cysavo.pda.android.alttaxishared.activities.LoginActivity;

import pl.cysavo.pda.android.alttaxishared.activities.DescribeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InformationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.alttaxishared.activities.RegistrationActivity;
import pl.cysavo.pda.android.alttaxishared.activities.SelneRiaTutorialActivity;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import pl.cysavo.pda.android.easyshare.R;

/** J5 registration, J8 my account, J9 account deletion, J10 terms, from the login screen. */
public class AccountJobsTest extends AppTestBase {


    /** Opens the drawer's item and waits for the rows of the menu screen (MenuBaseActivity) that it starts. */
    private <T extends Activity> T menuFromTheDrawer(MainActivity main, int item, Class<T> screen) {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        // Goes through nextScreen, so intents without a component are passed over before the class
        // check.
        Intent next = nextScreen();
        // The drawer item must have started exactly the requested screen class.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views exist when it
        // returns.
        T menu = Robolectric.buildActivity(screen, next).setup().get();
        // All the menu screens share the list id menuList.
        RecyclerView list = menu.findViewById(R.id.menuList);
        // The adapter and its rows appear after layout, not at once; callers press getChildAt(0),
        // so at least one row must be laid out.
        runUntil("the menu's rows", () -> list.getAdapter() != null && list.getChildCount() > 0);
        return menu;
    }

    /** The next screen the app starts, past the system's permission requests. */
    private Intent nextScreen() {
        // A one-element array lets the lambda hand the found intent out, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // Each try reads the next started intent; one with no component, such as an implicit
        // system request, is skipped and the wait goes on.
        runUntil("the next screen", () -> (next[0] = nextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /**
     * Returns null until a fragment with that tag has been added. The cast assumes that the tagged
     * fragment is a DialogFragment.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * layoutId must name a TextInputLayout that holds an EditText; otherwise the cast or
     * getEditText() fails.
     */
    private static void type(android.app.Activity a, int layoutId, String text) {
        ((TextInputLayout) a.findViewById(layoutId)).getEditText().setText(text);
    }

    /** The device's camera app, which the app may use. */
    private static void installCameraApp() {
        // Granting CAMERA in advance means no permission request interrupts the capture flow.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // Mounting external storage makes getExternalFilesDir return a directory for the picture
        // file.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A resolve entry for ACTION_IMAGE_CAPTURE makes the package manager report an installed
        // app that can take pictures.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** The camera app: writes a picture to the address the app handed it and answers RESULT_OK. */
    private void takePicture(android.app.Activity registration, int button) throws Exception {
        while (Shadows.shadowOf(registration).getNextStartedActivityForResult() != null) ;
        // The empty loop above drains earlier for-result starts, so the one read after this press
        // is the capture request that this button started.
        press(registration.findViewById(button));
        Intent capture = Shadows.shadowOf(registration).getNextStartedActivityForResult().intent;
        // The intent is printed on failure to show what was started instead.
        assertEquals(capture.toString(), android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT holds the content Uri where the app expects the picture to be written.
        android.net.Uri out = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // A small bitmap of one colour is enough to produce a decodable JPEG.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff3366cc);
        // The app's provider maps this address into its external files (file_paths.xml "external_files").
        assertEquals("/external_files/Pictures/" + out.getLastPathSegment(), out.getPath());
        // The file goes under the activity's external Pictures directory with the Uri's last
        // segment as its name, which is where the path checked above points.
        java.io.File file = new java.io.File(registration.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), out.getLastPathSegment());
        try (java.io.OutputStream o = new java.io.FileOutputStream(file)) {
            // try-with-resources closes the stream, so the JPEG is complete before the result is
            // delivered.
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, o);
        }
        // The result carries no data, so the app can only read the picture from the file it named.
        Shadows.shadowOf(registration).receiveResult(capture, android.app.Activity.RESULT_OK, null);
    }

    @Test
    public void j5RegisterFromTheLoginScreen() throws Exception {
        // An installed app is signed; the registration sends the signature's hash for the SMS code.
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Robolectric's package info otherwise has no signatures, so one is set directly on the
        // mutable package info.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).signatures =
                new android.content.pm.Signature[]{new android.content.pm.Signature("308201a53082010ea003020102")};
        Activity login = openLogin();
        press(login.findViewById(R.id.register_button));
        // Register starts the registration screen, which this test then builds from that intent.
        Intent next = nextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class, next).setup().get();
        View nextButton = registration.findViewById(R.id.stepsNextButton);
        // The step views are inflated after setup, so the test waits for the first input.
        runUntil("the account step", () -> registration.findViewById(R.id.registerNameInput) != null);
        type(registration, R.id.registerNameInput, "Ewa");
        type(registration, R.id.registerSurnameInput, "Zielińska");
        type(registration, R.id.registerEmailInput, "ewa.zielinska@example.com");
        type(registration, R.id.registerPhoneInput, "+48600300400");
        // Next moves on to the licence step once the account fields are filled.
        press(nextButton);

        // The licence: both sides photographed with the device's camera app.
        installCameraApp();
        // The camera app is installed before the licence step so that its photo buttons find it.
        runUntil("the licence step", () -> registration.findViewById(R.id.drivingLicencePhotoButton1) != null);
        takePicture(registration, R.id.drivingLicencePhotoButton1);
        // The image view becomes visible only after the picture is decoded, which gives the proof
        // that the front photo arrived.
        runUntil("the front photo", () -> registration.findViewById(R.id.drivingLicencePhotoImage1).getVisibility() == View.VISIBLE);
        takePicture(registration, R.id.drivingLicencePhotoButton2);
        runUntil("the back photo", () -> registration.findViewById(R.id.drivingLicencePhotoImage2).getVisibility() == View.VISIBLE);
        // Here the id is that of the TextInputLayout, which is what type expects.
        type(registration, R.id.drivingLicenceNumberLayout, "ABC123456");
        ((TextView) registration.findViewById(R.id.drivingLicenceIssueDateEdit)).setText("01.02.2015");
        // The PESEL left empty: the step's check marks it and the step stays.
        press(nextButton);
        // Idling the main looper for a second lets the step's check run and set the field error.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextInputLayout pesel = registration.findViewById(R.id.peselLayout);
        // getError() returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals(registration.getString(R.string.requiredFieldError), String.valueOf(pesel.getError()));
        // The step has not advanced: the PESEL field is still attached and the address step's
        // street field is not inflated.
        assertTrue(pesel.isAttachedToWindow() && registration.findViewById(R.id.streetLayout) == null);
        // Eleven digits fill the required field, so the next press can advance.
        pesel.getEditText().setText("90010112345");
        press(nextButton);

        // The address step replaces the licence step only after the valid PESEL.
        runUntil("the address step", () -> registration.findViewById(R.id.streetLayout) != null);
        type(registration, R.id.streetLayout, "Marszałkowska");
        type(registration, R.id.buildingNumberLayout, "10");
        type(registration, R.id.cityLayout, "Warszawa");
        type(registration, R.id.zipcodeLayout, "00-001");
        type(registration, R.id.countryLayout, "Polska");
        // Next stays disabled until every address field passes its check, so the test waits for it
        // before pressing.
        runUntil("the address step done", nextButton::isEnabled);
        press(nextButton);

        // The terms, loaded for the company, accepted.
        runUntil("the terms step", () -> registration.findViewById(R.id.Ac) != null && !server.state().requests("/user/getAgreementsData/EasyShare/en").isEmpty());
        ((android.widget.CheckBox) registration.findViewById(R.id.Ac)).setChecked(true);
        // The finish button is on the last step and is enabled only once the terms box is checked.
        View finish = registration.findViewById(R.id.stepsFinishButton);
        runUntil("the finish button", finish::isEnabled);
        press(finish);
        // First the request reaches the server, then the test waits for the stored account, since
        // the two can be seen at different moments.
        runUntil("/user/register", () -> !server.state().requests("/user/register").isEmpty());
        runUntil("the registered account", () -> server.state().user("ewa.zielinska@example.com") != null);
        JsonObject user = server.state().user("ewa.zielinska@example.com");
        // The surname keeps its Polish characters on the way to the server.
        assertEquals("Zielińska", user.getAsJsonObject("Profile").get("Surname").getAsString());
        // The back photo's flag must be present and true; the user JSON is the failure message.
        assertTrue(user.toString(), user.getAsJsonObject("Profile").has("IsDrivingLicensePhoto2") && user.getAsJsonObject("Profile").get("IsDrivingLicensePhoto2").getAsBoolean());
        // The stored account records acceptance of terms version 3.
        assertEquals(3, user.get("AcceptedTermsOfUseVersion").getAsInt());
        // The phone is verified next: the notice leads to the login screen with the code fields.
        runUntil("the notice", () -> ShadowDialog.getLatestDialog() != null);
        // The notice is an androidx AlertDialog, which gives access to its message and its
        // buttons.
        androidx.appcompat.app.AlertDialog notice = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) notice.findViewById(android.R.id.message)).getText().toString().endsWith("with the code we sent to your phone."));
        press(notice.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        // Idling lets the button's handler run and start the next activity.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent codeLogin = nextStartedActivity();
        assertEquals(LoginActivity.class.getName(), codeLogin.getComponent().getClassName());
        // The extra makes the login screen show the fields for the SMS code.
        assertTrue(codeLogin.getBooleanExtra("SHOW_CODE_ELEMENTS_BUNDLE_KEY", false));
    }

    @Test
    public void j6PromoLinkOpensTheRegistrationWithItsCode() throws Exception {
        // The BROWSABLE category matches how a browser hands a link to an app.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://carrental.example/promocode/WITAJ20"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The system opens the link with the app's login screen.
        assertEquals(LoginActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // The login screen is built directly with the link as its intent, as the system would
        // start it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        // peek looks at the for-result start without taking it; it is read for real two lines
        // below.
        runUntil("the code's details", () -> Shadows.shadowOf(login).peekNextStartedActivityForResult() != null);
        // The code-details request carries the link's path with the code as a query parameter.
        assertEquals("promocode/?code=WITAJ20", server.state().requests("/payment/getCodeDetails").get(0).json().getAsJsonObject().get("Code").getAsString());
        org.robolectric.shadows.ShadowActivity.IntentForResult info = Shadows.shadowOf(login).getNextStartedActivityForResult();
        // The info screen is started with request code 10001, which the login screen uses to
        // recognise its result.
        assertEquals(10001, info.requestCode);
        // The info screen's button hands the code back; a code for no account leads to the registration.
        android.app.Activity infoScreen = Robolectric.buildActivity(pl.cysavo.pda.android.alttaxishared.activities.InfoActivity.class, info.intent).setup().get();
        // The info text shows the promo code button's string, and the next line checks that it is
        // on screen.
        assertEquals(infoScreen.getString(R.string.promo_code_info_button), ((TextView) infoScreen.findViewById(R.id.activity_info_text)).getText().toString());
        assertTrue(infoScreen.findViewById(R.id.activity_info_text).isShown());
        press(infoScreen.findViewById(R.id.activity_info_close_button));
        // The info screen's result code and intent are handed to the login screen by hand, because
        // Robolectric does not pass results between activities.
        Shadows.shadowOf(login).receiveResult(info.intent, Shadows.shadowOf(infoScreen).getResultCode(), Shadows.shadowOf(infoScreen).getResultIntent());
        Intent registration = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), registration.getComponent().getClassName());
        // The promo code reaches the registration in its ACTIVATE_CODE_DATA_KEY extra.
        assertEquals("WITAJ20", registration.getStringExtra("ACTIVATE_CODE_DATA_KEY"));
    }

    @Test
    public void j9DeleteMyAccountLogsOutAndTheLoginIsRefused() throws Exception {
        // The test starts logged in on the main screen and opens My account from the drawer.
        MyAccountActivity account = menuFromTheDrawer(mainScreen("jan.kowalski@example.com", "Kierowca123", null), R.id.nav_my_account, MyAccountActivity.class);
        // The last section of the account's menu: the password and the delete button.
        RecyclerView list = account.findViewById(R.id.menuList);
        // The delete section is the list's last item.
        int last = list.getAdapter().getItemCount() - 1;
        // Scrolling and idling lay out the last row; findViewHolderForAdapterPosition returns null
        // for a position that is not bound.
        list.scrollToPosition(last);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        press(list.findViewHolderForAdapterPosition(last).itemView);
        // Pressing the row expands the section, and its views appear afterwards.
        runUntil("the delete section", () -> account.findViewById(R.id.removeAccountButton) != null);
        ((EditText) account.findViewById(R.id.removeAccountPassword)).setText("Kierowca123");
        press(account.findViewById(R.id.removeAccountButton));
        // The dialog fragment exists before its view is created, so the test waits for both.
        runUntil("the confirmation", () -> dialog(account, "RemoveAccountConfirmationFragment") != null
                && dialog(account, "RemoveAccountConfirmationFragment").getView() != null);
        View confirm = dialog(account, "RemoveAccountConfirmationFragment").getView();
        // The confirmation dialog's only text field is found by a search, not by id.
        EditText word = findEditText(confirm);
        // Typing the word enables the positive button, as the next check asserts.
        word.setText("Confirm");
        screenshot(dialog(account, "RemoveAccountConfirmationFragment").getDialog(), "j9-delete-confirm");
        assertTrue(confirm.findViewById(R.id.positive_button).isEnabled());
        // untilExit runs the press and returns how it ended; this journey must give "exit 0".
        String exit = untilExit(() -> press(confirm.findViewById(R.id.positive_button)));
        assertEquals("exit 0", exit);
        // The password typed into the section is the one sent with the delete request.
        assertEquals("Kierowca123", server.state().requests("/user/deleteAccount").get(0).json().getAsJsonObject().get("Password").getAsString());
        // The server no longer holds the account, so a later login would be refused.
        assertEquals(null, server.state().user("jan.kowalski@example.com"));
        // After the account is deleted, the login screen is started.
        assertEquals(LoginActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search in child order: returns the first EditText found, v itself if it is one,
     * or null if there is none.
     */
    private static EditText findEditText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEditText(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        return null;
    }

    @Test
    public void j10NewTermsOfUseAreShownAndAcceptedOnTheMainScreen() throws Exception {
        // Publishing version 4 of the terms makes the main screen ask the user to accept it.
        server.state().publishTermsOfUse(4);
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        runUntil("the terms dialog", () -> dialog(main, "TermsOfUseDialogFragment") != null
                && dialog(main, "TermsOfUseDialogFragment").getView() != null);
        View terms = dialog(main, "TermsOfUseDialogFragment").getView();
        View positive = terms.findViewById(R.id.positive_button);
        // Accept stays disabled until the terms box is checked.
        assertTrue(!positive.isEnabled());
        ((android.widget.CheckBox) terms.findViewById(R.id.Ac)).setChecked(true);
        assertTrue(positive.isEnabled());
        press(positive);
        // The accept request carries the version in its path, and the account then records 4.
        runUntil("/user/acceptTermsOfUse", () -> !server.state().requests("/user/acceptTermsOfUse/4").isEmpty());
        assertEquals(4, server.state().user("jan.kowalski@example.com").get("AcceptedTermsOfUseVersion").getAsInt());
    }

    @Test
    public void j8EditMyProfileFromTheDrawer() throws Exception {
        MyAccountActivity account = menuFromTheDrawer(mainScreen("jan.kowalski@example.com", "Kierowca123", null), R.id.nav_my_account, MyAccountActivity.class);
        RecyclerView list = account.findViewById(R.id.menuList);
        // The first row of the account menu opens the profile form.
        press(list.getChildAt(0));
        runUntil("the profile form", () -> account.findViewById(R.id.registerPhoneInput) != null);
        ((TextInputLayout) account.findViewById(R.id.registerPhoneInput)).getEditText().setText("+48600111222");
        // The fab saves the profile; it must be visible before it is pressed.
        View fab = account.findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        press(fab);
        // The update request goes to the /user/update/1 path, and the stored profile then has the
        // new phone.
        runUntil("/user/update", () -> !server.state().requests("/user/update/1").isEmpty());
        assertEquals("+48600111222", server.state().user("jan.kowalski@example.com").getAsJsonObject("Profile").get("Phone").getAsString());
    }

    @Test
    public void j7TutorialAfterTheFirstLoginUntilItIsPassed() throws Exception {
        // save() stores the reset flag, so the next login starts the tutorial.
        BookingState.getInstance().setTutorialPassed(false).save();
        Activity login = openLogin();
        // The tutorial, started last, over the main screen.
        Intent next = logIn(login, "jan.kowalski@example.com", "Kierowca123");
        // The first intent read is the tutorial's, and the next one is the main screen's.
        assertEquals(SelneRiaTutorialActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        SelneRiaTutorialActivity tutorial = Robolectric.buildActivity(SelneRiaTutorialActivity.class, next).setup().get();
        // Its three pages; Next on the last one ends it.
        for (int page = 0; page < 3; page++)
            press(tutorial.findViewById(R.id.onboardingNextButton));
        // The third Next press, on the last page, finishes the tutorial activity.
        assertTrue(tutorial.isFinishing());
        // Passing the tutorial is stored in BookingState.
        assertTrue(BookingState.getInstance().isTutorialPassed());
        // The next login leads to the main screen alone.
        assertEquals(MainActivity.class.getName(), logIn(login, "jan.kowalski@example.com", "Kierowca123").getComponent().getClassName());
        // No other screen was started after the main screen, so the tutorial is not shown again.
        assertEquals(null, nextStartedActivity());
    }

    @Test
    public void j21InformationPagesFromTheDrawer() throws Exception {
        // The Information menu is reached the same way as My account.
        InformationActivity information = menuFromTheDrawer(mainScreen("jan.kowalski@example.com", "Kierowca123", null), R.id.nav_information, InformationActivity.class);
        RecyclerView list = information.findViewById(R.id.menuList);
        String faq = information.getString(R.string.string_menu_faq);
        // Only a row whose title equals the FAQ string is pressed, whatever its position.
        for (int i = 0; i < list.getChildCount(); i++)
            if (faq.equals(((TextView) list.getChildAt(i).findViewById(R.id.menuTitle)).getText().toString()))
                press(list.getChildAt(i));
        // nextScreen is used here, so intents without a component are skipped before the web
        // page's screen.
        Intent page = nextScreen();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        WebViewActivity pageScreen = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The WebView is found by searching the window's decor view for its class.
        android.webkit.WebView web = findView(pageScreen.getWindow().getDecorView(), android.webkit.WebView.class);
        // Robolectric's shadow WebView loads nothing and only records the URL it was asked for.
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        // The page the server's data names, loaded from the server.
        assertTrue(url, url.startsWith(server.url()) && url.endsWith("/docs/faq.html"));
        // The page is fetched from the server directly to check its content; the \A delimiter
        // reads the whole stream as one token.
        try (java.util.Scanner html = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(html.useDelimiter("\\A").next().contains("Pytania i odpowiedzi"));
        }
    }

    @Test
    public void j34ReportAProblemWithTheSelectedVehicle() throws Exception {
        MainActivity main = mainScreen("jan.kowalski@example.com", "Kierowca123", null);
        // Tapping the vehicle's marker selects it, and the reserve button then shows.
        tapMarker(main, "Toyota Yaris WX 1002B");
        runUntil("the selected car", () -> main.findViewById(R.id.reserve_button).isShown());
        // The report item is invoked on the activity directly rather than through a menu view.
        main.onOptionsItemSelected(Shadows.shadowOf(main).getOptionsMenu().findItem(R.id.reportProblemMenuItem));
        runUntil("the problems", () -> ShadowDialog.getLatestDialog() != null);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // The damage is described with a photo and a comment.
        Intent describe = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        // The describe screen is built from the for-result intent that the first problem type
        // started.
        DescribeActivity describeScreen = Robolectric.buildActivity(DescribeActivity.class, describe).setup().get();
        // No photo is open yet, so neither its preview nor its delete button shows.
        assertFalse(describeScreen.findViewById(R.id.photo_preview).isShown());
        installCameraApp();
        // The picture comes from the imitated camera app, started by the add photo button.
        takePicture(describeScreen, R.id.add_photo_button);
        ((TextView) describeScreen.findViewById(R.id.comment_input)).setText("Pęknięta szyba");
        // Confirm is enabled once a photo and the comment are present.
        runUntil("the photo", () -> describeScreen.findViewById(R.id.confirm_button).isEnabled());
        // The thumbnail opens the photo; deleting it drops the only photo, and Confirm with it.
        android.view.ViewGroup photos = describeScreen.findViewById(R.id.photos_layout);
        // The first thumbnail opens the preview with its delete button.
        press(photos.getChildAt(0));
        View delete = describeScreen.findViewById(R.id.photo_preview).findViewById(R.id.imageView2);
        assertTrue(delete.isShown());
        screenshot(describeScreen, "j34-preview");
        press(delete);
        // Deleting the only photo leaves no thumbnails and disables Confirm.
        assertEquals(0, photos.getChildCount());
        assertFalse(describeScreen.findViewById(R.id.confirm_button).isEnabled());
        // A new photo restores Confirm, so the report can be sent.
        takePicture(describeScreen, R.id.add_photo_button);
        runUntil("the new photo", () -> describeScreen.findViewById(R.id.confirm_button).isEnabled());
        press(describeScreen.findViewById(R.id.confirm_button));
        // The result is passed back to the main screen by hand, like the info screen's result in
        // j6.
        Shadows.shadowOf(main).receiveResult(describe, Shadows.shadowOf(describeScreen).getResultCode(), Shadows.shadowOf(describeScreen).getResultIntent());
        // The toast shows that the report request was answered.
        runUntil("the report", () -> main.getString(R.string.problemReported).equals(ShadowToast.getTextOfLatestToast()));
        JsonObject report = server.state().requests("/rent/reportProblem").get(0).json().getAsJsonObject();
        // ObjId names the selected vehicle in the report.
        assertEquals(1002, report.get("ObjId").getAsInt());
        // The comment typed into the describe screen travels inside the report.
        assertTrue(report.toString(), report.toString().contains("Pęknięta szyba"));
        // Only the photo taken after the deleted one is sent.
        assertEquals(report.toString(), 1, report.getAsJsonObject("ConditionStates").entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonArray("Photos").size());
    }

    @Test
    public void j7TutorialPagesShowTheirTitleAndDescriptionInTheirPlaces() throws Exception {
        // Reset and stored so that this login starts the tutorial.
        BookingState.getInstance().setTutorialPassed(false).save();
        Intent next = logIn(openLogin(), "jan.kowalski@example.com", "Kierowca123");
        assertEquals(SelneRiaTutorialActivity.class.getName(), next.getComponent().getClassName());
        SelneRiaTutorialActivity tutorial = Robolectric.buildActivity(SelneRiaTutorialActivity.class, next).setup().get();
        // The expected texts come from the same string arrays, indexed by page.
        String[] titles = tutorial.getResources().getStringArray(R.array.tutorialTitles);
        String[] descriptions = tutorial.getResources().getStringArray(R.array.tutorialDescriptions);
        // The first page, then the second after Next: each page's title above its description.
        for (int page = 0; page < 2; page++) {
            // On each of the first two pages, the title and description views show that page's
            // entries.
            assertEquals(titles[page], ((TextView) tutorial.findViewById(R.id.onboardingTitle)).getText().toString());
            assertEquals(descriptions[page], ((TextView) tutorial.findViewById(R.id.onboardingDescription)).getText().toString());
            press(tutorial.findViewById(R.id.onboardingNextButton));
        }
    }
}
