// Stand-in for the company's server (tests and the start run it on 127.0.0.1): address lookup, token, login and user endpoints.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Locale;

import static stubserver.ServerState.boolOf;
import static stubserver.ServerState.find;
import static stubserver.ServerState.str;
import static stubserver.StubServer.Reply;
import static stubserver.StubServer.Req;

/**
 * /client/getConfigData, authentication/getToken, /client/loginExtended2 and /client/loginExtended,
 * /user/resetPassword, /user/getErrorCodeDetails/{code}/{lang}, /user/getMyUser, /user/logout and
 * the static pages named in TermsOfUseData.
 */
final class AccountApi {
    /** Stand-in error codes (texts in seed.json "errorCodes"). */
    static final int ERR_UNKNOWN_COMPANY = -50;
    static final int ERR_NO_SUCH_ACCOUNT = -58;
    static final int ERR_LOGIN = -10;
    static final int ERR_ACCOUNT_BLOCKED = -170;

    private final ServerState s;
    private final SecureRandom random = new SecureRandom();

    AccountApi(ServerState state) {
        this.s = state;
    }

    void register(StubServer srv) {
        srv.post("/client/getConfigData", false, this::getConfigData);
        srv.get("/authentication/getToken", false, this::getToken);
        srv.post("/client/loginExtended2", true, this::loginExtended2);
        srv.post("/client/loginExtended", false, this::loginExtended);
        srv.post("/user/resetPassword", false, this::resetPassword);
        srv.get("/user/getErrorCodeDetails/*", false, this::getErrorCodeDetails);
        srv.post("/user/getMyUser", true, r -> Reply.json(selneRiaUserData(r.user)));
        srv.post("/user/logout", true, this::logout);
        srv.get("/docs/*", false, this::doc);
        srv.get("/user/getAllowedDomains", false, this::allowedDomains);
        srv.post("/user/getTermsOfUse/*", false, this::termsOfUse);
        srv.post("/user/acceptTermsOfUse/*", true, this::acceptTermsOfUse);
        srv.post("/user/update/*", true, this::updateUser);
        srv.post("/user/deleteAccount", true, this::deleteAccount);
        srv.post("/user/getAgreementsData/*", false, this::agreementsData);
        srv.post("/user/register", false, this::registerUser);
        srv.post("/payment/getCodeDetails", false, this::codeDetails);
    }

    /**
     * /user/getAgreementsData/{company}/{lang}?userName, body the agreement types asked for -> AgreementsData: the
     * company's agreements (seed "agreements") of those types, AgreedTo as the named user has agreed.
     */
    private Reply agreementsData(Req r) {
        String[] p = r.tailParts();
        if (p.length == 0 || !s.isOwnCompany(p[0])) return Reply.error(ERR_UNKNOWN_COMPANY);
        JsonElement types = JsonParser.parseString(r.body == null || r.body.isEmpty() ? "[]" : r.body);
        JsonObject out = new JsonObject();
        JsonArray list = new JsonArray();
        synchronized (s) {
            JsonObject user = s.findUser(p[0], r.q("userName"));
            JsonArray agreed = user != null && user.has("AgreedTo") ? user.getAsJsonArray("AgreedTo") : new JsonArray();
            JsonArray all = s.seed().has("agreements") ? s.seed().getAsJsonArray("agreements") : new JsonArray();
            for (JsonElement e : all) {
                JsonObject a = e.getAsJsonObject().deepCopy();
                if (types.isJsonArray() && !types.getAsJsonArray().contains(a.get("Type"))) continue;
                a.addProperty("AgreedTo", agreed.contains(a.get("Id")));
                list.add(a);
            }
        }
        out.addProperty("CompanyId", s.companyId());
        out.addProperty("Version", 1);
        out.add("Agreements", list);
        return Reply.json(out);
    }

