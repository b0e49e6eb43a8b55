package oracle.mgw.engine;

import java.util.Hashtable;

import oracle.mgw.admin.MgwAdminException;
import oracle.mgw.common.DestData;
import oracle.mgw.common.DestParams;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.SubParams;
import oracle.mgw.common.MsgCodes;

public class JobData {
	protected String pid; // subscriber ID
	protected String guid; // GUID of the subscriber
	protected String srcName;
	protected String destName;
    protected String exName;
	
	// Src and target destinations
	protected DestData srcQ=null; // could be TOPIC or NORMAL
	protected DestData targetQ=null;
	protected DestData exQ=null;
	protected String selector=null;
	protected String tranFunc=null;
	protected boolean isInbound;
	private MsgLink srcLink=null;
	private MsgLink destLink=null;
	protected Agent agent;
	protected DestMgr destMgr;
	
	protected Object jobMutex; // mutex used to synchronize state changes
	protected int jobState; // indicate the global state for the job,
	                                // JOB_ACTIVATED, JOB_DEACTIVATED
	                                // JOB_DELETED
	protected int jobStatus;  // indicate the status for the job, for
	                                // example, whether the subscriber is
	                                // inactive or quiescent etc.
	protected long lastDeqTxSeqNo;
	protected long lastEnqTxSeqNo;
	protected long lastComTxSeqNo;
	/**
	 * Keyed by Long log sequence number. deactivate reads its size to decide when the job has
	 * drained.
	 */
	private Hashtable deqLogRecs=new Hashtable(); // store all log records
	protected EnqLogRec enqLogRec=null;
	protected int totalNumberMsgs;
	protected int totalNumberExMsgs;
	private long lastWriteTime;
	protected long lastRetryTime;
	protected int retryCount;
	protected long lastErrorTime;
	protected int lastErrorCode;
	private Object syncCount = new Object();
	private int msgCount = 0;
	private MgwLog logger;
	private boolean subCreated;  // the subscriber is created in Topic
	protected boolean cleaningAsked;
	private Object exmsgidSync;
	private MessageID exMsgid = null;
	
	private static final int STATISTIC_INTERVAL = 100;
	
	// Job state
	public final static int JOB_DEACTIVATED=0;
	public final static int JOB_ACTIVATED=1;
	public final static int JOB_DELETED=2;
	
	// Job status
	public final static int JOB_IDLE=0;
	/**
	 * Apart from JOB_IDLE (0), these are single bits OR'ed together in jobStatus. A test such as
	 * jobStatus==JOB_QUIESCENT holds only when no other bit is set, which means no dequeue,
	 * enqueue or commit activity bit remains.
	 */
	public final static int JOB_CLEANED=1;
	public final static int JOB_DEQUEUEING=2;
	public final static int JOB_ENQUEUEING=4;
	public final static int JOB_COMMITTING=8;
	public final static int JOB_RECOVERING=0x10;
	public final static int JOB_QUIESCENT=0x20;
	public final static int JOB_FAILED=0x40;
	public final static int JOB_PENDING=0x80;
	/**
	 * In milliseconds. It bounds both the drain wait in deactivate and the cleanup wait in close.
	 */
	private static final long MAX_DRAINING_TIME = 10000;
	
