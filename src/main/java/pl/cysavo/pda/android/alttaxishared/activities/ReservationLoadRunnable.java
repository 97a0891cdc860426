/*
 * Runs once the rent controller is ready, as queued by ActivityResultHandler for an OK 1102 result
 * without rent data. Unless the activity is finishing, it selects the reservation's object
 * together with the rent found by the reservation's ShipmentId.
 */
package pl.cysavo.pda.android.alttaxishared.activities;

import app.beacons.SessionManager;

import pl.cysavo.pda.android.alttaxishared.data.ReservationData;

class ReservationLoadRunnable implements Runnable {
    final ActivityResultHandler owner;
    final ReservationData reservation;

    ReservationLoadRunnable(ActivityResultHandler owner, ReservationData reservation) {
        this.owner = owner;
        this.reservation = reservation;
    }

    @Override
    public void run() {
        if (owner.activity.isFinishing()) {
            return;
        }

        // Both lookups happen when the runnable runs, not when it was queued, so they use the rent
        // controller's rent data as it is at that time.
        owner.activity.selectObj(SessionManager.getInstance().getObj(reservation.ObjId),
                                 owner.activity.getRentController().getRentData().getByShipmentId(reservation.ShipmentId),
                                 false, true, true);
    }
}
