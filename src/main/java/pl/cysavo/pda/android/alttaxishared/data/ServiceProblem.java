/*
 * A single reported vehicle problem whose type, priority and status are Short codes matching the
 * nested enums, with a position, descriptions and photo names. ServiceProblemType converts between
 * code and constant and supplies localised type names, which getTypeDescription returns and
 * ServiceOrder joins; photo names go through the shared URL builder in ServiceObject.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import app.res.DrawableIds;
import app.res.StringIds;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class ServiceProblem extends ServiceObject {

	public enum ServiceProblemStatus {
		New((short)0), Deleted((short)1), Solved((short)2), MovedToKnownProblem((short)3), DoesNotExist((short)4);

		private short value;

		ServiceProblemStatus(short value) {
			this.value = value;
		}

		public short getValue() {
			return value;
		}
	}

	public enum ServiceProblemPriority {
		Normal((short)0), High((short)1), Immediate((short)2);

		private short value;

		ServiceProblemPriority(short value) {
			this.value = value;
		}

		public short getValue() {
			return value;
		}
	}

    /**
     * Both dirt types share one drawable; Other and any unknown code get the final fallback
     * drawable.
     */
    public int getDefaultDrawableResId() {
		if (problem_type == ServiceProblem.ServiceProblemType.ExteriorDirty.getValue() || problem_type == ServiceProblem.ServiceProblemType.InteriorDirty.getValue()) {
			return DrawableIds.R;
		} else if (problem_type == ServiceProblem.ServiceProblemType.Damage.getValue()) {
			return DrawableIds.C;
		} else if (problem_type == ServiceProblem.ServiceProblemType.Fuel.getValue()) {
			return DrawableIds.S;
		} else if (problem_type == ServiceProblem.ServiceProblemType.Relocation.getValue()) {
			return DrawableIds.D;
		}
		return DrawableIds.M;
    }

    public enum ServiceProblemType {
		Other((short)0), ExteriorDirty((short)1), InteriorDirty((short)2), Damage((short)3), Fuel((short)4), Relocation((short)5);

		private short value;

		ServiceProblemType(short value) {
			this.value = value;
		}

		public short getValue() {
			return value;
		}

		/**
		 * Each of the six constants has its own branch, so the initial id is replaced in every
		 * case.
		 */
		public String getDescription(Context context) {
			int stringResId = StringIds.Uc;
			if (this == Other) {
				stringResId = StringIds.q8;
			} else if (this == ExteriorDirty) {
				stringResId = StringIds.Q2;
			} else if (this == InteriorDirty) {
				stringResId = StringIds.R2;
			} else if (this == Damage) {
				stringResId = StringIds.u2;
			} else if (this == Fuel) {
				stringResId = StringIds.C9;
			} else if (this == Relocation) {
				stringResId = StringIds.L9;
			}
			return context.getResources().getString(stringResId);
		}

		/**
		 * Unknown codes map to Other rather than null, so from((short) 9) returns Other.
		 */
		public static ServiceProblemType from(short value) {
			ServiceProblemType type = Other;
			if (value == Other.getValue()) {
				type = Other;
			} else if (value == ExteriorDirty.getValue()) {
				type = ExteriorDirty;
			} else if (value == InteriorDirty.getValue()) {
				type = InteriorDirty;
			} else if (value == Damage.getValue()) {
				type = Damage;
			} else if (value == Fuel.getValue()) {
				type = Fuel;
			} else if (value == Relocation.getValue()) {
				type = Relocation;
			}
			return type;
		}

	}

	public ArrayList<String> photos;
	public ArrayList<String> photos_base64;
	public String description;
	public Short problem_type;
	public Short priority;
	public DateTime creation_time;
	public Float location_lat;
	public Float location_lon;
	public String service_man_description;

    /**
     * A null problem_type yields null, and unknown codes are described as Other through from.
     */
    public String getTypeDescription(Context context) {
		return problem_type != null ? ServiceProblem.ServiceProblemType.from(problem_type).getDescription(context) : null;
    }

    /**
     * Only the photos names are used; photos_base64 is not read here.
     */
    @Override
    public ArrayList<String> getPhotoUrls() {
        return getPhotoUrls(photos);
    }

    /**
     * The null check comes first because comparing the Short with a short unboxes it.
     */
    public boolean isSolved() {
        return status != null && status == ServiceProblem.ServiceProblemStatus.Solved.getValue();
    }
}
