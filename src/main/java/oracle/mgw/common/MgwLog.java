package oracle.mgw.common;

/**
 * Module for writing log messages.
 *
 *   Each log contains 4 defined levels
 *   0.) LOGGING_ONLY
 *   1.) TRACE_LITE
 *   2.) TRACE_HIGH
 *   3.) TRACE_DEBUG
 *   Levels can be set per component category.
 */

public class MgwLog extends Log
{
    private static MgwLog s_logger = null;
    private static final String PRODUCT_NAME = "MGW";
    /**
     * Names the bundle class by its fully qualified name, so a rename or move of MgwBundle must be
     * reflected here.
     */
    private static final String MGW_RESOURCE_BUNDLE = "oracle.mgw.common.MgwBundle";

    // MGW levels used to control message logging

    public static final int LOGGING_ONLY = 0;
    /**
     * Levels 0-3 fit in the low four bits that setLogCompLevels reads as the level.
     */
    public static final int TRACE_LITE   = 1;
    public static final int TRACE_HIGH   = 2;
    public static final int TRACE_DEBUG  = 3;

    // component masks
    public static final int ENGINE       = 1 << 4;
    /**
     * Component bits start at 1 << 4 (ENGINE) so they never overlap the level bits. A new
     * component takes the next free bit below bit 31, since setLogCompLevels masks with
     * 0x7ffffff0.
     */
    public static final int ADMIN_MGR    = 1 << 5;
    public static final int NOTIFIER     = 1 << 6;
    public static final int PNOTIFIER    = 1 << 7;
    public static final int AQDRIVER     = 1 << 8;
    public static final int MQDRIVER     = 1 << 9;

    /**
     * Creates the Log object for MGW, applying any per-component
     * log levels set through system properties.
     *
     * @param logFile log filename
     * @param logLevel default detail level
     */
     public MgwLog(String logFile, int logLevel) throws LogException
     {
         // The base log is built with the default level first; the per-component settings below
         // are applied only afterwards.
         super(PRODUCT_NAME, logFile, logLevel, MGW_RESOURCE_BUNDLE);

         // Finer-grained logging controls
         int engine_log_level = getIntProperty("oracle.mgw.log_level.engine");
         int admin_mgr_log_level = getIntProperty("oracle.mgw.log_level.admin_mgr");
         int notifier_log_level = getIntProperty("oracle.mgw.log_level.notifier");
         int pnotifier_log_level = getIntProperty("oracle.mgw.log_level.pnotifier");
         int aqdriver_log_level = getIntProperty("oracle.mgw.log_level.aq_driver");
         int mqdriver_log_level = getIntProperty("oracle.mgw.log_level.mq_driver");

         // Negative results (-1 unset, -2 unparsable) leave the component at the default level.
         // Any non-negative value, even one above TRACE_DEBUG, is passed on unchecked.
         if (engine_log_level >= 0)
             setLogLevel(engine_log_level, ENGINE);

         if (admin_mgr_log_level >= 0)
             setLogLevel(admin_mgr_log_level, ADMIN_MGR);

         if (notifier_log_level >= 0)
             setLogLevel(notifier_log_level, NOTIFIER);

         if (pnotifier_log_level >= 0)
             setLogLevel(pnotifier_log_level, PNOTIFIER);

         if (aqdriver_log_level >= 0)
             setLogLevel(aqdriver_log_level, AQDRIVER);

         if (mqdriver_log_level >= 0)
             setLogLevel(mqdriver_log_level, MQDRIVER);
     }

    /**
     * Factory method to create the Logger object for MGW.
     *
     * @param logFile log filename
     * @param logLevel default detail level
     */
    public static void createLogger(String logFile, int logLevel) throws LogException
    {
        // Only the first call installs a logger; later calls with another file or level are
        // ignored.
        if (null == Log.getLogger())
        {
             Log.setLogger(new MgwLog(logFile, logLevel));
        }
    }

    /**
     * Static method to retrieve MGW logger.
     */
    public static MgwLog getMgwLogger()
    {
        // Yields null if no logger has been installed, and throws ClassCastException if a
        // different Log subclass was installed.
        return (MgwLog) Log.getLogger();
    }

    // Allows component specific log levels to be set;
    // low 4 bits hold the level, the remaining bits the components
    public void setLogCompLevels(int logCompLevels)
    {

        // Example: 0x102 gives level 2 (TRACE_HIGH) and comps 0x100 (AQDRIVER).
        int level = logCompLevels & 0x0f;
        // The mask drops the sign bit and the level bits; with no component bits, the level
        // applies to all components.
        int comps = logCompLevels & 0x7ffffff0;

        if (comps == 0)
            setAllLogLevel(level);
        else
            setLogLevel(level, comps);

    }

    /**
     * Determines if the given component is at TRACE_DEBUG level
     *
     * @param comp -  component category
     * @return true if TRACE_DEBUG level is set
     */
    public boolean isTRACE_DEBUG(int comp)
    {
        return isLevel(TRACE_DEBUG,comp);
    }

    /**
     * Determines if the given component is at TRACE_HIGH level
     *
     * @param comp -  component category
     * @return true if TRACE_HIGH level is set
     */
    public boolean isTRACE_HIGH(int comp)
    {
        return isLevel(TRACE_HIGH,comp);
    }

    /**
     * Determines if the given component is at TRACE_LITE level
     *
     * @param comp -  component category
     * @return true if TRACE_LITE level is set
     */
    public boolean isTRACE_LITE(int comp)
    {
        return isLevel(TRACE_LITE,comp);
    }

    private int getIntProperty(String prop)
    {
         String strval = System.getProperty(prop);

         if (strval == null)
             return -1; // property not found
         else
         {
             try
             {
                 return Integer.parseInt(strval);
             }
             catch(NumberFormatException nfe)
             {
                 // Distinct from -1 so a malformed value can be told apart from a missing one;
                 // both are ignored by the caller.
                 return -2;
             }
         }
    }

}