    /**
     * /user/register, body SelneRiaUserData -> SelneRiaUserData of the new account. The e-mail must be new and of
     * an allowed domain, name, surname and phone given. Without a password (phone verification) the server sets a
     * one-time code as the first password, sent to the phone. AcceptedTermsOfUseVersion records the terms
     * accepted; the agreements ticked are kept.
     */
    private Reply registerUser(Req r) {
        JsonObject b = r.json();
        String company = str(b, "CompanyName");
        if (!s.isOwnCompany(company)) return Reply.error(ERR_UNKNOWN_COMPANY);
        String email = str(b, "Email").trim();
        if (!email.contains("@") || str(b, "Name").isEmpty() || str(b, "Surname").isEmpty() || str(b, "Phone").isEmpty())
            return Reply.error(-1);
        JsonElement domains = s.seed().get("allowedDomains");
        String domain = email.substring(email.indexOf('@') + 1);
        if (domains != null && !domains.getAsJsonArray().contains(new JsonPrimitive("*"))
                && !domains.getAsJsonArray().contains(new JsonPrimitive(domain))) return Reply.error(-1);
        synchronized (s) {
            if (s.findUser(company, email) != null) return Reply.error(-1);
            int id = 0;
            for (JsonElement e : s.users) id = Math.max(id, e.getAsJsonObject().get("UserId").getAsInt());
            JsonObject u = new JsonObject();
            u.addProperty("UserId", id + 1);
            u.addProperty("Login", email);
            u.addProperty("Email", email);
            u.addProperty("Phone", str(b, "Phone"));
            String password = str(b, "Password");
            u.addProperty("Password", password.isEmpty() ? String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)) : password);
            u.addProperty("UserEmailVerified", password.isEmpty());
            int current = s.seed().getAsJsonObject("termsOfUse").get("Version").getAsInt();
            if (b.has("AcceptedTermsOfUseVersion") && b.get("AcceptedTermsOfUseVersion").getAsInt() > 0)
                u.addProperty("AcceptedTermsOfUseVersion", Math.min(current, b.get("AcceptedTermsOfUseVersion").getAsInt()));
            JsonArray agreed = new JsonArray();
            if (b.has("AgreementsDataList") && b.get("AgreementsDataList").isJsonArray())
                for (JsonElement d : b.getAsJsonArray("AgreementsDataList"))
                    if (d.isJsonObject() && d.getAsJsonObject().has("Agreements") && d.getAsJsonObject().get("Agreements").isJsonArray())
                        for (JsonElement a : d.getAsJsonObject().getAsJsonArray("Agreements"))
                            if (boolOf(a.getAsJsonObject(), "AgreedTo")) agreed.add(a.getAsJsonObject().get("Id"));
            u.add("AgreedTo", agreed);
            JsonObject profile = new JsonObject();
            for (String k : new String[]{"Name", "Surname", "Phone", "Culture", "PESEL", "DrivingLicenseNumber", "Street",
                    "BuildingNumber", "FlatNumber", "City", "Zipcode", "Country"}) {
                if (b.has(k) && !b.get(k).isJsonNull()) profile.add(k, b.get(k).deepCopy());
            }
            profile.addProperty("UserGroupId", 1);
            profile.addProperty("IsDrivingLicensePhoto", !str(b, "DrivingLicensePhoto").isEmpty());
            profile.addProperty("IsDrivingLicensePhoto2", !str(b, "DrivingLicensePhoto2").isEmpty());
            u.add("Profile", profile);
            u.addProperty("AccountAccepted", 0);
            s.users.add(u);
            return Reply.json(selneRiaUserData(u));
        }
    }

    /**
     * /payment/getCodeDetails, body {Code} (a promo link's "promocode/?code=X" or the bare code) -> GetCodeDetailsResponse:
     * a seeded coupon is for anyone (no e-mail, not bound to an account).
     */
    private Reply codeDetails(Req r) {
        String code = str(r.json(), "Code");
        int at = code.indexOf("code=");
        if (at >= 0) code = code.substring(at + 5);
        JsonObject coupons = s.seed().getAsJsonObject("coupons");
        if (coupons == null || !coupons.has(code)) return Reply.error(-59);
        JsonObject out = new JsonObject();
        out.addProperty("Code", code);
        out.add("ValidForUserEmail", com.google.gson.JsonNull.INSTANCE);
        out.addProperty("UserRegistered", false);
        return Reply.json(out);
    }

    /**
     * /user/deleteAccount, body DeleteAccountParams{Password} -> DeleteAccountResponse{Status}: -2 a wrong
     * password, -3 a rent in use, -4 a reservation waiting; 1 removes the account.
     */
    private Reply deleteAccount(Req r) {
        JsonElement pw = find(r.json(), "Password");
        JsonObject out = new JsonObject();
        synchronized (s) {
            if (pw == null || pw.isJsonNull() || !pw.getAsString().equals(str(r.user, "Password"))) {
                out.addProperty("Status", -2);
                return Reply.json(out);
            }
            for (JsonObject rent : s.rents) {
                if (!str(rent, "_user").equals(str(r.user, "Login"))) continue;
                String state = str(rent, "_state");
                if ("Started".equals(state) || "Parked".equals(state)) {
                    out.addProperty("Status", -3);
                    return Reply.json(out);
                }
                if ("Reserved".equals(state)) {
                    out.addProperty("Status", -4);
                    return Reply.json(out);
                }
            }
            s.users.remove(r.user);
        }
        out.addProperty("Status", 1);
        return Reply.json(out);
    }

    /** ?companyName -> StringArrayList of the e-mail domains allowed at registration ("*" = any). */
    private Reply allowedDomains(Req r) {
        if (!s.isOwnCompany(r.q("companyName"))) return Reply.error(ERR_UNKNOWN_COMPANY);
        JsonElement d = s.seed().get("allowedDomains");
        return Reply.json(d == null ? new JsonArray() : d.deepCopy());
    }

    /** /user/getTermsOfUse/{company}/{culture} -> TermsOfUseData. */
    private Reply termsOfUse(Req r) {
        String[] p = r.tailParts();
        if (p.length == 0 || !s.isOwnCompany(p[0])) return Reply.error(ERR_UNKNOWN_COMPANY);
        JsonObject terms = s.seed().getAsJsonObject("termsOfUse").deepCopy();
        terms.addProperty("CompanyName", s.companyName());
        if (p.length > 1) terms.addProperty("Culture", p[1]);
        terms.addProperty("IsAccepted", r.user != null
                && r.user.has("AcceptedTermsOfUseVersion")
                && r.user.get("AcceptedTermsOfUseVersion").getAsInt() >= terms.get("Version").getAsInt());
        return Reply.json(terms);
    }

    /** /user/acceptTermsOfUse/{version}: the user has accepted that version (Void). */
    private Reply acceptTermsOfUse(Req r) {
        int version;
        try {
            version = Integer.parseInt(r.tailParts()[0]);
        } catch (RuntimeException e) {
            return Reply.error(-1);
        }
        int current = s.seed().getAsJsonObject("termsOfUse").get("Version").getAsInt();
        if (version > current || version <= 0) return Reply.error(-1);
        synchronized (s) {
            r.user.addProperty("AcceptedTermsOfUseVersion", version);
        }
        return Reply.ok();
    }

    /**
     * /user/update/{dataTypeMask}?culture, body SelneRiaUserData -> SelneRiaUserData. Basic (1)
     * takes Name, Surname, Phone, Culture; Password (8) takes Password.
     */
    private Reply updateUser(Req r) {
        long mask;
        try {
            mask = Long.parseLong(r.tailParts()[0]);
        } catch (RuntimeException e) {
            return Reply.error(-1);
        }
        JsonObject b = r.json();
        synchronized (s) {
            if (!r.user.has("Profile")) r.user.add("Profile", new JsonObject());
            JsonObject profile = r.user.getAsJsonObject("Profile");
            if ((mask & 1) != 0) {
                for (String k : new String[]{"Name", "Surname", "Phone", "Culture"}) {
                    JsonElement v = find(b, k);
                    if (v != null && !v.isJsonNull()) profile.add(k, v.deepCopy());
                }
            }
            if ((mask & 8) != 0) {
                JsonElement pw = find(b, "Password");
                if (pw == null || pw.isJsonNull() || pw.getAsString().length() < 6) return Reply.error(-1);
                r.user.addProperty("Password", pw.getAsString());
            }
            return Reply.json(selneRiaUserData(r.user));
        }
    }

    // ---------------------------------------------------------------- address lookup

    /**
     * Body LoginModel. The company may come as Company, CompanyString or LoginAsCompany. Every
     * address points back here: the client and authentication bases end with "/" (the app appends
     * both "/client/..." and "client/geoDecode", "authentication/getToken"; the server folds
     * "//"), the shipments and rules bases do not (the app appends "/shipments/...", "/rules/...").
     */
    private Reply getConfigData(Req r) {
        JsonObject m = r.json();
        String company = firstNonEmpty(str(m, "LoginAsCompany"), str(m, "Company"), str(m, "CompanyString"));
        if (company.isEmpty()) company = s.companyName();
        if (!s.isOwnCompany(company)) return Reply.error(ERR_UNKNOWN_COMPANY);
        String base = s.baseUrl();
        String noSlash = base.substring(0, base.length() - 1);
        JsonObject addresses = new JsonObject();
        addresses.addProperty("ClientWebApiAddress", base);
        addresses.addProperty("AuthenticationApiAddress", base);
        addresses.addProperty("ShipmentsWebApiAddress", noSlash);
        addresses.addProperty("RulesWebApiAddress", noSlash);
        addresses.addProperty("DriverApiAddress", base);
        JsonObject config = new JsonObject();
        config.addProperty("CompanyName", s.companyName());
        config.add("Addresses", addresses);
        return Reply.json(config);
    }

    // ---------------------------------------------------------------- token

    /**
     * GET ?company&user&password[&loginAsCompany&loginAsUser]&scope. A good password (or the
     * one-time code from /user/resetPassword) gives the token as a JSON string; anything else
     * gives HTTP 401, which the app reads as "Invalid token" = wrong login data.
     */
    private Reply getToken(Req r) {
        String company = r.q("company");
        String login = r.q("user");
        String password = r.q("password");
        JsonObject user = s.findUser(company, login);
        if (user == null || password == null || !passwordMatches(user, password)) return Reply.text(401, "");
        String loginAsUser = r.q("loginAsUser");
        if (loginAsUser != null && !loginAsUser.isEmpty()) {
            // Only a serviceman may act as another user of the company.
            JsonObject other = s.findUser(r.q("loginAsCompany"), loginAsUser);
            if (other == null || !boolOf(user, "IsSelneRiaServiceman")) return Reply.text(401, "");
            user = other;
        }
        String token = s.jwt().issue(s.companyName(), str(user, "Login"), user.get("UserId").getAsInt(),
                r.q("scope"), s.now(), s.tokenLifetimeSeconds());
        return Reply.string(token);
    }

    private boolean passwordMatches(JsonObject user, String password) {
        if (password.equals(str(user, "Password"))) return true;
        synchronized (s) {
            if (user.has("_oneTimeCode") && password.equals(str(user, "_oneTimeCode"))) {
                user.remove("_oneTimeCode");
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- login

    /** Token mode: the user comes from the Bearer token; body StartupParams. */
    private Reply loginExtended2(Req r) {
        return Reply.json(startupData(r.user));
    }

    /**
     * Non-token mode: the credentials are spliced into the StartupParams body. Wrong ones give
     * startup data without UserData and the generic login error in AdditionalData.
     */
    private Reply loginExtended(Req r) {
        JsonObject b = r.json();
        String company = firstNonEmpty(str(b, "Company"), str(b, "CompanyString"));
        String login = firstNonEmpty(str(b, "User"), str(b, "UserString"));
        JsonObject user = s.findUser(company, login);
        if (user == null || !passwordMatches(user, str(b, "Password"))) {
            JsonObject out = new JsonObject();
            out.addProperty("AdditionalData", Integer.toString(ERR_LOGIN));
            return Reply.json(out);
        }
        return Reply.json(startupData(user));
    }

    /** ClientStartupData for a user. */
    JsonObject startupData(JsonObject user) {
        synchronized (s) {
            JsonObject seed = s.seed();
            JsonObject out = new JsonObject();
            out.add("UserData", clientUserData(user));
            JsonArray recs = new JsonArray();
            JsonArray objs = new JsonArray();
            for (JsonObject v : DataApi.visibleVehicles(s, user)) {
                objs.add(DataApi.publicCopy(v));
                recs.add(v.getAsJsonObject("LastSampleRec").deepCopy());
            }
            out.add("LastObjRecDataList", recs);
            JsonObject change = new JsonObject();
            change.add("ChangedObjs", objs);
            change.add("ChangedGroups", DataApi.publicCopies(s.groups));
            change.add("ChangedCompanies", DataApi.publicCopies(s.companies));
            change.add("DeletedObjIds", new JsonArray());
            change.add("DeletedGroupIds", new JsonArray());
            change.add("DeletedCompanyIds", new JsonArray());
            change.addProperty("ObjChangeStatus", s.statusOk);
            change.addProperty("GroupChangeStatus", s.statusOk);
            change.addProperty("CompanyChangeStatus", s.statusOk);
            out.add("MyDataChange", change);
            if (boolOf(user, "AccountBlocked")) {
                out.addProperty("AdditionalData", Integer.toString(ERR_ACCOUNT_BLOCKED));
            } else {
                out.addProperty("AdditionalData", ServerState.GSON.toJson(selneRiaUserData(user)));
            }
            JsonObject extended = new JsonObject();
            // A JSON text inside the object: the app reads it with JSONObject.getString("CurrentRents").
            extended.addProperty("CurrentRents", ServerState.GSON.toJson(RentApi.currentRents(s, user)));
            out.addProperty("ExtendedData", ServerState.GSON.toJson(extended));
            out.addProperty("MinAllowedVersion", str(seed, "minAllowedVersion"));
            out.addProperty("MaxWarningVersion", str(seed, "maxWarningVersion"));
            if (seed.has("mapUrls")) out.add("MapURLs", seed.get("mapUrls").deepCopy());
            return out;
        }
    }

    /** ClientUserData (the columns of the app's ClientUserData table). */
    JsonObject clientUserData(JsonObject u) {
        JsonObject d = new JsonObject();
        boolean serviceman = boolOf(u, "IsSelneRiaServiceman");
        d.addProperty("UserId", u.get("UserId").getAsInt());
        d.addProperty("UserName", str(u, "Login"));
        d.addProperty("UserString", str(u, "Login"));
        d.addProperty("UserEmail", str(u, "Email"));
        d.addProperty("ReportEmail", str(u, "Email"));
        d.addProperty("CompanyName", s.companyName());
        d.addProperty("CompanyId", s.companyId());
        d.addProperty("ServerId", str(s.seed(), "serverId"));
        d.addProperty("MapServerType", s.seed().get("mapServerType").getAsInt());
        d.addProperty("MyObjId", 0);
        d.addProperty("Privilege", serviceman ? 1 : 0);
        d.addProperty("AdminPrivilege", 0);
        d.addProperty("AccountActive", !boolOf(u, "IsInactive"));
        d.addProperty("AccountLockedReason", boolOf(u, "AccountBlocked") ? 1 : 0);
        d.addProperty("IsCCMRegisteredUser", false);
        d.addProperty("HasRightsToModifyObjName", serviceman);
        d.addProperty("HasRightToSendPossitionCommand", serviceman);
        d.addProperty("HasRightsToManageAlarms", serviceman);
        d.addProperty("HasRightsToManageWarnings", serviceman);
        d.addProperty("HasRightsToViewHistory", true);
        d.addProperty("HasRightsToReports", serviceman);
        d.addProperty("HasRightsToComboClientMobileLogin", true);
        d.addProperty("HasRightsToManageMoneyBox", true);
        d.addProperty("HasRightsToFinancialData", true);
        d.addProperty("HasRightsToCreateCorrectionInvoice", false);
        d.addProperty("IsSelneRiaServiceman", serviceman);
        d.addProperty("IsServiceModuleEnabledForCompany", true);
        return d;
    }

    /** SelneRiaUserData: the user's "Profile" from the seed plus the computed fields. Never the password. */
    JsonObject selneRiaUserData(JsonObject u) {
        JsonObject d = u.has("Profile") ? u.getAsJsonObject("Profile").deepCopy() : new JsonObject();
        d.addProperty("UserId", u.get("UserId").getAsInt());
        d.addProperty("CompanyId", s.companyId());
        d.addProperty("CompanyName", s.companyName());
        d.addProperty("Email", str(u, "Login"));
        d.addProperty("UserEmailVerified", !u.has("UserEmailVerified") || boolOf(u, "UserEmailVerified"));
        d.addProperty("IsInactive", boolOf(u, "IsInactive"));
        d.addProperty("AccountAccepted", u.has("AccountAccepted") ? u.get("AccountAccepted").getAsInt() : 1);
        if (!d.has("Culture")) d.addProperty("Culture", "pl");
        JsonObject terms = s.seed().getAsJsonObject("termsOfUse").deepCopy();
        int accepted = u.has("AcceptedTermsOfUseVersion") ? u.get("AcceptedTermsOfUseVersion").getAsInt() : 0;
        terms.addProperty("CompanyName", s.companyName());
        terms.addProperty("IsAccepted", accepted >= terms.get("Version").getAsInt());
        d.add("TermsOfUseData", terms);
        d.addProperty("AcceptedTermsOfUseVersion", accepted);
        return d;
    }

    // ---------------------------------------------------------------- password reset

    /**
     * Body ResetPasswordParams{CompanyName, UserName, hash}. For a known account a one-time code
     * is made (sent by SMS/e-mail in real life; here readable in the state: user(..)."_oneTimeCode")
     * and accepted once as the password; true. An unknown account gives an error code.
     */
    private Reply resetPassword(Req r) {
        JsonObject b = r.json();
        JsonElement company = find(b, "CompanyName");
        JsonElement userName = find(b, "UserName");
        String c = company == null || company.isJsonNull() ? s.companyName() : company.getAsString();
        if (!s.isOwnCompany(c)) return Reply.error(ERR_UNKNOWN_COMPANY);
        JsonObject user = s.findUser(c, userName == null || userName.isJsonNull() ? null : userName.getAsString());
        if (user == null) return Reply.error(ERR_NO_SUCH_ACCOUNT);
        synchronized (s) {
            user.addProperty("_oneTimeCode", String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000)));
        }
        return Reply.bool(true);
    }

    // ---------------------------------------------------------------- error texts

    /** GET /user/getErrorCodeDetails/{code}/{lang} -> GetErrorCodeDetailsResponse{ErrorCode, Title, Description, Url}. */
    private Reply getErrorCodeDetails(Req r) {
        String[] parts = r.tailParts();
        int code;
        try {
            code = Integer.parseInt(parts[0]);
        } catch (RuntimeException e) {
            return Reply.text(400, "bad error code");
        }
        String lang = parts.length > 1 ? parts[1] : "en";
        JsonObject out = new JsonObject();
        out.addProperty("ErrorCode", code);
        JsonObject text = s.errorText(code, lang);
        if (text != null) {
            for (String k : new String[]{"Title", "Description", "Url"}) {
                if (text.has(k)) out.add(k, text.get(k));
            }
        }
        return Reply.json(out);
    }

    // ---------------------------------------------------------------- logout, pages

    private Reply logout(Req r) {
        s.revoke(r.tokenId);
        return Reply.ok();
    }

    /** The pages named in TermsOfUseData (the app prefixes them with its API base). */
    private Reply doc(Req r) {
        JsonObject pages = s.seed().getAsJsonObject("pages");
        String name = r.tail;
        if (pages == null || !pages.has(name)) return Reply.text(404, "no page " + name);
        return Reply.html(pages.get(name).getAsString());
    }

    static String firstNonEmpty(String... values) {
        for (String v : values) if (v != null && !v.isEmpty() && !"null".equals(v)) return v;
        return "";
    }
}
