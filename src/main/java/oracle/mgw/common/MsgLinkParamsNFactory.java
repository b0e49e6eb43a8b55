package oracle.mgw.common;

/**
 * <code>MsgLinkParamsNFactory</code> abstract class that defines general
 * parameters of link and implements the factory of MsgLink instances
 *
 */
public abstract class MsgLinkParamsNFactory
{
  /**
   * The fields are protected so that subclasses can read them when building a link in
   * createMsgLink. The constructor stores its arguments as given and checks none of them for null.
   */
  protected String link_guid;
  protected String link_name;
  protected String link_user;
  protected String link_passwd;
  /**
   * The connection count is stored unchecked, so zero or a negative value reaches getConns
   * unchanged.
   */
  protected int    link_nConns;

  /**
   * Constructor
   */
  public MsgLinkParamsNFactory(String guid, String name, String user, String passwd, int conns)
  {
    link_guid = guid;
    link_name = name;
    link_user = user;
    link_passwd = passwd;
    link_nConns = conns;
  }

  /** Returns the link GUID - the identifier that distinguishes each instance of link */
  public String getGuid() { return link_guid; }

  /** Returns the name of this link */
  public String getName() { return link_name; }

  /** Returns user name used for connection */
  public String getUser() { return link_user; }

  /** Returns password */
  public String getPassword() { return link_passwd; }

  /** Return number of connections that can be initiated */
  public int getConns() { return link_nConns; }

  /**
   * Returns an instance of MsgLink for the parameters stored in this
   * MsgLinkParamsNFactory object
   *
   * @return an instance of MsgLink class
   */
  public abstract MsgLink createMsgLink();
}
