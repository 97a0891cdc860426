/*
 * Describes a recorded vehicle damage on top of the common service-object data: a status code, the
 * vehicle part it affects, photos, a description and scheduling fields. The part is stored as a
 * nullable short in vehicle_element. The nested VehicleElementTypes enum converts such shorts to
 * enum constants through from, and to localized labels through getDescription. isActive compares
 * the inherited status with the Active code, and getPhotoUrls passes the photos list to the
 * inherited helper.
 */
package pl.cysavo.pda.android.alttaxishared.data;

import android.content.Context;

import app.res.StringIds;

import java.util.ArrayList;

import org.joda.time.DateTime;

public class KnownDamage extends ServiceObject {
    /**
     * Status codes kept as shorts. Only Active is checked in this class, by isActive.
     */
    public enum KnownDamagesStatus{
        Active((short)0)
        ,Solved((short)1)
        ,Cancelled((short)2)
        ;

        private short value;

        KnownDamagesStatus(short val) {
            this.value = val;
        }

        public short getValue() {
            return value;
        }
    }

    /**
     * Vehicle parts numbered 0 to 14 in declaration order. These numbers are what vehicle_element
     * stores.
     */
    public static enum VehicleElementTypes{
        Front((short)0)
        ,LeftFront((short)1)
        ,RightFront((short)2)
        ,LeftSide((short)3)
        ,RightSide((short)4)
        ,Rear((short)5)
        ,LeftRear((short)6)
        ,RightRear((short)7)
        ,Interior((short)8)
        ,Roof((short)9)
        ,LeftFrontWheel((short)10)
        ,RightFrontWheel((short)11)
        ,LeftRearWheel((short)12)
        ,RightRearWheel((short)13)
        ,Chassis((short)14)
        ;

        private short value;

        VehicleElementTypes(short val) {
            this.value = val;
        }

        public short getValue() {
            return value;
        }

        /**
         * Maps a stored short back to its constant by testing each code in turn, so 7 returns
         * RightRear. Any value outside 0 to 14 throws a RuntimeException rather than returning
         * null. Callers reading codes they have not checked must catch it or test the range first.
         */
        public static VehicleElementTypes from(short value) {
            if (value == VehicleElementTypes.Front.getValue()) {
                return VehicleElementTypes.Front;
            } else if (value == VehicleElementTypes.LeftFront.getValue()) {
                return VehicleElementTypes.LeftFront;
            } else if (value == VehicleElementTypes.RightFront.getValue()) {
                return VehicleElementTypes.RightFront;
            } else if (value == VehicleElementTypes.LeftSide.getValue()) {
                return VehicleElementTypes.LeftSide;
            } else if (value == VehicleElementTypes.RightSide.getValue()) {
                return VehicleElementTypes.RightSide;
            } else if (value == VehicleElementTypes.Rear.getValue()) {
                return VehicleElementTypes.Rear;
            } else if (value == VehicleElementTypes.LeftRear.getValue()) {
                return VehicleElementTypes.LeftRear;
            } else if (value == VehicleElementTypes.RightRear.getValue()) {
                return VehicleElementTypes.RightRear;
            } else if (value == VehicleElementTypes.Interior.getValue()) {
                return VehicleElementTypes.Interior;
            } else if (value == VehicleElementTypes.Roof.getValue()) {
                return VehicleElementTypes.Roof;
            } else if (value == VehicleElementTypes.LeftFrontWheel.getValue()) {
                return VehicleElementTypes.LeftFrontWheel;
            } else if (value == VehicleElementTypes.RightFrontWheel.getValue()) {
                return VehicleElementTypes.RightFrontWheel;
            } else if (value == VehicleElementTypes.LeftRearWheel.getValue()) {
                return VehicleElementTypes.LeftRearWheel;
            } else if (value == VehicleElementTypes.RightRearWheel.getValue()) {
                return VehicleElementTypes.RightRearWheel;
            } else if (value == VehicleElementTypes.Chassis.getValue()) {
                return VehicleElementTypes.Chassis;
            }
            throw new RuntimeException("Value of enum VehicleElementTypes: " + value + " is not supported");
        }

