package source;

/**
 * Source of coffee data for CoffeeRepository (a built-in list is used; the source has no members).
 */
public interface CoffeeSource {
}
