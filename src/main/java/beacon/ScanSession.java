package beacon;

/**
 * A Bluetooth LE scanning session (MainActivity keeps one; no members are used).
 */
public class ScanSession {
}
