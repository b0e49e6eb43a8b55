package oracle.mgw.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;

/**
 * The class <I>Job Mgr</I> provides methods for maintenance of <I>Jobs</I>.
 * Maintenance involves actions such as creating Jobs, activating and deactivating
 * Jobs, and deleting Jobs.
 * 
 */
public class JobMgr
{
	protected Agent agent;
	/**
	 * Keyed by subscriber ID. nameNguid maps each guid to that same ID, and both must be updated
	 * together.
	 */
	protected Hashtable jobtab;  // job table
	protected int scanCount;
	protected int updateIntentCount;
	protected boolean updating;
	protected Object jobtabSync;
	protected Enumeration schdJobList; // list of possible jobs in available state
	protected Enumeration pollJobList; // used for polling
	private Enumeration startJobList; // used for start agent
	private DestMgr destMgr;
	private Hashtable nameNguid;
	private MgwLog logger;
	
	private final static String FACILITY = "Engine";
	
    public JobMgr(Agent agent) {
		this.agent = agent;
    	jobtab=new Hashtable();
    	schdJobList=jobtab.elements();
    	pollJobList=jobtab.elements();
    	startJobList=jobtab.elements();
    	jobtabSync = new Object();
    	scanCount=0;
    	updateIntentCount=0;
    	updating=false;
    	destMgr = agent.getDestMgr();
    	nameNguid = new Hashtable();
		logger = MgwLog.getMgwLogger();
    }
    
    /**
     * @return  An Enumeration of possible jobs in activatable state to schedule.
     */
    public Enumeration getSchdJobList() {
    	// every time this method is called someone is scanning
		if (!schdJobList.hasMoreElements()){
			// The shared cursor starts over once exhausted, so successive callers walk through the
			// jobs in turn, not always from the first one.
			schdJobList=jobtab.elements(); // recycle
		}
    	return schdJobList;
    }
    
