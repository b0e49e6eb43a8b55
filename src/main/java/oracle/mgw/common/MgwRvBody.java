/*
 * Wraps an array of MgwRvBase elements as a message body. size sums each element's size and
 * returns 0 when the array is null; every array slot must hold an element, because size calls each
 * one.
 */
package oracle.mgw.common;

// Message body made of MgwRvBase elements
public class MgwRvBody implements MsgBody
{
    public MgwRvBase[]  baseElems;

    public MgwRvBase[] getBaseElems()
    {
        return baseElems;
    }

    public void setBaseElems(MgwRvBase[] elems)
    {
        baseElems = elems;
    }

    public int size()
    {
        int totalSize = 0;
        if (baseElems != null)
        {
            for (int i = 0; i < baseElems.length; i++)
            {
                totalSize += baseElems[i].size();
            }
            return totalSize;
        }
        else
            return totalSize;
    }
}
