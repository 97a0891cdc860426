/*
 * Holds the menu resource ids of the generated R class under short names in this package. Other
 * code can then refer to MenuIds rather than to the R class directly.
 */
package app.res;

import pl.cysavo.pda.android.easyshare.R;

/**
 * Each constant has the same name as the R.menu id it holds.
 */
public final class MenuIds {
    public static final int alt_taxi_menu = R.menu.alt_taxi_menu;
    public static final int car_control = R.menu.car_control;
    public static final int contextMenuId = R.menu.contextMenuId;
    public static final int historyAgendaMenu = R.menu.historyAgendaMenu;
    public static final int historyDayMenu = R.menu.historyDayMenu;
    public static final int menu_bluetooth_diagnostics_device = R.menu.menu_bluetooth_diagnostics_device;
    public static final int menu_bluetooth_diagnostics_list = R.menu.menu_bluetooth_diagnostics_list;
    public static final int menu_main = R.menu.menu_main;
    public static final int menu_obj_state = R.menu.menu_obj_state;
    public static final int menu_rent_summary = R.menu.menu_rent_summary;
    public static final int menu_week_reservation = R.menu.menu_week_reservation;
    public static final int objTypeSelection = R.menu.objTypeSelection;
    public static final int selectInvoicePayerMenu = R.menu.selectInvoicePayerMenu;
    public static final int selectLocationMenu = R.menu.selectLocationMenu;
    public static final int serviceOrderMenu = R.menu.serviceOrderMenu;
    public static final int trackMenu = R.menu.trackMenu;
}
