/*
 * Exercises the app's payment screens under Robolectric against a server whose state the tests
 * read back directly: removing and adding a card, coupons and activation codes, money box top-ups
 * by web page, saved card or code entry, the top-up history and settling an unpaid rent. Each test
 * logs in through the inherited main-screen helper and reaches a screen from the drawer or from an
 * intent the app started. Because Robolectric does not launch the next activity, the test builds
 * it from that intent and hands its result back with receiveResult. Waits poll view or server
 * state, and checks compare the server's recorded requests, responses and money box fields.
 */
package apptest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.selneria.viewmodel.SelneRiaViewModel;

import pl.cysavo.pda.android.alttaxishared.activities.AddCreditCardActivity;
import pl.cysavo.pda.android.alttaxishared.activities.BlikActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CodeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.CouponActivity;
import pl.cysavo.pda.android.alttaxishared.activities.InfoActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MainActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxPromoListActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxRechargeHistoryActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxRechargingSuccessActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxSelectPaymentMethodActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MoneyBoxSimpleRechargeActivity;
import pl.cysavo.pda.android.alttaxishared.activities.MyAccountActivity;
import pl.cysavo.pda.android.alttaxishared.data.ClientPaymentData;
import pl.cysavo.pda.android.easyshare.R;
import pl.cysavo.pda.android.shared.activities.WebViewActivity;

/** J37–J42: payment cards, coupons and codes, the money box, BLIK, top-up history, unpaid rents. */
public class PaymentJobsTest extends AppTestBase {

    private MainActivity mainScreen() throws Exception {
        // Every balance and request check below looks up this same login, so it must stay in step
        // with them; the third argument is passed as null.
        return mainScreen("jan.kowalski@example.com", "Kierowca123", null);
    }

