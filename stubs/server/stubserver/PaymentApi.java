// Stand-in for the company's server (tests and the start run it on 127.0.0.1): money-box top-ups, coupons and payment cards.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import static stubserver.ServerState.boolOf;
import static stubserver.ServerState.find;
import static stubserver.ServerState.findInt;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * /payment/makeDeposit (coupon, card, BLIK, payment link), /payment/getMoneyBoxTransactionDepositHistory,
 * /payment/getRegisterCreditCardFormUrl/{paymentId}/{lang} (+ the stand-in's card page /cardform),
 * /payment/deleteCreditCard/{id}, /payment/activateCode. The payment provider pays only when a test set paymentsSucceed;
 * otherwise a top-up stays pending (Status 1) and nothing reaches the money box.
 */
final class PaymentApi {
    static final int STATUS_PENDING = 1;
    static final int STATUS_DONE = 2;
    static final int STATUS_ERROR = 3;
    static final int ERR_BAD_COUPON = -59;

    private final ServerState s;
    private long depositCounter = 800;

    PaymentApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.post("/payment/makeDeposit", true, this::makeDeposit);
        srv.post("/payment/getMoneyBoxTransactionDepositHistory", true, this::depositHistory);
        srv.post("/payment/getRegisterCreditCardFormUrl/*", true, this::cardFormUrl);
        // The card page is fixed HTML whose form has no action, and no handler here stores what is
        // typed into it; a real card-registration page adds a card, but this one never adds an
        // entry to the user's Payments.
        srv.get("/cardform", false, r -> Reply.html("<html><head><meta charset=\"utf-8\"><title>Karta</title></head><body>"
                + "<h1>Dodaj kartę</h1><form><input name=\"number\"/><button>Zapisz</button></form></body></html>"));
        // The payment page only shows the id taken from the path and a waiting message; a payment
        // provider's page takes the payment, but this one takes none, and nothing in this class
        // moves a pending top-up to done.
        srv.get("/pay/*", false, r -> Reply.html("<html><head><meta charset=\"utf-8\"><title>Płatność</title></head><body>"
                + "<h1>Płatność " + r.tail + "</h1><p>Oczekuje na potwierdzenie banku.</p></body></html>"));
        srv.post("/payment/deleteCreditCard/*", true, this::deleteCard);
        srv.post("/payment/activateCode", true, this::activateCode);
        srv.post("/payment/getInvoicePayers", true, this::invoicePayers);
        srv.post("/payment/addInvoicePayer", true, this::addInvoicePayer);
    }

    /**
     * MakeDepositParams{PaymentId, Amount, CouponCode, BlikAuthorizationCode, PromoDepositDefId,
     * PaymentMethod} -> MakeDepositResponse{Status, MoneyBoxDepositAmount, ..., RedirectUrl}.
     */
    private Reply makeDeposit(Req r) {
        JsonObject b = r.json();
        synchronized (s) {
            if (boolOf(r.user, "Demo")) return Reply.error(RentApi.ERR_DEMO);
            JsonObject box = r.user.getAsJsonObject("MoneyBox");
            JsonObject deposit = new JsonObject();
            long id = ++depositCounter;
            deposit.addProperty("DepositId", id);
            deposit.addProperty("ObjCompanyId", s.companyId());
            deposit.addProperty("InsertTime", ServerState.iso(s.now()));
            deposit.addProperty("Timestamp", ServerState.iso(s.now()));
            JsonElement coupon = find(b, "CouponCode");
            double amount;
            boolean paid;
            String redirect = null;
            int method = 0;
            if (coupon != null && !coupon.isJsonNull() && !coupon.getAsString().isEmpty()) {
                JsonObject coupons = s.seed().getAsJsonObject("coupons");
                String code = coupon.getAsString().trim().toUpperCase(Locale.ROOT);
                if (coupons == null || !coupons.has(code) || usedCoupon(r.user, code)) return Reply.error(ERR_BAD_COUPON);
                amount = coupons.get(code).getAsDouble();
                paid = true;
                method = 2;
                deposit.addProperty("_coupon", code);
            } else {
                Integer promo = findInt(b, "PromoDepositDefId");
                JsonElement a = find(b, "Amount");
                amount = a == null || a.isJsonNull() ? 0 : a.getAsDouble();
                if (promo != null) {
                    for (JsonElement e : s.seed().getAsJsonArray("promoDepositDefinitions")) {
                        JsonObject p = e.getAsJsonObject();
                        if (p.get("PromoDepositDefId").getAsInt() == promo) amount = p.get("MoneyBoxAmount").getAsDouble();
                    }
                }
                if (amount <= 0) return Reply.error(-1);
                JsonElement m = find(b, "PaymentMethod");
                if (m != null && !m.isJsonNull()) {
                    try {
                        method = m.getAsInt();
                    } catch (RuntimeException ex) {
                        method = m.getAsString().toLowerCase(Locale.ROOT).contains("blik") ? 1 : 0;
                    }
                }
                JsonElement blik = find(b, "BlikAuthorizationCode");
                boolean isBlik = blik != null && !blik.isJsonNull() && !blik.getAsString().isEmpty();
                if (isBlik && !blik.getAsString().matches("\\d{6}")) return Reply.error(-1);
                paid = s.paymentsSucceed();
                if (!isBlik) redirect = s.baseUrl() + "pay/" + id;
            }
            deposit.addProperty("Amount", amount);
            deposit.addProperty("RemainingAmount", paid ? amount : 0);
            deposit.addProperty("Status", paid ? STATUS_DONE : STATUS_PENDING);
            deposit.addProperty("PaymentMethod", method);
            if (paid) {
                box.addProperty("Balance", box.get("Balance").getAsDouble() + amount);
                box.addProperty("CashBalance", box.get("CashBalance").getAsDouble() + amount);
            } else {
                box.addProperty("PendingDepositAmount", box.get("PendingDepositAmount").getAsDouble() + amount);
            }
            deposits(r.user).add(deposit);
            JsonObject out = new JsonObject();
            out.addProperty("Status", paid ? STATUS_DONE : STATUS_PENDING);
            out.addProperty("MoneyBoxDepositAmount", amount);
            out.addProperty("MoneyBoxObjCompanyId", s.companyId());
            out.addProperty("MoneyBoxObjCompanyBrandName", s.companyName());
            out.addProperty("PaymentMethod", method);
            if (redirect != null && !paid) out.addProperty("RedirectUrl", redirect);
            return Reply.json(out);
        }
    }

    private JsonArray deposits(JsonObject user) {
        if (!user.has("_deposits")) user.add("_deposits", new JsonArray());
        return user.getAsJsonArray("_deposits");
    }

    private boolean usedCoupon(JsonObject user, String code) {
        for (JsonElement e : deposits(user)) if (code.equals(str(e.getAsJsonObject(), "_coupon"))) return true;
        return false;
    }

    /** ?startDate&stopDate -> ClientMoneyBoxDepositTransactionList (the user's top-ups). */
    private Reply depositHistory(Req r) {
        JsonArray out = new JsonArray();
        synchronized (s) {
            for (JsonElement e : deposits(r.user)) out.add(DataApi.publicCopy(e.getAsJsonObject()));
        }
        return Reply.json(out);
    }

    /** GetRegisterCreditCardFormUrlParams{returnUrl} -> the URL of the stand-in's card page (String). */
    private Reply cardFormUrl(Req r) {
        if (boolOf(r.user, "Demo")) return Reply.error(RentApi.ERR_DEMO);
        JsonElement ret = find(r.json(), "returnUrl");
        String url = s.baseUrl() + "cardform?paymentId=" + r.tailParts()[0];
        if (ret != null && !ret.isJsonNull()) url += "&returnUrl=" + URLEncoder.encode(ret.getAsString(), StandardCharsets.UTF_8);
        return Reply.string(url);
    }

    /** Removes the user's card {id}; Boolean. */
    private Reply deleteCard(Req r) {
        int id;
        try {
            id = Integer.parseInt(r.tailParts()[0]);
        } catch (RuntimeException e) {
            return Reply.bool(false);
        }
        synchronized (s) {
            JsonArray cards = r.user.has("Payments") ? r.user.getAsJsonArray("Payments") : new JsonArray();
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getAsJsonObject().get("PaymentId").getAsInt() == id) {
                    cards.remove(i);
                    return Reply.bool(true);
                }
            }
        }
        return Reply.bool(false);
    }

    /**
     * ActivateCodeParams{Code, Issuer (e-mail)} -> FutureReservationActivateCodeResponse{Status, Code, CodeType}.
     * The seed's activationCodes name each code's e-mail (null: anyone) and money box credit; a code is used
     * once per user. Status 2 done, 3 unknown or used code, 4 the code belongs to another e-mail.
     */
    private Reply activateCode(Req r) {
        JsonObject b = r.json();
        JsonElement c = find(b, "Code");
        String code = c == null || c.isJsonNull() ? "" : c.getAsString().trim().toUpperCase(Locale.ROOT);
        JsonElement issuer = find(b, "Issuer");
        JsonObject out = new JsonObject();
        out.addProperty("Code", code);
        out.addProperty("CodeType", 0);
        synchronized (s) {
            if (boolOf(r.user, "Demo")) return Reply.error(RentApi.ERR_DEMO);
            JsonObject codes = s.seed().getAsJsonObject("activationCodes");
            JsonObject def = codes != null && codes.has(code) ? codes.getAsJsonObject(code) : null;
            if (!r.user.has("_codes")) r.user.add("_codes", new JsonArray());
            JsonArray used = r.user.getAsJsonArray("_codes");
            String email = def == null ? "" : str(def, "Email");
            if (def == null || used.contains(new com.google.gson.JsonPrimitive(code))) {
                out.addProperty("Status", 3);
            } else if (!email.isEmpty() && (issuer == null || issuer.isJsonNull() || !email.equalsIgnoreCase(issuer.getAsString()))) {
                out.addProperty("Status", 4);
            } else {
                used.add(code);
                double credit = def.has("MoneyBoxAmount") ? def.get("MoneyBoxAmount").getAsDouble() : 0;
                JsonObject box = r.user.getAsJsonObject("MoneyBox");
                if (credit > 0 && box != null) {
                    box.addProperty("Balance", box.get("Balance").getAsDouble() + credit);
                    box.addProperty("NonCashBalance", box.get("NonCashBalance").getAsDouble() + credit);
                }
                out.addProperty("Status", 2);
            }
        }
        return Reply.json(out);
    }

    /** GetInvoicePayersParams{CustomerId, ClientId} -> {ClientInvoicePayers}: the payers the user has added. */
    private Reply invoicePayers(Req r) {
        synchronized (s) {
            JsonObject out = new JsonObject();
            out.add("ClientInvoicePayers", r.user.has("InvoicePayers") ? r.user.getAsJsonArray("InvoicePayers").deepCopy() : new JsonArray());
            return Reply.json(out);
        }
    }

    /** AddInvoicePayerParams{InvoicePayer} -> true: the payer is kept for the user under a new descriptor id. */
    private Reply addInvoicePayer(Req r) {
        JsonElement payer = find(r.json(), "InvoicePayer");
        if (payer == null || !payer.isJsonObject()) return Reply.error(-1);
        synchronized (s) {
            if (!r.user.has("InvoicePayers")) r.user.add("InvoicePayers", new JsonArray());
            JsonArray payers = r.user.getAsJsonArray("InvoicePayers");
            JsonObject stored = payer.getAsJsonObject().deepCopy();
            stored.addProperty("InvoicePayerDescriptorId", "P" + (payers.size() + 1));
            payers.add(stored);
            return Reply.json(new com.google.gson.JsonPrimitive(true));
        }
    }
}
