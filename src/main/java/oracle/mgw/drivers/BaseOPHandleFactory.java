/*
 * Creates fresh output handles whenever the handle pool needs to fill a slot.
 */
package oracle.mgw.drivers;

import oracle.mgw.common.GatewayException;

public interface BaseOPHandleFactory
{
  /**
   * The pool calls this for empty, bad or disconnected free slots, then marks the result in use.
   */
  public BaseOPHandle createOPHandle() throws GatewayException;

}