        /**
         * Takes the raw short rather than the enum, so an unknown code does not throw. It falls
         * back to the vehicle_element_other string instead.
         */
        public static String getDescription(Context context, short ve, boolean extended) {
            if (ve == VehicleElementTypes.Front.getValue()) {
                return context.getString(StringIds.vehicle_element_front);
            } else if (ve == VehicleElementTypes.LeftFront.getValue()) {
                return context.getString(StringIds.vehicle_element_left_front);
            } else if (ve == VehicleElementTypes.RightFront.getValue()) {
                return context.getString(StringIds.vehicle_element_right_front);
            } else if (ve == VehicleElementTypes.LeftSide.getValue()) {
                return context.getString(StringIds.vehicle_element_left_side);
            } else if (ve == VehicleElementTypes.RightSide.getValue()) {
                return context.getString(StringIds.vehicle_element_right_side);
            } else if (ve == VehicleElementTypes.Rear.getValue()) {
                return context.getString(StringIds.vehicle_element_rear);
            } else if (ve == VehicleElementTypes.LeftRear.getValue()) {
                return context.getString(StringIds.vehicle_element_left_rear);
            } else if (ve == VehicleElementTypes.RightRear.getValue()) {
                return context.getString(StringIds.vehicle_element_right_rear);
            } else if (ve == VehicleElementTypes.Interior.getValue()) {
                return context.getString(StringIds.vehicle_element_interior);
            } else if (ve == VehicleElementTypes.Roof.getValue()) {
                return context.getString(StringIds.vehicle_element_roof);
            } else if (ve == VehicleElementTypes.LeftFrontWheel.getValue()) {
                // For the four wheels, extended selects the side-specific label. Otherwise all
                // four share the generic wheel label, so 12 with extended false gives
                // vehicle_element_wheel.
                return context.getString(extended ? StringIds.vehicle_element_left_front_wheel : StringIds.vehicle_element_wheel);
            } else if (ve == VehicleElementTypes.RightFrontWheel.getValue()) {
                return context.getString(extended ? StringIds.vehicle_element_right_front_wheel : StringIds.vehicle_element_wheel);
            } else if (ve == VehicleElementTypes.LeftRearWheel.getValue()) {
                return context.getString(extended ? StringIds.vehicle_element_left_rear_wheel : StringIds.vehicle_element_wheel);
            } else if (ve == VehicleElementTypes.RightRearWheel.getValue()) {
                return context.getString(extended ? StringIds.vehicle_element_right_rear_wheel : StringIds.vehicle_element_wheel);
            } else if (ve == VehicleElementTypes.Chassis.getValue()) {
                return context.getString(StringIds.vehicle_element_chassis);
            }
            return context.getString(StringIds.vehicle_element_other);
        }
    };

    public DateTime creation_time;
    public ArrayList<String> photos;
    /**
     * Kept separate from photos; getPhotoUrls reads only photos.
     */
    public ArrayList<String> photos_base64;
    public String description;
    /**
     * Boxed Short, so an absent part can be null. Check it before passing it to from or
     * getDescription, because unboxing null throws a NullPointerException.
     */
    public Short vehicle_element;
    public DateTime repair_schedule_time;
    public Integer number;
    public Integer index;
    /**
     * Boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean visible_for_users;

    @Override
    public ArrayList<String> getPhotoUrls() {
        // Delegates to the inherited helper using photos, not photos_base64.
        return getPhotoUrls(photos);
    }

    /**
     * status is inherited. This returns true only when it equals 0, the Active code.
     */
    public boolean isActive() {
        return status == KnownDamagesStatus.Active.getValue();
    }
}
