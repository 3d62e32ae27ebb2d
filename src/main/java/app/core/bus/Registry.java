package app.core.bus;

/**
 * Holds the Tag type that marker implementations declare; it declares no members.
 */
public interface Registry {

    /**
     * Marker type with no members; implementations only declare that they carry the tag.
     */
    interface Tag {
    }
}