    /**
     * @return  An Enumeration of possible jobs in active state to poll.
     */
    public Enumeration getPollJobList() {
    	// every time this method is called someone is scanning
		if (!pollJobList.hasMoreElements()){
			pollJobList=jobtab.elements(); // recycle
		}
    	return pollJobList;
    }
    
    
    /**
     * This method creates a new subscriber job.
     * 
     * This method does the following:
     * <ol>
     * <li> Creates a subscriber job and adds it to the Job Table.
     * <li>If the job is to be set active, this method also notifies
     * the scheduler about the possibility of a new job.
     * </ol>
     * 
     * @param subp  The subscriber params for the job.
     * @param state    The initial state of the job to be created.
     */
    // the agent goes temporarily quiet whenever jobs are being
    // added or removed
    public void createJob(SubParams subp, int state) throws FatalException {
    	JobData job = null;
    	try {
	    	// The update lock is released in finally, so a duplicate subscriber ID (406) does not
	    	// leave the table locked.
	    	lockJobsForUpdate();
        	job = (JobData)jobtab.get(subp.getSubscriberID());
	    	if (job!=null) {
	    		throw new FatalException(MsgCodes.DUP_SUBSCRIBER_NAME, logger.getMsg(MsgCodes.DUP_SUBSCRIBER_NAME,subp.getSubscriberID()),null);
	    	}
	    	// create an agent subscriber job
	    	boolean isDel = (state==JobData.JOB_DELETED);
	    	job = new JobData(subp, destMgr, agent, isDel); 
	    	jobtab.put(subp.getSubscriberID(),job);
	    	nameNguid.put(subp.getGuid(), subp.getSubscriberID());
	    	// need to refresh the enumerations, since one already cycled
    		schdJobList=jobtab.elements();
    		pollJobList=jobtab.elements();
    		startJobList=jobtab.elements();
	    	logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_ADDED, subp.getSubscriberID(),subp.getSrcQueueName());
    	}
    	finally {
        	unlockJobsForUpdate();
    	}
    	// Activation happens after the table lock is released. A failure, such as a job created as
    	// deleted, is only logged.
    	if (state == JobData.JOB_ACTIVATED) {
    		try {
				job.activate();
			} catch (GatewayException ge) {
				logger.logMsgEx(FACILITY, MsgCodes.SUB_ACTIVATING_ERR, job.pid,ge);
			}
    	}
    }
    
    /**
     * This method removes a subscriber job completely.
     * 
     * This method does the following:
     * <ol>
     * <li>Deactivates the job by setting a state of <I>JOB_DELETED</I>.
     * <li>Unsubscribes the job, if it is a subscriber on a topic.
     * <li>Ungets the Src and Target DestData objects of the job.
     * <li>Removes this job from the JobTable.
     * </ol>
     * @param guid   GUID of the job to remove.
     * @param forced   Indicates whether to continue removing job even if
     *  we encounter errors.
     */
    public void removeJob(String guid, boolean forced) throws FatalException {
       // An unknown guid is only logged here, whereas resetJob throws 425 for the same case.
       String subID = (String)nameNguid.get(guid);
       if (subID == null) {
           logger.logMsg(FACILITY, MsgCodes.NONEXISTING_SUB, "(" + guid + ")");
           return;
       }
       JobData job = (JobData)jobtab.get(subID);
       if (job == null) {
           logger.logMsg(FACILITY, MsgCodes.NONEXISTING_SUB, subID+ "(" + guid + ")");
           return;
       }

       // close may wait up to twice MAX_DRAINING_TIME, so it runs before the update lock is taken
       // and scans are not blocked meanwhile.
       boolean ret = job.close(forced);
       // If close fails and removal is not forced, the job stays in the table in JOB_DELETED
       // state, where cleanDeletedPendingSubs can retry it.
       if(ret || forced) {
            lockJobsForUpdate();
            jobtab.remove(subID);
            nameNguid.remove(guid);
            // need to refresh the enumerations, since one already cycled
            schdJobList=jobtab.elements();
            pollJobList=jobtab.elements();
            startJobList=jobtab.elements();
            logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_DELETED, subID+ "(" + guid + ")");
            unlockJobsForUpdate();
       } else {
           logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_PENDING, subID+ " (" + guid + ") ");
       }
    }
    
    /**
     * This method resets a job.
     * The reset operation clears the retry count and failure information
     * of the job.
     * @param guid  GUID for the subscriber.
     * @throws FatalException
     */    
    public void resetJob(String guid) throws FatalException {
		// update may wait on the job's mutex while this scan lock is held, and any creation or
		// removal waits for that to finish.
		try {
			lockJobsForScan(); // maintain job's data structure
			String subID = (String)nameNguid.get(guid);
			if (subID == null) {
			  throw new FatalException(
			          MsgCodes.NONEXISTING_SUB,
			          logger.getMsg(MsgCodes.NONEXISTING_SUB, guid)
			          , null);
			}
			JobData job = (JobData)jobtab.get(subID);
	    	if (job==null) {
	    		throw new FatalException(
	    		        MsgCodes.NONEXISTING_SUB,
	    		        logger.getMsg(MsgCodes.NONEXISTING_SUB, subID)
	    		        , null);
	    	}
    		job.update(null); // reset
	    	logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_RESET, subID+ " (" + guid + ") ");
		}
		finally {
			unlockJobsForScan();
		}
    }
    
    /**
     * This method alters a subscriber job.
     * This operation normally involves changing properties of the job, such as
     * job Selector or job Transformation.
     * @param subp  Subscriber parameters.
     * @throws FatalException
     * @throws GatewayException
     */
    public void updateJob(SubParams subp)
    throws FatalException, GatewayException {
		try {
			lockJobsForScan(); // maintain job's data structure
			JobData job = (JobData)jobtab.get(subp.getSubscriberID());
	    	if (job==null) {
	    		throw new FatalException(
	    		        MsgCodes.NONEXISTING_SUB,
	    		        logger.getMsg(MsgCodes.NONEXISTING_SUB, subp.getSubscriberID())
	    		        , null);
	    	}
    		job.update(subp); // update the job
		}
		finally {
			unlockJobsForScan();
		}
    }
    
    /**
     * This method activates a subscriber job.
     * @param subID  Subscriber ID.
     * @throws FatalException
     * @throws GatewayException
     */
    public void activateJob(String subID) throws FatalException, GatewayException {
		try {
			lockJobsForScan(); // maintain job's data structure
			JobData job = (JobData)jobtab.get(subID);
	    	if (job==null) {
	    		throw new FatalException(
	    		        MsgCodes.NONEXISTING_SUB, 
	    		        logger.getMsg(MsgCodes.NONEXISTING_SUB, subID)
	    		        , null);
	    	}
    		job.activate();
		}
		finally {
			unlockJobsForScan();
		}
    }
    
    /**
     * This method deactivates a subscriber job.
     * @param subID  Subscriber ID for the job to be deactivated.
     * @throws FatalException
     */
    public void deactivateJob(String subID) throws FatalException {
		try {
			lockJobsForScan(); // maintain job's data structure
			JobData job = (JobData)jobtab.get(subID);
	    	if (job==null) {
	    		throw new FatalException(
	    		        MsgCodes.NONEXISTING_SUB, 
	    		        logger.getMsg(MsgCodes.NONEXISTING_SUB, subID)
	    		        , null);
	    	}
    		job.deactivate(false);
		}
		finally {
			unlockJobsForScan();
		}
    }
    
    /**
     * This method activates all jobs conforming to the source and target destinations
     * specified in the <I>SchData</I> object passed in.
     * @param sch   Scheduler parameters.
     * @throws FatalException
     * @throws GatewayException
     */
    public void activateJobs(SchData sch)
    throws FatalException, GatewayException {
		try {
			lockJobsForScan(); // maintain job's data structure
			// The matching jobs are copied out first, so activation runs over a fixed list. The
			// first exception stops the loop and leaves the remaining jobs unchanged.
			Object[] jobs = findMatchingJobs(sch);
			for(int i=0;i<jobs.length;i++){
				JobData job = (JobData)jobs[i];
				job.activate();
			}
		}
		finally {
			unlockJobsForScan();
		}
    }

    /**
     * This method deactivates all jobs conforming to the Src and Target
     * destinations in the <I>SchData</I> object passed in.
     * @param sch  Schedule Parameters
     * @throws FatalException
     */
    public void deactivateJobs(SchData sch)
    throws FatalException {
		try {
			lockJobsForScan(); // maintain job's data structure
			Object[] jobs = findMatchingJobs(sch);
			for(int i=0;i<jobs.length;i++){
				JobData job = (JobData)jobs[i];
				job.deactivate(false);
			}
		}
		finally {
			unlockJobsForScan();
		}
    }

    /**
     * This method closes any subscriber jobs which have been marked for deletion
     * (i.e. they are in the <I>JOB_DELETED</I> state).
     * @throws FatalException
     */
    void cleanDeletedPendingSubs() throws FatalException {
    	JobData job = null;
    	Enumeration allJobs = jobtab.elements();
		while(allJobs.hasMoreElements()){
			job = (JobData)allJobs.nextElement();
			if (job.jobState == JobData.JOB_DELETED){
			    // close(false) keeps the job and its destination references when closing fails, so
			    // a later pass can retry.
			    if (job.close(false)) {
					jobtab.remove(job.pid);
					nameNguid.remove(job.guid);
					logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_DELETED, job.pid+ "(" + job.guid + ")");
			    } else {
			        logger.logMsg(FACILITY, MsgCodes.SUBSCRIBER_PENDING, job.pid+ " (" + job.guid + ") ");

			    }
			} 
		}
    	// The cursors are rebuilt so that they reflect the removals made above.
    	schdJobList=jobtab.elements();
    	pollJobList=jobtab.elements();
    	startJobList=jobtab.elements();
    }
    
    private Object[] findMatchingJobs(SchData sch){
    	Vector matchedJobs = new Vector();
    	JobData job = null;
    	Enumeration allJobs = jobtab.elements();
		while(allJobs.hasMoreElements()){
			job = (JobData)allJobs.nextElement();
			// A job matches only when the source name, destination name and direction are all
			// equal.
			if ((sch.m_srcQName.equals(job.srcName)) &&
			    (sch.m_destQName.equals(job.destName)) &&
			    (sch.m_isInbound == job.isInbound)) { 
				matchedJobs.add(job);
			}
		}
		return matchedJobs.toArray();
    }
    
    // lock for job maintenance, to
    // prevent changes of agent data structure
	void lockJobsForScan() {
		synchronized(jobtabSync) {
			// This is a readers/writer lock. Scans share it, but a new scan waits while an update
			// is running or any updater is queued, so updaters are not starved.
			while (updating||(updateIntentCount!=0)) {
				try {
					jobtabSync.wait();
				}
				catch(InterruptedException ie) {
				}
			}
			scanCount++;
		}
	}
	
	void unlockJobsForScan() {
		synchronized(jobtabSync) {
			scanCount--;
			jobtabSync.notifyAll();
		}
	}
	// for job creation/deletion
	void lockJobsForUpdate() {
		boolean incr = false;
		synchronized(jobtabSync) {
			// Waits until no scan is running, so a thread that already holds the scan lock must
			// never call this, or it blocks forever.
			while (scanCount!=0||updating) {
				try {
					// register the update intent only once while waiting
					if (!incr) {
						updateIntentCount++;
						incr = true;
					}
					jobtabSync.wait();
				}
				catch(InterruptedException ie) {
					// On interrupt the intent is withdrawn, and it is registered again on the next
					// pass of the loop.
					updateIntentCount--;
					incr = false;
				}
			}
			// The intent is withdrawn once exclusive access is obtained, so waiting scanners only
			// hold off for updaters still queued.
			if (incr) {
				updateIntentCount--;
			}
			updating = true;
		}
	}
	
	void unlockJobsForUpdate() {
		synchronized(jobtabSync) {
			updating = false;
			jobtabSync.notifyAll();
		}
	}
}
