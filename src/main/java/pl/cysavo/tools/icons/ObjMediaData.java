package pl.cysavo.tools.icons;

/**
 * One media item for an object; Content holds the image as Base64.
 */
public class ObjMediaData {
    /**
     * Type stores getValue(). Existing numbers must stay assigned to the same constants, or stored
     * values change meaning.
     */
    public enum MediaTypes {
        Unknown(0),
        CoverPhoto(1),
        OtherPhoto(2),
        Icon(3),
        DirectionsPhoto(4),
        Infographic(5),
        EmptyIcon(6),
        FullIcon(7),
        MapIcon(8);

        private long value;

        MediaTypes(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    public long MediaId;

    public int ObjId;

    /**
     * Photo content in Base64 format
     */
    public String Content;

    /**
     * Photo content hash (for cache)
     */
    public String ContentHash;

    /**
     * Type of photo
     */
    public long Type;

    /**
     * Type of photo
     */
    public String ContentType;

    public int SequenceIndex; // index of image
}
