/*
 * A service order that groups ServiceProblem entries and builds display text from them: a
 * capitalised, de-duplicated list of problem types, and a status label chosen from the Short
 * status code kept in ServiceObject. Photo URLs are gathered from every problem in list order.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;
import android.text.TextUtils;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.HashSet;

import org.joda.time.DateTime;

public class ServiceOrder extends ServiceObject {

    public enum ServiceOrderStatus {
        New((short) 0), Started((short) 1), Ended((short) 2), Cancelled((short) 3), Overdue((short) 4);

        private short value;

        ServiceOrderStatus(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }

    /**
     * Duplicates are dropped through a HashSet, so the order of the joined types is not tied to
     * the order of problems; two Damage problems and one Fuel give two entries. The whole string
     * is lowercased, then only its first character uppercased, and an empty problem list gives an
     * empty string.
     */
    public String getDescription(Context context) {
        ArrayList<String> typesDescriptions = new ArrayList<>();
        for (ServiceProblem serviceProblem : problems) {
            typesDescriptions.add(serviceProblem.getTypeDescription(context));
        }

        String typesDescriptionsString = TextUtils.join(", ",new ArrayList<>(new HashSet<>(typesDescriptions))).toLowerCase();
        if (typesDescriptionsString.length() > 0) {
            return typesDescriptionsString.substring(0,1).toUpperCase() + typesDescriptionsString.substring(1);
        }
        return typesDescriptionsString;
    }

    @Override
    public ArrayList<String> getPhotoUrls() {
        ArrayList<String> allUrls = new ArrayList<>();
		if (problems != null) {
			for (ServiceProblem serviceProblem : problems) {
				allUrls.addAll(serviceProblem.getPhotoUrls());
			}
		}
		return allUrls;
	}

	public ArrayList<Integer> problem_ids;

	public ArrayList<ServiceProblem> problems;
	public Boolean activate;
	public Boolean inactivate;
	public Float cost_of_processing;
	public DateTime creation_time;
	public DateTime realization_time;
	public DateTime max_planned_time;

	public String service_man_id;
	public Short vehicle_element;
	
	/**
	 * Status codes 0 to 4 each map to their own label; any other value falls back to the last
	 * string id.
	 */
	public String getStatusText(Context context) {
		if (status == ServiceOrderStatus.New.getValue()) {
			return context.getString(StringIds.a7);
		} else if (status == ServiceOrderStatus.Started.getValue()) {
			return context.getString(StringIds.Yb);
		} else if (status == ServiceOrderStatus.Ended.getValue()) {
			return context.getString(StringIds.h3);
		} else if (status == ServiceOrderStatus.Cancelled.getValue()) {
			return context.getString(StringIds.q1);
		} else if (status == ServiceOrderStatus.Overdue.getValue()) {
            return context.getString(StringIds.s8);
        }
		return context.getString(StringIds.Uc);
	}

    /**
     * Same parsing as getObjId: the number after the first underscore.
     */
    public int getServiceManId() {
        return Integer.parseInt(service_man_id.substring(service_man_id.indexOf(SERVER_ID_OBJECT_ID_SEPARATOR) + 1));
    }
    
}
