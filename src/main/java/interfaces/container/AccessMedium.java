package interfaces.container;

/**
 * The common type of keys and codes.
 */
public interface AccessMedium
{
}
