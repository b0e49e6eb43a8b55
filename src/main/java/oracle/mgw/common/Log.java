/*
 * Writes timestamped entries to a text file opened in append mode. Message text can be looked up
 * by numeric code in a resource bundle and filled in with MessageFormat. One process-wide instance
 * can be created, fetched, replaced or closed through the static methods, but instances can also
 * be built directly. Trace calls are filtered either by a global level or by per-component levels,
 * where each component is one bit of an int mask with 31 usable bits. log, logMsg, logMsgEx and
 * exception entries are written at any level. Every path ends in the synchronized writeToFile,
 * which drops entries once terminate has closed the writer.
 */
package oracle.mgw.common;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Log {


/**
 * Level 0 marks entries that are not traces. It is also the level reported for a component mask
 * that has no usable bit set.
 */
public static final int LOGGING_ONLY         = 0;
/**
 * All 31 low bits are set and the sign bit is clear, so this mask selects every slot of
 * m_componentLevels.
 */
public static final int ALL_COMPONENTS_MASK  = 0x7FFFFFFF;
public static final int MAX_COMPONENT_BITS   = 31;


/**
 * Only the first call builds a logger. Later calls are ignored, even with different arguments,
 * until destroyLogger clears the instance.
 */
public static void createLogger(String product,
                                String logFile,
                                int logLevel,
                                String bundleName) throws LogException
{
    if (null == s_logger)
        s_logger = new Log(product, logFile, logLevel, bundleName);
}


/**
 * Closes the file before dropping the reference, so a later createLogger opens a fresh writer.
 */
public static void destroyLogger()
{
    if (null != s_logger) {
        s_logger.terminate();
        s_logger = null;
    }
}


public static Log getLogger()
{
    return s_logger;
}


/**
 * Replaces the shared instance without terminating the previous one, so that instance's file stays
 * open until it is terminated or finalized.
 */
public static void setLogger(Log logger)
{
    s_logger = logger;
}


public Log(String product, String logFile, int logLevel, String bundleName)
    throws LogException
{
    // The field initializer has already allocated m_componentLevels, so this sets the global level
    // and all 31 component slots to logLevel.
    setAllLogLevel(logLevel);

    m_product = product;
    m_logFile = logFile;
    m_logWriter = null;
    m_bundle = null;

    FileOutputStream fos = null;
    try { 
        // true appends to an existing file instead of truncating it. The PrintWriter's autoflush
        // flushes each println.
        fos = new FileOutputStream(m_logFile, true);
        m_logWriter = new PrintWriter(fos, true);
    }
    catch (FileNotFoundException e) {
        String errm = "Unable to open log file: " + m_logFile;
        throw new LogException(0, errm, e);
    }

    // A null bundleName is allowed; getMsg then returns null for every code.
    if (null != bundleName) {
        try {
            m_bundle = ResourceBundle.getBundle(bundleName);
        }
        catch (MissingResourceException e) {
            // The writer opened above is closed before the throw, so a failed constructor leaves
            // no open file behind.
            m_logWriter.close();
            String errm = "Unable to find resource bundle: " + bundleName;
            throw new LogException(0, errm, e);
        }
    }

    // The formatter is used only inside the synchronized writeToFile, so this one instance is
    // never used by two threads at once.
    m_dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
}


public int getLogLevel()
{
    return m_logLevel;
}


public int getLogLevel(int component)
{
    // if multiple bits are set in component, the lowest bit set is used

    int idx = getLowestBitSet(component);
    // Example: component 0b1100 has bit 2 as its lowest set bit, so slot 2's level is returned.
    // Component 0, or only the sign bit, returns LOGGING_ONLY.
    return (-1 == idx) ? LOGGING_ONLY : m_componentLevels[idx];
}


public void setLogLevel(int logLevel)
{
    m_logLevel = logLevel;
}


public void setLogLevel(int logLevel, int component)
{
    // set the level for all components in 'components'
    for (int i = 0; i < MAX_COMPONENT_BITS; ++i) {
        // Bits at or above MAX_COMPONENT_BITS are ignored. For example, mask 0b101 updates slots 0
        // and 2 and leaves the other slots unchanged.
        if ((component & (1 << i)) != 0)
            m_componentLevels[i] = logLevel;
    }
}

public void setAllLogLevel(int logLevel)
{
    setLogLevel(logLevel);
    setLogLevel(logLevel, ALL_COMPONENTS_MASK);
}


public boolean isLevel(int logLevel)
{
    // A trace passes when its level is at or below the configured one, so raising the configured
    // level lets more traces through. At level 0, only level-0 traces pass.
    return logLevel <= m_logLevel;
}


public boolean isLevel(int logLevel, int component)
{
    return logLevel <= getLogLevel(component);
}


public void logMsg(String facility, int msgCode)
{
    // The code is written into the entry's code field. If the bundle lacks the code, the info is
    // null and StringBuffer writes the text "null".
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode));
}


