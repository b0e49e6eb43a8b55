/*
 * An exception that can carry one linked Throwable and render the whole chain as text.
 * getLinkedMessage and getLinkedStackTracesString recurse when the link is itself a
 * LinkedException, so a chain of them prints every level, each separated by the
 * "[Linked-exception]" marker. Any other throwable ends the chain with its own toString or stack
 * trace. The link can be replaced at any time through setLinkedException.
 */
package oracle.mgw.common;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class LinkedException extends Exception
{


public LinkedException()
{
}

public LinkedException(String reason)
{
  super(reason);
}

public LinkedException(String reason, Throwable linkedException)
{
  this(reason);

  m_linkedException = linkedException;
}


/**
 * If getLink is false or there is no link, this returns the same text as toString(). The linked
 * message already begins with a newline, so a blank line separates the two parts.
 */
public String toString(boolean getLink)
{
  String exceptionMsg = toString();

  if (getLink && m_linkedException != null)
    exceptionMsg = exceptionMsg + "\n" + getLinkedMessage();

  return exceptionMsg;
}

public String getLinkString()
{
  return "[Linked-exception]";
}

public String getLinkedMessage()
{
  String tempMsg;

  // Build the link-string
  tempMsg = "\n" + getLinkString();

  // Does this throwable have a linked exception

  if (m_linkedException == null)
  {
    // Returns null rather than an empty string; toString(boolean) checks the link before calling
    // here, so it never appends this null.
    return (null);
  }

  if (m_linkedException instanceof LinkedException)
  {
    // toString(true) pulls in every deeper link: A linked to B linked to C yields A's text, then a
    // marker and B's text, then a marker and C's text.
    tempMsg = tempMsg + "\n" + ((LinkedException) m_linkedException).toString(true);
  }
  else
  {
    tempMsg = tempMsg + "\n" + m_linkedException.toString();
  }

  return (tempMsg);
}

public void printAllStackTraces()
{
  System.err.print(getAllStackTracesString());
  System.err.flush();
}

public void printAllStackTraces(PrintStream ps)
{
  ps.print(getAllStackTracesString());
  ps.flush();
}

public void printAllStackTraces(PrintWriter pw)
{
  pw.print(getAllStackTracesString());
  pw.flush();
}

/**
 * The marker line is written only when a link exists, so an unlinked exception gives plain
 * printStackTrace output.
 */
public String getAllStackTracesString()
{
  StringWriter s = new StringWriter();
  PrintWriter pw = new PrintWriter(s);

  printStackTrace(pw);

  if (m_linkedException != null)
  {
    pw.println();
    pw.println(getLinkString());

    String linkStr = getLinkedStackTracesString();
    pw.print(linkStr);
  }

  return (s.toString());
}

public String getLinkedStackTracesString()
{
  StringWriter s = new StringWriter();

  if (m_linkedException == null)
  {
    // Returns null when nothing is linked; getAllStackTracesString only calls this after checking
    // the link.
    return (null);
  }

  PrintWriter pw = new PrintWriter(s);
  if (m_linkedException instanceof LinkedException)
  {
    ((LinkedException) m_linkedException).printAllStackTraces(pw);
  }
  else
  {
    m_linkedException.printStackTrace(pw);
  }

  return (s.toString());
}

public Throwable getLinkedException()
{
  return m_linkedException;
}

public void setLinkedException(Throwable e)
{
  m_linkedException = e;
}

  /*------------------------------------
   *
   *   Private attributes
   *
  ------------------------------------*/
  private Throwable m_linkedException;

}
