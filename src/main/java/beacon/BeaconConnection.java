package beacon;

/**
 * A Bluetooth connection to a vehicle's beacon (MainActivity keeps one; no members are used).
 */
public class BeaconConnection {
}