    /** Presses a drawer item of the main screen and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T fromDrawer(MainActivity main, int itemId) throws Exception {
        ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(itemId, 0);
        // The cast to T is unchecked and erased here, so a drawer item that starts a different
        // screen fails with ClassCastException at the caller's assignment, not inside this method.
        return (T) screen(nextStartedActivity());
    }

    /** Taps the row of a menu screen (MenuBaseActivity) that bears the title. */
    private void openMenuRow(Activity screen, String title) {
        RecyclerView list = screen.findViewById(R.id.menuList);
        // The list fills asynchronously, and only rows already laid out are searched below, so a
        // row that was never bound ends in the AssertionError.
        runUntil("the menu", () -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.menuTitle)).getText().toString())) {
                press(row);
                // Advancing the main looper by 200 ms lets work that the tap posts with a delay
                // run before the caller goes on.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Presses the button of the dialog shown last (DialogInterface.BUTTON_POSITIVE ...). */
    private void pressDialogButton(int which) {
        runUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The latest dialog must be an androidx AlertDialog; any other dialog type makes this cast
        // throw.
        press(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the payment provider loads nothing here: its redirect is handed to the app's WebViewClient as the page would. */
    private static void redirect(WebView webView, String url) {
        // The shadow hands back the client the app installed, so calling onPageStarted directly
        // runs the app's URL handling without loading any page.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    @Test
    public void j37RemoveTheCardAndAddOne() throws Exception {
        MainActivity main = mainScreen();
        MyAccountActivity account = fromDrawer(main, R.id.nav_my_account);
        openMenuRow(account, account.getString(R.string.paymentMethodsTitle));
        // The card view only appears once the user's saved card has been loaded, so the screenshot
        // and the remove button depend on this wait.
        runUntil("the card", () -> account.findViewById(R.id.personal_card).isShown());
        screenshot(account, "j37-cards");

        press(account.findViewById(R.id.remove_personal_card_button));
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        runUntil("the add button", () -> account.findViewById(R.id.add_personal_card_button).isShown());
        // The delete is checked twice: the server answered the request for payment 301 with true,
        // and the user's Payments array in its state is now empty.
        assertEquals("true", server.state().requests("/payment/deleteCreditCard/301").get(0).response);
        assertTrue(server.state().user("jan.kowalski@example.com").getAsJsonArray("Payments").isEmpty());

        press(account.findViewById(R.id.add_personal_card_button));
        Intent addCard = started(AddCreditCardActivity.class);
        // The add-card form is not launched by Robolectric, so it is built here from the exact
        // intent that the account screen started.
        AddCreditCardActivity form = Robolectric.buildActivity(AddCreditCardActivity.class, addCard).setup().get();
        WebView webView = form.findViewById(R.id.addCardWebView);
        runUntil("the provider's form", () -> shadowOf(webView).getLastLoadedUrl() != null);
        // The form must point at the server's cardform path, so the provider's page is served by
        // the test server rather than the network.
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(server.url() + "cardform?paymentId="));
        // A redirect carrying result=ok makes the form ask for confirmation; after the positive
        // press it finishes with RESULT_OK, checked next.
        redirect(webView, "https://carrental.example/?result=ok");
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The request count is taken before the result is delivered, so the wait below detects a
        // reload caused by that result and not an earlier one.
        int loads = server.state().requests("/user/getMyUser").size();
        shadowOf(account).receiveResult(addCard, Activity.RESULT_OK, null);
        runUntil("the account reloaded", () -> server.state().requests("/user/getMyUser").size() > loads);
        // Back leaves the payment methods for the account's menu.
        account.onBackPressed();
        // Back returns to the menu list, not out of the screen.
        assertTrue(account.findViewById(R.id.menuList).isShown());
    }

    /** The drawer's money box screen, once the money box has been loaded into it. */
    private MoneyBoxActivity moneyBox() throws Exception {
        MoneyBoxActivity box = fromDrawer(mainScreen(), R.id.nav_money_box);
        // The screen starts its services 300 ms after it shows (ServiceStarter, once the app is in the foreground).
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        // The services the screen asked for are run here, after the looper advanced past their
        // delayed start, so the balance can arrive.
        runStartedServices();
        runUntil("the balance", () -> box.findViewById(R.id.balance_card).isShown());
        return box;
    }

    /** Builds the screen of the class that the app started. */
    private <T extends Activity> T open(Class<T> screen) {
        // started supplies the intent the app started for that class; setup takes the built
        // activity through create, start and resume.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }

    /** Taps the row of the payment method list whose payment has the kind. */
    private void choosePaymentMethod(MoneyBoxSelectPaymentMethodActivity methods, ClientPaymentData.Kinds kind) {
        RecyclerView list = methods.findViewById(R.id.virtual_methods_list);
        // The first listed kind is expected at row 0, the second at row 1 and any other kind at
        // row 2, so the order of the virtual methods list must match this mapping.
        int position = kind == ClientPaymentData.Kinds.Virtual_BLIK ? 0 : kind == ClientPaymentData.Kinds.Virtual_PayU ? 1 : 2;
        // A view holder exists only once its row is bound, so waiting for it also waits for the
        // methods to load.
        runUntil("the payment methods", () -> list.findViewHolderForAdapterPosition(position) != null);
        press(list.findViewHolderForAdapterPosition(position).itemView);
    }

    @Test
    public void j38RedeemACouponInTheMoneyBox() throws Exception {
        MoneyBoxActivity box = moneyBox();
        // The seeded balance of 50 must be shown before the coupon is used, so the later 70 is
        // known to come from the coupon.
        runUntil("the money box's 50 zł", () -> ((TextView) box.findViewById(R.id.money_box_balance)).getText().toString().startsWith("50"));
        screenshot(box, "j38-money-box");
        press(box.findViewById(R.id.coupon_item));
        CouponActivity coupon = open(CouponActivity.class);
        ((TextView) coupon.findViewById(R.id.coupon_input)).setText("WITAJ20");
        screenshot(coupon, "j38-coupon");
        press(coupon.findViewById(R.id.coupon_button));
        MoneyBoxRechargingSuccessActivity done = open(MoneyBoxRechargingSuccessActivity.class);
        assertEquals(done.getString(R.string.recharge_succeeded), ((TextView) done.findViewById(R.id.result_title)).getText().toString());
        // The coupon raises the server's balance from 50 to 70; the 0.001 tolerance absorbs double
        // rounding.
        assertEquals(70.0, server.state().moneyBox("jan.kowalski@example.com").get("Balance").getAsDouble(), 0.001);
    }

    @Test
    public void j38ActivationCodeFromTheDrawer() throws Exception {
        CodeActivity code = fromDrawer(mainScreen(), R.id.nav_activation_code);
        ((TextView) code.findViewById(R.id.coupon_input)).setText("START10");
        press(code.findViewById(R.id.coupon_button));
        // Redeeming a code from the drawer ends on the info screen rather than the recharge result
        // screen.
        started(InfoActivity.class);
        // The money box screen is never opened here, yet the server's balance moves from the
        // seeded 50 to 60.
        assertEquals(60.0, server.state().moneyBox("jan.kowalski@example.com").get("Balance").getAsDouble(), 0.001);
    }

    @Test
    public void j39TopUpThroughThePaymentPage() throws Exception {
        MoneyBoxActivity box = moneyBox();
        press(box.findViewById(R.id.simple_recharge_item));
        MoneyBoxSimpleRechargeActivity recharge = open(MoneyBoxSimpleRechargeActivity.class);
        press(recharge.findViewById(R.id.custom_amount_button));
        ((TextView) recharge.findViewById(R.id.amount_input)).setText("25");
        // Advancing the main looper 300 ms lets any delayed work from the typed amount run before
        // the continue press reads it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        screenshot(recharge, "j39-amount");
        press(recharge.findViewById(R.id.continue_button));
        MoneyBoxSelectPaymentMethodActivity methods = open(MoneyBoxSelectPaymentMethodActivity.class);
        screenshot(methods, "j39-methods");
        choosePaymentMethod(methods, ClientPaymentData.Kinds.Virtual_PayU);
        Intent pageIntent = started(WebViewActivity.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, pageIntent).setup().get();
        // The page's WebView is found by walking the whole window, since no view id is used for
        // it.
        WebView webView = findWebView(page);
        runUntil("the payment page", () -> shadowOf(webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastLoadedUrl().startsWith(server.url() + "pay/"));
        // A status=ok redirect makes the page finish at once; its result code is then relayed to
        // the methods screen, which opens the result screen.
        redirect(webView, "https://carrental.example/?status=ok");
        assertTrue(page.isFinishing());
        shadowOf(methods).receiveResult(pageIntent, shadowOf(page).getResultCode(), null);
        MoneyBoxRechargingSuccessActivity done = open(MoneyBoxRechargingSuccessActivity.class);
        // The bank has not paid: the top-up waits, the balance is as it was.
        assertEquals(done.getString(R.string.recharge_failed), ((TextView) done.findViewById(R.id.result_title)).getText().toString());
        // The server holds the 25 as a pending deposit while the balance stays at the seeded 50,
        // which is why the result screen shows the failed title.
        assertEquals(25.0, server.state().moneyBox("jan.kowalski@example.com").get("PendingDepositAmount").getAsDouble(), 0.001);
        assertEquals(50.0, server.state().moneyBox("jan.kowalski@example.com").get("Balance").getAsDouble(), 0.001);
    }

    @Test
    public void j39PromoPackageWithTheCard() throws Exception {
        MoneyBoxActivity box = moneyBox();
        runUntil("the promo entry", () -> box.findViewById(R.id.promo_recharge_item).isShown());
        press(box.findViewById(R.id.promo_recharge_item));
        MoneyBoxPromoListActivity promos = open(MoneyBoxPromoListActivity.class);
        ViewGroup container = promos.findViewById(R.id.promo_container);
        runUntil("the packages", () -> container.getChildCount() > 0);
        screenshot(promos, "j39-promos");
        // The container's first child is a group whose first child holds the recharge button of
        // the first package.
        press(((ViewGroup) container.getChildAt(0)).getChildAt(0).findViewById(R.id.rechargeButton));
        MoneyBoxSelectPaymentMethodActivity methods = open(MoneyBoxSelectPaymentMethodActivity.class);
        RecyclerView cards = methods.findViewById(R.id.cards_list);
        runUntil("the saved card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        // Row 0 of the cards list is the user's saved card, payment 301.
        press(cards.findViewHolderForAdapterPosition(0).itemView);
        // Paying with a saved card goes straight to the result screen, with no web page or code
        // entry in between.
        started(MoneyBoxRechargingSuccessActivity.class);
        // The body the app sent with the first makeDeposit request is parsed, so the chosen
        // package and card are checked as sent, not as shown.
        com.google.gson.JsonObject sent = com.google.gson.JsonParser.parseString(server.state().requests("/payment/makeDeposit").get(0).body).getAsJsonObject();
        assertEquals(501, sent.get("PromoDepositDefId").getAsInt());
        assertEquals(301, sent.get("PaymentId").getAsInt());
        // The server records 110 as pending for the chosen package.
        assertEquals(110.0, server.state().moneyBox("jan.kowalski@example.com").get("PendingDepositAmount").getAsDouble(), 0.001);
    }

    @Test
    public void j40PayByBlik() throws Exception {
        MoneyBoxActivity box = moneyBox();
        press(box.findViewById(R.id.simple_recharge_item));
        MoneyBoxSimpleRechargeActivity recharge = open(MoneyBoxSimpleRechargeActivity.class);
        press(recharge.findViewById(R.id.custom_amount_button));
        ((TextView) recharge.findViewById(R.id.amount_input)).setText("40");
        press(recharge.findViewById(R.id.continue_button));
        MoneyBoxSelectPaymentMethodActivity methods = open(MoneyBoxSelectPaymentMethodActivity.class);
        choosePaymentMethod(methods, ClientPaymentData.Kinds.Virtual_BLIK);
        Intent blikIntent = started(BlikActivity.class);
        BlikActivity blik = Robolectric.buildActivity(BlikActivity.class, blikIntent).setup().get();
        ((TextView) blik.findViewById(R.id.codeField)).setText("123456");
        screenshot(blik, "j40-blik");
        press(blik.findViewById(R.id.payButton));
        // The code screen finishes only after its deposit call has been answered; its result code
        // and intent are then relayed to the methods screen.
        runUntil("the deposit", blik::isFinishing);
        shadowOf(methods).receiveResult(blikIntent, shadowOf(blik).getResultCode(), shadowOf(blik).getResultIntent());
        MoneyBoxRechargingSuccessActivity done = open(MoneyBoxRechargingSuccessActivity.class);
        assertEquals(done.getString(R.string.recharge_blik_pending), ((TextView) done.findViewById(R.id.result_title)).getText().toString());
        // The 40 typed earlier waits as a pending deposit on the server.
        assertEquals(40.0, server.state().moneyBox("jan.kowalski@example.com").get("PendingDepositAmount").getAsDouble(), 0.001);
    }

    @Test
    public void j41TopUpHistory() throws Exception {
        MoneyBoxActivity box = moneyBox();
        press(box.findViewById(R.id.coupon_item));
        CouponActivity coupon = open(CouponActivity.class);
        ((TextView) coupon.findViewById(R.id.coupon_input)).setText("ZIMA50");
        press(coupon.findViewById(R.id.coupon_button));
        // The result screen is only checked as started, not built; the money box screen is still
        // live, so its history button can be pressed next.
        started(MoneyBoxRechargingSuccessActivity.class);
        press(box.findViewById(R.id.recharge_history_button));
        MoneyBoxRechargeHistoryActivity history = open(MoneyBoxRechargeHistoryActivity.class);
        RecyclerView active = history.findViewById(R.id.active_deposits_list);
        // The adapter is set only once the deposits have loaded, so a null adapter means the list
        // is still empty of data.
        runUntil("the deposits", () -> active.getAdapter() != null);
        assertEquals(1, active.getAdapter().getItemCount());
        screenshot(history, "j41-history");
        // With one active deposit listed, the no-deposits text must stay hidden.
        assertTrue(!history.findViewById(R.id.no_deposits_text).isShown());
    }

    @Test
    public void j42TheUnpaidRentIsSettledFromTheMainScreen() throws Exception {
        // An earlier rent, finished with an empty money box and a bank that did not pay the card charge.
        String login = "jan.kowalski@example.com";
        // A zero balance keeps the money box from paying the rent, leaving the card charge as the
        // only payment.
        server.state().setMoneyBoxBalance(login, 0);
        String token = server.state().issueToken(login);
        // The rent is reserved on vehicle 1001 with payment 301 through direct API calls, and its
        // ShipmentId is kept for the later request paths.
        int shipment = call(token, "/rent/startReservation", "{\"ObjId\":1001,\"PaymentId\":301}").getAsJsonObject().get("ShipmentId").getAsInt();
        call(token, "/rent/startUsage", "{\"ShipmentId\":" + shipment + "}");
        // The server's clock moves on 2 × 3,600,000 ms = 7,200,000 ms, two hours of use before the
        // stop.
        server.state().advanceClock(2 * 3600_000L);
        token = server.state().issueToken(login);
        // The stop must report PaymentStatus 1 before the app starts, so the main screen opens
        // with the rent already stopped.
        assertEquals(1, call(token, "/rent/stopUsage", "{\"ShipmentId\":" + shipment + "}").getAsJsonObject().get("PaymentStatus").getAsInt());

        MainActivity main = mainScreen();
        // Only a status answer that names this shipment counts; earlier answers without it are
        // ignored.
        runUntil("the payment status", () -> server.state().requests("/payment/getClientPaymentStatusData").stream()
                .anyMatch(r -> r.response.contains("\"ShipmentId\":" + shipment)));
        // The main screen's only use of the status: reserving waits until the rent is paid.
        runUntil("the reserve button disabled", () -> !main.findViewById(R.id.reserve_button).isEnabled());
        runUntil("the payment status", () -> main.findViewById(R.id.linkPaymentButton).isShown());
        screenshot(main, "j42-unpaid");
        // The link is sent: the rent stays unpaid.
        press(main.findViewById(R.id.linkPaymentButton));
        runUntil("the link", () -> !server.state().requests("/payment/sendLinkPayment/" + shipment).isEmpty());
        // The link request leaves the rent unpaid: its answer reports AmountPaid 0.
        assertTrue(server.state().requests("/payment/sendLinkPayment/" + shipment).get(0).response.contains("\"AmountPaid\":0"));
        // The card is charged and the bank pays: reserving is allowed again.
        server.state().setPaymentsSucceed(true);
        // The press reads the stored status, which each answer replaces (deleted, then inserted): press while it is there.
        SelneRiaViewModel model = new ViewModelProvider(main).get(SelneRiaViewModel.class);
        runUntil("the status stored", () -> model.getClientPaymentStatus().getValue() != null);
        press(main.findViewById(R.id.cardPaymentButton));
        runUntil("the reserve button enabled", () -> main.findViewById(R.id.reserve_button).isEnabled());
        assertTrue(!main.findViewById(R.id.cardPaymentButton).isShown());
        // The card charge was requested exactly once for this shipment.
        assertEquals(1, server.state().requests("/payment/forceCardPayment/" + shipment).size());
    }

    private static WebView findWebView(View root) {
        // Depth-first in child order: the first WebView met is returned, and null if the tree
        // holds none.
        if (root instanceof WebView) return (WebView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    private static WebView findWebView(Activity activity) {
        // The decor view is the window's root, so views added outside the content layout are
        // searched too.
        return findWebView(activity.getWindow().getDecorView());
    }

    /**
     * J39: a saved card whose number has 15 digits, as American Express cards have, is listed among the payment
     * methods, its number in groups of four.
     */
    @Test
    public void j39ACardOf15DigitsIsListedAmongThePaymentMethods() throws Exception {
        // findUser is private, so reflection reaches it to edit the seeded user in place before
        // any screen loads that user.
        java.lang.reflect.Method findUser = stubserver.ServerState.class.getDeclaredMethod("findUser", String.class, String.class);
        findUser.setAccessible(true);
        com.google.gson.JsonObject user = (com.google.gson.JsonObject) findUser.invoke(server.state(), server.state().companyName(), "jan.kowalski@example.com");
        // The first saved payment gets a 15-digit number; the screens read it from the edited
        // server state.
        user.getAsJsonArray("Payments").get(0).getAsJsonObject().addProperty("CardNumber", "378282246310005");
        MoneyBoxActivity box = moneyBox();
        runUntil("the promo entry", () -> box.findViewById(R.id.promo_recharge_item).isShown());
        press(box.findViewById(R.id.promo_recharge_item));
        MoneyBoxPromoListActivity promos = open(MoneyBoxPromoListActivity.class);
        ViewGroup container = promos.findViewById(R.id.promo_container);
        runUntil("the packages", () -> container.getChildCount() > 0);
        press(((ViewGroup) container.getChildAt(0)).getChildAt(0).findViewById(R.id.rechargeButton));
        MoneyBoxSelectPaymentMethodActivity methods = open(MoneyBoxSelectPaymentMethodActivity.class);
        RecyclerView cards = methods.findViewById(R.id.cards_list);
        runUntil("the saved card", () -> cards.findViewHolderForAdapterPosition(0) != null);
        // Fifteen digits group as 4 + 4 + 4 + 3, so the last group holds three digits.
        assertEquals("3782 8224 6310 005", ((TextView) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.paymentSubtitle)).getText().toString());
    }
}
