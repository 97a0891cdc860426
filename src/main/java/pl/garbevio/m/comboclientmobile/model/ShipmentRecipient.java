package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;

/**
 * The recipient of a shipment item (ShipmentItem.Recipient).
 */
public class ShipmentRecipient implements Serializable {
}
