package oracle.mgw.common;

/**
 * Marker for a driver's MsgProducer; callers cast it to the driver's own class.
 */
public interface MsgProducer
{
}
