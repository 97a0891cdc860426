/*
 * Contract for enabling, resetting and setting an integer mode.
 */
package app.mode;

public interface ModeControl {

    boolean isEnabled();
    void setEnabled(boolean enabled);

    void reset();

    int getMode();
    void setMode(int mode);
}
