package pl.cysavo.pda.android.shared.data.servicecommunication;

/**
 * An event-bus message asking a data service to run its next iteration now; subclasses name the
 * service.
 */
public class RunIterationAsapData {
    public RunIterationAsapData() {
    }
}
