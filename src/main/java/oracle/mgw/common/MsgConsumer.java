package oracle.mgw.common;

/**
 * Marker for a driver's MsgConsumer; callers cast it to the driver's own class.
 */
public interface MsgConsumer
{
}
