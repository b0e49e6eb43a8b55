package oracle.mgw.common;

/**
 * Marker for a driver's OPHandle; callers cast it to the driver's own class.
 */
public interface OPHandle
{
}
