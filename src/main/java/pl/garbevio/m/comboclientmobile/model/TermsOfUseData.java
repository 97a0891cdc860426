/*
 * Holds a company's terms-of-use record with its links and acceptance state. TextUtils.isEmpty
 * treats null and empty strings alike. getRulesUrl therefore prefers SummaryUrl and falls back to
 * RulesPdf, and hasRulesUrlDefined is true when either one is non-empty.
 */
package pl.garbevio.m.comboclientmobile.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class TermsOfUseData implements Serializable {
    public int Version;
    public String CompanyName;
    public String Culture;

    @Deprecated
    public ArrayList<String> PdfPaths;

    public String RulesPdf;
    public String SummaryUrl;
    public String FaqUrl;
    public String ContactUrl;
    public String ParkingInfoUrl;
    public String PriceListUrl;

    public boolean IsAccepted;

    //helpers
    public boolean hasRulesUrlDefined() {
        return TextUtils.isEmpty(SummaryUrl) == false || TextUtils.isEmpty(RulesPdf) == false;
    }

    public String getRulesUrl() {
        // If both are empty, the result is RulesPdf as stored, either null or empty.
        return TextUtils.isEmpty(SummaryUrl) == false ? SummaryUrl : RulesPdf;
    }
}
