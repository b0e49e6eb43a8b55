package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;

import oracle.mgw.common.MsgLink;
import oracle.mgw.drivers.aq.AQLink;

/**
 * This class acts as the manager of all the active messaging <code>MsgLink</code>s.
 */

public class MsgLinkMgr
{
  public MsgLinkMgr()
  { 
    nameLinks = new Hashtable();
    guidNname = new Hashtable();
    aqLink = null;
  }

  /**
   * The admin AQ link is kept apart from nameLinks, so the name and guid lookups never return it.
   */
  public AQLink getAQLink()
  { return aqLink; }

  public void setAQLink(AQLink aql)
  { aqLink = aql; }

  // for local links, search by link name

  // for foreign links, search by name => for error msg, by guid => for messages

  public MsgLink getLinkByName(String name)
  { return (MsgLink)nameLinks.get(name); }

  /**
   * The lookup goes guid to name, then name to link. It returns null if either step finds nothing.
   */
  public MsgLink getLinkByGuid(String guid)
  { 
    String lname = (String)guidNname.get(guid);
    if (lname != null)
      return (MsgLink)nameLinks.get(lname); 

    return null;
  }

  /**
   * A second guid under an existing name replaces that name's link for both guids.
   */
  public void addLink(String name, String guid, MsgLink lk)
  { 
    guidNname.put(guid, name);
    nameLinks.put(name, lk);
  }

  public void delLinkByGuid(String guid)
  {
    String lname = (String)guidNname.remove(guid);
    if (lname != null)
      nameLinks.remove(lname);
  }

  /**
   * Every registered link is closed, then the admin link. The maps are left as they are.
   */
  public void shutdown()
  {
    // for foreign messaging links, DO NOT unscribe/unregister notifications
    // since we can not operate on foreign message queues!!!!!!

    // Close all message links

    Enumeration allLinks = nameLinks.elements();
    while (allLinks.hasMoreElements())
    {
      MsgLink l = (MsgLink)allLinks.nextElement();

      l.close();
    }

    // Close the admin link

    if (aqLink != null) aqLink.close();
  }

  private Hashtable nameLinks;   // (String, MsgLink)
  private Hashtable guidNname;   // (String, String)

  private AQLink    aqLink;
}