	private final static String FACILITY="Engine";
	/**
	 *  Constructor for jobs.
	 * @param subp  Parameters for this job.
	 * @param destManager  Destination Manager associated with the Agent Engine.
	 * @param agent  Agent Engine.
	 * @param isDel   Indicates whether this job has been marked for deletion.
	 * @throws FatalException
	 */
	public JobData(SubParams subp, DestMgr destManager, Agent agent, boolean isDel) throws FatalException {
		pid=subp.getSubscriberID();
		guid=subp.getGuid();
		srcName=subp.getSrcQueueName();
		destName=subp.getDestQueueName();
        exName = subp.getExQueueName();
		isInbound=subp.isInbound();
		selector=subp.getSelector();
		tranFunc=subp.getTransformation();
		destMgr=destManager;
        // Inbound jobs move messages from a foreign link to AQ, and outbound jobs the other way
        // round. This is why close releases only the AQ side through ungetAQDest.
        if(isInbound)  {
            srcLink = destMgr.getForeignDestLink(srcName);
            destLink = destMgr.getAqLink();
        } else {
            srcLink = destMgr.getAqLink();
            destLink = destMgr.getForeignDestLink(destName);
        }
		jobMutex = new Object();
		// A job created as deleted is never activatable, because activate throws 407;
		// JobMgr.cleanDeletedPendingSubs closes such jobs.
		jobState = (isDel)?JOB_DELETED:JOB_DEACTIVATED;
        cleaningAsked = false;
		logger=MgwLog.getMgwLogger();
		subCreated = false;
        retryCount=0;
		lastRetryTime=0;
		totalNumberMsgs=0;
		totalNumberExMsgs=0;
		lastWriteTime=System.currentTimeMillis();
		this.agent = agent;
        exmsgidSync = new Object();
        exMsgid = null;
		// Pushes zero counts for this guid at creation time, so monitoring sees the job
		// immediately.
		writeStatistics();
	}
	
	/**
	 * Initializes the job.
	 * This method creates the source and target DestData objects of this job.
	 * If the job is to dequeue from a topic, this method creates a Durable
	 * subscriber on that topic under the name of this job.
	 * @return  true if successful, false if failed.
	 * @throws FatalException
	 */
	public boolean init() throws FatalException {
		boolean ret=true;
		if (isInbound) {
			if (srcQ==null) {
				srcQ=destMgr.getForeignDest(srcName);
			}
			if (targetQ==null) {
				targetQ=destMgr.getAQDest(destName);
			}
            if(exName != null) {
                if (exQ==null) {
                    exQ=destMgr.getForeignDest(exName);
                }
                else {
                    // exQ != null
                    DestParams dp = exQ.getDestParams();
                    // A foreign exception destination is identified as "destID@linkName". It is
                    // looked up again only when that identity differs from exName.
                    String tempname = dp.getDestID() + "@" + dp.getLinkName();
                    if(!exName.equals(tempname)) {
                        exQ = destMgr.getForeignDest(exName);
                    }
                }
            } else {
                // exception queue name is not specified
                exQ = null;
            }
		}
		else {
			if (srcQ==null) {
				srcQ=destMgr.getAQDest(srcName);
			}
			if (targetQ==null) {
				targetQ = destMgr.getForeignDest(destName);
			}
            if(exName != null) {
                if (exQ!=null) {
                    // A changed AQ exception destination is released before the new one is taken,
                    // so the old reference is not kept. An unchanged one keeps its one reference.
                    if(!exName.equals(exQ.getDestID())) {
                        // exception dest has changed
                        destMgr.ungetAQDest(exQ.getDestID());
                        exQ = null;
                    }
                }
                if (exQ==null)
                    exQ = destMgr.getAQDest(exName);
            } else {
                // exception queue name is not specified
                if (exQ!=null) {
                    destMgr.ungetAQDest(exQ.getDestID());
                }
                exQ = null;
            }
		}
        // Only the first missing destination is logged, checked in the order source, target,
        // exception.
        String nullQName = null;
        if (srcQ == null) {
            nullQName = srcName;
        }
        else if (targetQ == null) {
            nullQName = destName;
        }
        else if ((exName != null) && exQ == null) {
            nullQName = exName;
        }
		if (nullQName != null) {
			logger.logMsg(FACILITY, MsgCodes.BAD_NATIVE_QUEUE, nullQName, pid);
			ret = false;
		}
		
		// retryCount is forced to 16 only when the source is missing or the subscribe fails. A
		// missing target or exception destination just returns false.
		if (srcQ == null) {
            retryCount = 16;
			ret = false;
		}
		else {
			// subCreated makes the durable subscribe happen once per job. update clears it when an
			// outbound selector changes, so the next init subscribes again.
			if ((srcQ.isTopic()) && !subCreated) {
				// create a durable subscriber on the source queue
				try {
					srcQ.getLink().subscribe(srcQ, pid, selector);
					subCreated = true;
				}
				catch (GatewayException ge) {
					// failed to create a durable subscriber on the source queue
                    retryCount = 16;
					ret = false;
					logger.logMsgEx(FACILITY, MsgCodes.SUBSCRIBING_ERR, pid, ge);
				}
			}
		}
		return ret;
	}

