package payload;

/**
 * A JSON string the server sends as is (ComboStartupParams.AdditionalData/ExtendedData), stored by
 * Room through Converter.
 */
public class AdditionalDataHolder {
    private final String data;

    public AdditionalDataHolder(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }

    /**
     * Room converter: the holder is stored as its string; null stays null.
     */
    public static class Converter {
        public String fromData(AdditionalDataHolder holder) {
            return holder != null ? holder.getData() : null;
        }

        public AdditionalDataHolder toData(String data) {
            return data != null ? new AdditionalDataHolder(data) : null;
        }
    }
}