public void logMsg(String facility, int msgCode, String arg0)
{
    writeToFile(facility, String.valueOf(msgCode), getMsg(msgCode, arg0));
}


public void logMsg(String facility, int msgCode, String arg0, String arg1)
{
    writeToFile
        (facility, String.valueOf(msgCode), getMsg(msgCode, arg0, arg1));
}


public void logMsg(String facility, int msgCode,
                   String arg0, String arg1, String arg2)
{
    writeToFile
        (facility, String.valueOf(msgCode), getMsg(msgCode, arg0, arg1, arg2));
}


public void logMsg(String facility, int msgCode,
                   String arg0, String arg1, String arg2, String arg3)
{
    writeToFile
        (facility, String.valueOf(msgCode),
         getMsg(msgCode, arg0, arg1, arg2, arg3));
}


public void logMsg(String facility, int msgCode,
                   String arg0, String arg1, String arg2, String arg3,
                   String arg4)
{
    writeToFile
        (facility, String.valueOf(msgCode),
         getMsg(msgCode, arg0, arg1, arg2, arg3, arg4));
}


public void logMsgEx(String facility, int msgCode, Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    // The message text and the throwable's stack trace are joined by a newline. A null throwable
    // is written as "null throwable".
    sb.append(getMsg(msgCode)).append("\n").append(exp2String(throwable));
    writeToFile(facility, String.valueOf(msgCode), sb.toString());
}


public void logMsgEx(String facility, int msgCode,
                     String arg0, Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    sb.append(getMsg(msgCode, arg0)).append("\n").append(exp2String(throwable));
    writeToFile(facility, String.valueOf(msgCode), sb.toString());
}


public void logMsgEx(String facility, int msgCode,
                     String arg0, String arg1, Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    sb.append(getMsg(msgCode, arg0, arg1))
      .append("\n").append(exp2String(throwable));
    writeToFile(facility, String.valueOf(msgCode), sb.toString());
}


public void logMsgEx(String facility, int msgCode,
                     String arg0, String arg1, String arg2,
                     Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    sb.append(getMsg(msgCode, arg0, arg1, arg2))
      .append("\n").append(exp2String(throwable));
    writeToFile(facility, String.valueOf(msgCode), sb.toString());
}


public void logMsgEx(String facility, int msgCode,
                     String arg0, String arg1, String arg2, String arg3,
                     Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    sb.append(getMsg(msgCode, arg0, arg1, arg2, arg3))
      .append("\n").append(exp2String(throwable));
    writeToFile(facility, String.valueOf(msgCode), sb.toString());
}


public void logMsgEx(String facility, int msgCode,
                     String arg0, String arg1, String arg2, String arg3,
		     String arg4, Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    sb.append(getMsg(msgCode, arg0, arg1, arg2, arg3, arg4))
      .append("\n").append(exp2String(throwable));
    writeToFile(facility, String.valueOf(msgCode), sb.toString());
}


public void log(String facility, String message)
{
    writeToFile(facility, "LOG", message);
}


public void log(String facility, String message, Throwable throwable)
{
    StringBuffer sb = new StringBuffer(500);
    sb.append(message).append("\n").append(exp2String(throwable));
    writeToFile(facility, "LOG", sb.toString());
}


public void exception(String facility, Throwable throwable)
{
    // Written at LOGGING_ONLY and tagged with the thread name; log and logMsg entries carry no
    // thread name.
    writeToFile(facility, "EXCEPTION", exp2String(throwable),
                LOGGING_ONLY, true);
}


public void trace(String facility, String message, int traceLevel)
{
    // Filters only on the global level; component levels play no part here.
    if (isLevel(traceLevel))
        doTrace(facility, message, null, traceLevel);
}


public void trace(String facility, String message,
                  Throwable throwable, int traceLevel)
{
    if (isLevel(traceLevel))
        doTrace(facility, message, throwable, traceLevel);
}


public void trace(String facility, String message,
                  int traceLevel, int component)
{
    // Filters on the component's level, but the entry records only traceLevel, not the component.
    if (isLevel(traceLevel, component))
        doTrace(facility, message, null, traceLevel);
}
                  

public void trace(String facility, String message,
                  Throwable throwable, int traceLevel, int component)
{
    if (isLevel(traceLevel, component))
        doTrace(facility, message, throwable, traceLevel);
}
                  

protected void doTrace(String facility, String message,
                       Throwable throwable, int traceLevel)
{
    // Every trace overload calls this only after its level check has passed. The entry is written
    // with the thread name.
    if (null != throwable) {
        StringBuffer sb = new StringBuffer(500);
        sb.append(message).append("\n").append(exp2String(throwable));
        message = sb.toString();
    }
    writeToFile(facility, "TRACE", message, traceLevel, true);
}


