package interfaces.container;

/**
 * Parameter type of the dropped person-lock calls; it carries nothing.
 */
public class Person_Lock_Permission
{
}
