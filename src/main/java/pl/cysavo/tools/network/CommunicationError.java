/*
 * Holds an error text and compares instances by that text alone: equals returns false whenever
 * this instance's text is null, and hashCode gives 0 in that case.
 */
package pl.cysavo.tools.network;

public class CommunicationError
{
    private String errorText;

    public String getErrorText()
    {
        return this.errorText;
    }

    public void setErrorText(String errorText)
    {
        this.errorText = errorText;
    }

    public CommunicationError(String errorText)
    {
        // Chains to the empty constructor before storing the text.
        this();
        setErrorText(errorText);
    }

    public CommunicationError()
    {

    }

    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof CommunicationError))
            return false;

        String customErrorText = this.getErrorText();

        // Two errors with equal non-null texts are equal, for example "Timeout" and "Timeout".
        if (customErrorText != null)
            return customErrorText.equals(((CommunicationError)o).getErrorText());

        return false;
    }

    @Override
    public int hashCode()
    {
        String customErrorText = this.getErrorText();

        return customErrorText != null ? customErrorText.hashCode() : 0;
    }

}