public String getMsg(int msgCode)
{
    String msg = null;
    if (null != m_bundle) {
        try {
            // Looks up the code as a decimal string key. Returns null, rather than throwing, when
            // there is no bundle or no such key.
            msg = m_bundle.getString(String.valueOf(msgCode));
        }
        catch (MissingResourceException e) {}
    }
    return msg;
}


public String getMsg(int msgCode, String arg0)
{
    String msg = getMsg(msgCode);
    // MessageFormat fills {0} with arg0. Single quotes in the template act as escapes, so a
    // literal apostrophe must be doubled. A missing template stays null and is not formatted.
    if (null != msg)
        msg = MessageFormat.format(msg, arg0);
    return msg;
}


public String getMsg(int msgCode, String arg0, String arg1)
{
    String msg = getMsg(msgCode);
    if (null != msg)
        msg = MessageFormat.format(msg, arg0, arg1);
    return msg;
}


public String getMsg(int msgCode, String arg0, String arg1, String arg2)
{
    String msg = getMsg(msgCode);
    if (null != msg)
        msg = MessageFormat.format(msg, arg0, arg1, arg2);
    return msg;
}


public String getMsg(int msgCode, String arg0, String arg1, String arg2,
                     String arg3)
{
    String msg = getMsg(msgCode);
    if (null != msg)
        msg = MessageFormat.format(msg, arg0, arg1, arg2, arg3);
    return msg;
}


public String getMsg(int msgCode, String arg0, String arg1, String arg2,
                     String arg3, String arg4)
{
    String msg = getMsg(msgCode);
    if (null != msg)
        msg = MessageFormat.format(msg, arg0, arg1, arg2, arg3, arg4);
    return msg;
}


public void terminate()
{
    if (null != m_logWriter) {
        m_logWriter.close();
        // The writer is nulled, so a repeated call does nothing and later writes are silently
        // dropped.
        m_logWriter = null;
    }
}


protected void writeToFile(String facility, String code, String info)
{
    writeToFile(facility, code, info, LOGGING_ONLY, false);
}

/**
 * Synchronized so that entries from different threads are written one whole println at a time.
 */
protected synchronized void writeToFile(String facility, String code, String info,
                           int traceLevel, boolean threadId)
{
    StringBuffer sb = new StringBuffer(500);

    if (null == m_logWriter)
        // OutputStream not opened
        return;

    // format:
    // >>2000-08-16 10:15:45  ProductName  facility  traceLevel  code threadId
    // info

    String s = m_dateFormatter.format(new Date(System.currentTimeMillis()));
    // Example: with product P, facility F, level 0 and code 1234, the header line is ">>", the
    // timestamp, then "  P  F  0  1234", optionally followed by the thread name. The info starts
    // on the next line.
    sb.append(">>").append(s).append("  ").append(m_product).append
       ("  ").append(facility).append("  ").append(traceLevel).append
       ("  ").append(code);
    if (threadId)
        sb.append("  ").append(Thread.currentThread().getName());
    sb.append("\n").append(info);
    m_logWriter.println(sb.toString());
}


protected String exp2String(Throwable throwable)
{
    String s = null;
    if (null == throwable) {
        s = "null throwable";
    }
    else if (throwable instanceof LinkedException) {
        // A LinkedException contributes its whole linked chain of traces. Any other throwable gets
        // its own printStackTrace output, which includes its cause chain.
        s = ((LinkedException) throwable).getAllStackTracesString();
    }
    else {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        s = sw.toString();
        pw.close();
    }
    return s;
}


// Return the bit-position of the lowest bit set; bit 0 is LSB
public static int getLowestBitSet(int value)
{
    // Example: 12 (binary 1100) returns 2. Integer.MIN_VALUE passes this check but has no set bit
    // below 31, so the loop falls through to -1.
    if (0 == value)
        return -1;  // no bit set

    for (int i = 0; i < MAX_COMPONENT_BITS; ++i)
        if ((value & (1 << i)) != 0)
            return i;

    // only the sign bit is set
    return -1;
}


protected void finalize()
{
    // Closes the file if the logger is collected without terminate having been called; the timing
    // of finalization is not guaranteed.
    terminate();
}


// m_product is used for each log entry
private String m_product;

// m_logFile (full path file-spec)
private String m_logFile;

// m_logWriter is null if logging is disabled
private PrintWriter m_logWriter;

// m_bundle is null if no message resource bundle was specified
private ResourceBundle m_bundle;

// m_dateFormatter formats the timestamp in log entries
private SimpleDateFormat m_dateFormatter;

// m_logLevel is the current logging level
private int m_logLevel;

// m_componentLevels[i] is the current logging level for the component
// at bit i
private int[] m_componentLevels = new int[MAX_COMPONENT_BITS];

// the log-singleton
private static Log s_logger = null;

} // public class Log