	/**
	 * This method changes the job state from JOB_DEACTIVATED to JOB_ACTIVATED.
	 * The job will then be eligible for dequeuing from the source destination, provided
	 * the source destination is accessible.
	 * This method also notifies the Scheduler that activity needs to be initiated for this
	 * Job.
	 * @throws GatewayException
	 * @throws FatalException
	 */
	public void activate() throws GatewayException, FatalException {
		synchronized(jobMutex) {
			if (jobState==JOB_DELETED){
				throw new GatewayException(MsgCodes.ACTIVATE_DELETED_SUB, logger.getMsg(MsgCodes.ACTIVATE_DELETED_SUB,pid),null);
			}
			else if (jobState==JOB_DEACTIVATED) {
				jobState = JOB_ACTIVATED;
                // A newly activated job starts with status JOB_FAILED, not JOB_IDLE. Activating a
                // job that is already active only logs and signals the scheduler again.
                jobStatus = JOB_FAILED;
				msgCount = 0;
			}
			else if (jobState != JOB_ACTIVATED) {
				throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR,
						logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, "unknown subscriber state "+jobState+" "+pid), null);
			}
			logger.logMsg(FACILITY, MsgCodes.SUB_ACTIVATED, pid);
		}
		agent.getScheduler().notifyDeqWaiting();
	}

	/**
	 * This method sets the state of the job to JOB_DELETED if that is requested
	 * by the passed in parameter, otherwise to JOB_DEACTIVATED.
	 * An active job is first quiesced: this method waits for the activities
	 * currently underway to complete, waiting at most MAX_DRAINING_TIME for
	 * the pending dequeue log records to drain.
	 * @param isDel  Indicates whether this job should be marked as JOB_DELETED or not.
	 * @throws FatalException
	 */
	public void deactivate(boolean isDel) throws FatalException  {
		synchronized(jobMutex) {
			long endTime = 0;
			long st = System.currentTimeMillis();
			while (jobState!=JOB_DELETED) {
				if (jobState == JOB_DEACTIVATED) {
					jobState = (isDel)?JOB_DELETED:JOB_DEACTIVATED;
					break;
				} else if (jobState==JOB_ACTIVATED) {
					// A job whose status is exactly JOB_FAILED is already out of processing, so it
					// is deactivated without quiescing.
					if (jobStatus==JOB_FAILED){
						break;
					}
					jobStatus |= JOB_QUIESCENT;
					long waitTime=0;
					// Only the quiescent bit is left, so activity has stopped; what remains is to
					// let the dequeue log records drain. If activity bits are still set, waitTime
					// stays 0 and the wait below blocks until some thread calls notifyAll.
					if (jobStatus==JOB_QUIESCENT){
                        if(deqLogRecs.isEmpty()) {
                                   break;
                        } else {
                                endTime = System.currentTimeMillis();
                                // The drain is bounded by MAX_DRAINING_TIME from entry. For
                                // example, 4000 ms already spent gives a 6000 ms wait. Past the
                                // limit, the number of records still pending is logged and
                                // deactivation goes ahead anyway.
                                if(endTime - st < MAX_DRAINING_TIME) {
                                    waitTime = MAX_DRAINING_TIME - (endTime - st);
                                } else {
                                    waitTime = 0;
                                    logger.logMsg(FACILITY,MsgCodes.PENDING_MESSAGES, String.valueOf(deqLogRecs.size()), pid);
                                    break;
                                }
                        }
                    }
                    try {
						jobMutex.wait(waitTime);
					}
					catch(InterruptedException ie) {
						// ignore
					}
				} else {
					throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR,
							logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, "unknown subscriber state "+jobState+" "+pid), null);
				}
			}
			// A delete request always ends in JOB_DELETED, even if the loop broke out early.
			// jobStatus is left as it was here.
			if (isDel) {
				jobState=JOB_DELETED;
                cleaningAsked = true;
			} else if (jobState == JOB_ACTIVATED) {
				jobState = JOB_DEACTIVATED;
			}
			logger.logMsg(FACILITY, MsgCodes.SUB_DEACTIVATED, pid);
			jobMutex.notifyAll();
		}
		// The scheduler is signalled only after jobMutex is released, so its waiting threads do
		// not run into this lock.
		agent.getScheduler().notifyDeqWaiting();
		agent.getScheduler().notifyEnqWaiting();
		agent.getScheduler().notifyComWaiting();
	}
	
	/**
	 * This method temporarily removes a job from the list of jobs being processed
	 * by the Agent engine by setting the status of the job to JOB_FAILED.
	 * It first requests JOB_QUIESCENT and waits for the activities currently
	 * underway for this job to complete, then records the error code and time.
	 * @param errCode  Error Code encountered for this job.
	 * @param info     Error information (not used).
	 */
	public void setFailed(int errCode, String info) {
		// Note: the job cannot change state to JOB_FAILED until it finishes the activities
		// currently underway. It has to wait.
		synchronized(jobMutex) {
			while (jobState!=JOB_DELETED) {
				if ((jobState==JOB_DEACTIVATED)||(jobStatus==JOB_FAILED))
				{
				   break;
				}
				jobStatus |= JOB_QUIESCENT;
				// The job stops waiting as soon as no activity bit is set. The second form covers
				// a job whose failed batch left JOB_PENDING set.
				if ((jobStatus==JOB_QUIESCENT)||(jobStatus==(JOB_QUIESCENT | JOB_PENDING))) {
				   break;
				}
				try {
					// A wait of 0 has no timeout, so this relies on the activity code calling
					// notifyAll on jobMutex when it clears its bit.
					jobMutex.wait(0);
				}
				catch(InterruptedException ie) {
					// ignore
				}
			}
			// A JOB_DELETED job skips the wait entirely but still gets the failed status and the
			// error details.
			jobStatus=JOB_FAILED;
			lastErrorTime= System.currentTimeMillis();
			lastErrorCode=errCode;
			jobMutex.notifyAll();
		}
		agent.getScheduler().notifyDeqWaiting();
		agent.getScheduler().notifyEnqWaiting();
		agent.getScheduler().notifyComWaiting();
	}

	/**
	 * This method closes all resources associated with this job, that is,
	 * the MsgLink objects of the source and target destinations of this job.
	 * @param forced   Indicates whether the close operation should proceed 
	 *                 even if a problem is encountered.
	 * @return true if close was successful, false if not.
	 * @throws FatalException
	 */
	public boolean close(boolean forced) throws FatalException {
        boolean succeed = true; // indicate if it is completely closed
		try {
			// change state to JOB_DELETED
			deactivate(true);
			
			// close all consumers and producers
			try {
				// Consumers and producers are looked up by guid. A failure here is logged, but it
				// does not count against the result.
				srcLink.closeAllConsumers(guid);
				destLink.closeAllProducers(guid);
			} catch (GatewayException ge1) {
				logger.logMsgEx(FACILITY, MsgCodes.SUB_CLOSING_ERR, pid, ge1);
			}
			
			// wake up dequeue waiting
			agent.getScheduler().notifyDeqWaiting();

			// remove source Topic member
			if (srcQ==null) {
				// srcQ is still null if init never succeeded. It is fetched here only so that a
				// topic subscription can be removed.
				if (isInbound) {
					srcQ=destMgr.getForeignDest(srcName);
				}
				else {
					srcQ=destMgr.getAQDest(srcName);
				}
				if (srcQ == null) {
					// failed to get source destination
					logger.logMsg(FACILITY, MsgCodes.SUB_CLOSING_ERR, pid);
					succeed = false;
				}
			}
			
			if ((srcQ != null) && srcQ.isTopic()) {
				try {
					// remove this job as a durable subscriber in the source destination
					srcQ.getLink().unsubscribe(srcQ, pid);
				} catch (GatewayException ne) {
					logger.logMsgEx(FACILITY, MsgCodes.UNSUBSCRIBING_ERR, pid, ne);
					succeed = false;
				}
			}

			// make sure this job is out of the activities
			synchronized(jobMutex){
				long startTime = System.currentTimeMillis();
				// The wait polls every 1000 ms for up to MAX_DRAINING_TIME. If the status never
				// reaches JOB_CLEANED, the close counts as failed.
				while(jobStatus != JOB_CLEANED){
					long curTime = System.currentTimeMillis();
					if (curTime-startTime < MAX_DRAINING_TIME){
						try{jobMutex.wait(1000);}catch(InterruptedException e){}
					}
					else {
						succeed = false;
						break;
					}
				}
			}
            // The admin subscriber entry is removed only when every earlier step succeeded.
            if(succeed) {
                // Remove this subscriber from the subscriber table
                try {
                    agent.getAdminMgr().removeSubscriber(guid);
                } catch (MgwAdminException ge) {
                    logger.logMsgEx(FACILITY, MsgCodes.SUB_CLOSING_ERR, pid, ge);
                    succeed = false;
                }
            }
		}
		finally {
            // Destinations are released only on success or when forced. Otherwise the references
            // stay held, so a later close can retry.
            if(succeed || forced) {
    			if (isInbound) {
                    if(targetQ != null) {
    	                // release the AQ destination referenced by targetQ
    			    	destMgr.ungetAQDest(targetQ.getDestID());
                    }
	    		} else {
                    if(srcQ != null) {
    	                // release the AQ destination referenced by srcQ
    		    		destMgr.ungetAQDest(srcQ.getDestID());
                    }
                    if (exQ != null) {
                        // release the AQ destination referenced by exQ
                        destMgr.ungetAQDest(exQ.getDestID());
                    }
	    		}
            }
		}
		return succeed;
	}

	/**
	 * This method updates a job.
	 * The update operation may involve altering the properties of the job, such as
	 * the job Transformation or the job Selector Criteria,
	 * or, if no parameters are passed, resetting the retry count and failure
	 * information of the job.
	 * Before modifying the job, this method waits for the job's activities
	 * currently underway to complete; afterwards it sets the status to JOB_FAILED.
	 * This method also notifies the Scheduler that it can begin activity.
	 * @param subp  Parameters for the job.
	 * @throws FatalException
	 */
	public void update(SubParams subp) throws FatalException {
		synchronized(jobMutex) {
			for (;;) {
				if (jobState==JOB_DELETED) {
					break;
				}
				else if ((jobState==JOB_DEACTIVATED)||(jobStatus==JOB_FAILED)) {
					break;
				}
				jobStatus |= JOB_QUIESCENT;
				// Unlike setFailed, this breaks only when the quiescent bit is the sole one set.
				if (jobStatus==JOB_QUIESCENT) {
					break;
				}
				try {
					jobMutex.wait(0);
				}
				catch(InterruptedException ie) {
					// ignore
				}
			}
			// With no parameters this is a reset: the retry count returns to 0 and the stored
			// failure information is cleared.
			if (subp==null) {
				retryCount=0;
                writeFailureInfo(null);
			}
			else {
				// source destination can NOT be changed
				// update all attribute for job
				if ((!isInbound)&&(
				        ((selector==null)^(subp.getSelector()==null)) ||
				        ((selector!=null)&&!selector.equals(subp.getSelector()))
				        )) {
                    // selector has changed, subscribe again at the next init
					subCreated=false;
				}
				// The test above triggers a resubscribe only for outbound jobs, and it treats a
				// null selector and a non-null one as different.
				selector=subp.getSelector();
				tranFunc=subp.getTransformation();
                // The new exception name takes effect when init resolves exQ again.
                exName = subp.getExQueueName();
            }
			// Ending in JOB_FAILED takes the job out of processing until it is picked up again
			// with the new settings.
			jobStatus=JOB_FAILED;
			jobMutex.notifyAll();
		}
		agent.getScheduler().notifyDeqWaiting();
		agent.getScheduler().notifyEnqWaiting();
		agent.getScheduler().notifyComWaiting();
	}

	/**
	 * @return The value of the MsgCount for this job.
	 */
	public int getMsgCount() {
		synchronized(syncCount) {
			return msgCount;
		}
	}
	
	/**
	 * This method sets the MsgCount for the job.
	 * If the MsgCount was zero, this method also notifies the Scheduler that
	 * dequeue activity may begin.
	 * @param count   Value to set the MsgCount to.
	 */
	public void setMsgCount(int count) {
		boolean sendNotif = false;
		synchronized(syncCount) {
			if (count<=0) {
				msgCount=0;
			}
			else if (msgCount!=0) {
				msgCount=count;
			}
			else {
				msgCount=count;
				sendNotif = true;
			}
		}
		// The scheduler is signalled only when the count goes from 0 to positive, and only after
		// syncCount is released.
		if (sendNotif) {
			agent.getScheduler().notifyDeqWaiting();
		}
	}
	
	/**
	 * This method sets the MsgCount to the value it is passed, or to zero
	 * if that value is not positive.
	 * This method does not initiate the Scheduler.
	 * @param count  Value to set the MsgCount to.
	 */
	public void adjustMsgCount(int count) {
		synchronized(syncCount) {
			if (count<=0) {
				msgCount=0;
			}
			else {
				msgCount=count;
			}
		}
	}

	/**
	 * @return  The source destination MsgLink of this job.
	 */
	protected MsgLink getSrcLink() {
		return srcLink;
	}
	
	/**
	 * @return  The target destination MsgLink of this job.
	 */
	protected MsgLink getTargetLink() {
		return destLink;
	}
	
	/**
	 * This method sets the Enqueue log record for this job.
	 * @param log  The EnqLogRec to be set.
	 */
	protected void setEnqLogRec(EnqLogRec log) {
		enqLogRec=log;
	}
	
	/**
	 * This method retrieves the DeqLogRec from the record table
	 * for the specified sequence number.
	 * @param seqno  The transaction ID corresponding to the DeqLogRec to
	 * be retrieved.
	 * @return  The DeqLogRec corresponding to the passed in sequence number.
     * @throws FatalException 
	 */
	protected DeqLogRec getDeqLogRec(long seqno) throws FatalException {
		Long recid = new Long(seqno);
		DeqLogRec rec = (DeqLogRec)deqLogRecs.get(recid);
		// A record that is not in memory is treated as fatal, not as an empty result.
		if (rec==null) {
			throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR,
					logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, "missing log record in memory"), null);
		}
		return rec;
	}
	
	/**
	 * This method adds a Dequeue log record for the job.
	 * @param log  The DeqLogRec to be added.
	 * @throws FatalException
	 */
	protected void addDeqLogRec(DeqLogRec log) throws FatalException {
		// check sequence

		if (log.logseqNo!=lastDeqTxSeqNo+1) {
			// Records must be added in dequeue order: with lastDeqTxSeqNo 41, only logseqNo 42 is
			// accepted. This method does not advance lastDeqTxSeqNo; setDeqSeqNo does.
			throw new FatalException(MsgCodes.UNEXPECTED_SEQNO, logger.getMsg(MsgCodes.UNEXPECTED_SEQNO), null);
		}
		Long recid = new Long(log.logseqNo);
		// A duplicate sequence number is fatal. By the time put returns, it has already replaced
		// the earlier record.
		if (deqLogRecs.put(recid,log)!=null) {
			throw new FatalException(MsgCodes.DUPLICATED_SEQNO,
					logger.getMsg(MsgCodes.DUPLICATED_SEQNO), null);
		}
	}
	
	/**
	 * This method removes a DeqLogRec corresponding to the supplied transaction
	 * sequence number from the record table.
	 * @param no  Sequence number of the record to be removed.
	 * @throws FatalException
	 */
	protected void delDeqLogRec(long no) throws FatalException {
		// Removal follows commit order: with lastComTxSeqNo 41, only record 42 can be removed.
		if (no!=lastComTxSeqNo+1) {
			throw new FatalException(MsgCodes.UNEXPECTED_SEQNO, logger.getMsg(MsgCodes.UNEXPECTED_SEQNO), null);	
		}

		Long recid = new Long(no);
		if (deqLogRecs.remove(recid)==null) {
			throw new FatalException(MsgCodes.NONEXISTING_SEQNO,
					logger.getMsg(MsgCodes.NONEXISTING_SEQNO), null);	
		}
	}
	
	/**
	 * This method clears the record table.
	 */
	public void cleanDeqLogRecs() {
		deqLogRecs.clear();
	}

	/**
	 * @return  The next sequence number to be used for a Dequeue operation.
	 */
	public long getNextDeqSeqNo() {
		return lastDeqTxSeqNo+1;
	}

	/**
	 * This method sets the last dequeue transaction sequence number.
	 * @param no  Last Dequeue transaction sequence number to assign.
	 */
	public void setDeqSeqNo(long no) {
		lastDeqTxSeqNo=no;
	}
	
	/**
	 * This method sets the last enqueue transaction sequence number.
	 * @param no  Last Enqueue transaction sequence number to assign.
	 */
	public void setEnqSeqNo(long no) {
		lastEnqTxSeqNo=no;
	}

	/**
	 * This method sets the last complete transaction sequence number.
	 * @param no  Last Complete transaction sequence number to assign.
	 */
	public void setComSeqNo(long no) {
		lastComTxSeqNo=no;
	}
	
	/**
	 * @return The last sequence number for a complete transaction.
	 */
	public long getComSeqNo() {
		return lastComTxSeqNo;
	}
	
	/**
	 * @return  The number of Dequeue log records in memory.
	 */
	public int getNumLogs() {
		return deqLogRecs.size();
	}

	/**
	 * This method writes the job statistics through the admin manager.
	 * This is used for job monitoring.
	 * The statistics include the total number of messages and the total
	 * number of exception messages.
	 */
	public void writeStatistics() {
		// write subscriber statistics
		try {
		    agent.getAdminMgr().setSubStatistic(guid, getTotalNumMsgs(), getTotalNumExMsgs());
		} catch (MgwAdminException ex) {
			// Admin errors are logged and not thrown, so the constructor and callers continue.
			logger.logMsgEx(FACILITY, ex.getCode(), pid, ex);
		}
	}
	
	/**
	 * This method records the retry count and error information
	 * for this subscriber job through the admin manager.
	 * @param errinfo  Error information.
	 */
	public void writeFailureInfo(String errinfo) {
		try {
			agent.getAdminMgr().setSubInfo(guid, retryCount, errinfo);
		} catch (MgwAdminException ex) {
			logger.logMsgEx(FACILITY, ex.getCode(), pid + "(" + guid + ")",ex);
		}
	}

	/**
	 * This method sets the total number of messages in the job.
	 * @param num   Number to which the message count should be set.
	 */
	protected void setTotalNumMsgs(int num) {
		totalNumberMsgs=num;
	}

	/**
	 * This method increments the total number of messages in the job by the specified value.
	 * @param inc   Value by which to increase the message count.
	 */
	protected void incTotalNumMsgs(int inc) {
		totalNumberMsgs+=inc;
	}
	
	/**
	* @return  The total number of messages in this job.
	*/
	protected int getTotalNumMsgs() {
		return totalNumberMsgs;
	}
	
	
	/**
	 * This method sets the number of exception messages in this job.
	 * @param num  Number to which the exception message count should be set.
	 */
	protected void setTotalNumExMsgs(int num) {
	    totalNumberExMsgs = num;
	}
	
	/**
	 * This method increments the number of exception messages in this job
	 * by  value passed in.
	 * @param inc  Value by which to increase the exception message count.
	 */
    protected void incTotalNumExMsgs(int inc) {
        totalNumberExMsgs+=inc;
    }
    
    /**
     * @return  The total number of exception messages in this job.
     */
    protected int getTotalNumExMsgs() {
        return totalNumberExMsgs;
    }

}
