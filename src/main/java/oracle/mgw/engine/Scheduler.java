package oracle.mgw.engine;

import java.util.Enumeration;

import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgCodes;

public class Scheduler {

	private Agent agent;
	private JobMgr jobMgr;
	private Enumeration jobList;
	
	private Object deqWaiting = new Object();
	private Object enqWaiting = new Object();
	private Object comWaiting = new Object();
	
	private MgwLog logger;
	private Runtime rt;
	private long threshold_mem;	
	private volatile boolean done = false;
	private final static long MAX_WAIT_INTERVAL = 500/5;
	private final static String FACILITY = "Engine";
	private final static int COMPONENT = MgwLog.ENGINE;

	protected Scheduler(Agent a, int maxmem) {
		agent = a;
		jobMgr = agent.getJobMgr();
		logger = MgwLog.getMgwLogger();

		rt = Runtime.getRuntime();
		// The threshold is 20% of maxmem megabytes, in bytes. Casting to long before the shift
		// keeps a maxmem of 2048 or more from overflowing int. Example: maxmem 64 gives 13421772
		// bytes.
		threshold_mem = (long) (((long) maxmem<<20)*0.2);

	}

	//If there is any job to be scheduled, return SchRet object 
	protected SchRet findReadyJob() {
		JobData job;
		long timeForNextRetry, timeLeft, retryInterval;
		long currentTime;
		
		if (logger.isTRACE_HIGH(COMPONENT))
			logger.trace(FACILITY, "entering findReadyJob.", MgwLog.TRACE_HIGH, COMPONENT);
		
		while (! done){
			boolean scanLocked = false;
			try{
				jobMgr.lockJobsForScan();
				scanLocked = true;
				synchronized(deqWaiting) {
					
					// While memory stays low no job is handed out, and the check repeats about
					// once a second.
					if (isLowMemory()) {
						try {
							deqWaiting.wait(1000);
						} catch (InterruptedException ie){}
						continue;
					}
					
					// If no retry is pending this stays Long.MAX_VALUE, so the wait below lasts
					// until a notify. timeLeft is always positive when it is stored, so wait(0)
					// never occurs.
					timeForNextRetry = Long.MAX_VALUE;
					currentTime = System.currentTimeMillis();

					// scan the scheduled job list twice before waiting
					for (int i = 0; i < 2; i++) {
						jobList = jobMgr.getSchdJobList();

						while (jobList.hasMoreElements()){
							job = (JobData)jobList.nextElement();
							if (logger.isTRACE_HIGH(COMPONENT))
								logger.trace(FACILITY, 
										"Scheduler checking job " + job.pid + " state = "
										+ job.jobState + " status = " + job.jobStatus 
										+ " retryCount = " + job.retryCount, MgwLog.TRACE_HIGH, COMPONENT);
							synchronized(job.jobMutex) {
								if (job.jobState == JobData.JOB_DELETED
										&& job.jobStatus != JobData.JOB_CLEANED
											&& job.cleaningAsked) {
									//Clean up the job
									job.cleaningAsked = false;
									return new SchRet(job, SchRet.SCH_CLEANING);//exit findReadyJob()
								}
								else if (job.jobState == JobData.JOB_ACTIVATED) {
									if (job.jobStatus == JobData.JOB_FAILED) {
										// stop retrying if retries maxed out
										if (job.retryCount >= 16) {
											continue;
										}
										/*
										 * retry job only after the retry-interval has passed;
										 * the interval is 2^(retryCount+1)*1024 ms,
										 * limited to 30 minutes
										 */
										
										retryInterval = 2 << job.retryCount << 10;
										// The cap applies from retryCount 10 on: 2<<10<<10 is
										// 2097152 ms, while retryCount 9 gives 1048576 ms. The
										// shift is int arithmetic but stays in range, because
										// retryCount is below 16 here.
										if (retryInterval > 1800000L) {
											retryInterval = 1800000L;
										}
										timeLeft = job.lastRetryTime+retryInterval-currentTime;
										
										if (timeLeft <= 0) {
											//retry time already passed
											job.jobStatus |= JobData.JOB_RECOVERING;
											job.lastRetryTime = currentTime;
											job.retryCount++;
											
											return new SchRet(job, SchRet.SCH_RECOVERING);
										}
										else {
											// retry time not yet reached, try later
											if (timeLeft < timeForNextRetry) {
												timeForNextRetry = timeLeft;
											}
											if (logger.isTRACE_HIGH(COMPONENT))
												logger.trace(FACILITY, job.pid + " to be scheduled to recover later.", MgwLog.TRACE_HIGH, COMPONENT);
										}
										
										
									}
									else if ((job.jobStatus & 0xb2) != 0) {
										//If any of these flags is set, the job is busy with something else
										if (logger.isTRACE_LITE(COMPONENT))
											logger.trace(FACILITY, 
													"busy job " + job.pid + " " + job.jobStatus, MgwLog.TRACE_LITE, COMPONENT);
									}
									else {//else, we found a job to send incoming
										if (job.getMsgCount() != 0) {
											// Bit 2 is also in 0xb2, so the same job is not handed
											// out again while the flag stays set.
											job.jobStatus |= JobData.JOB_DEQUEUEING;
											return new SchRet(job, SchRet.SCH_DEQUEUEING);
										}
										else if (logger.isTRACE_LITE(COMPONENT))
											logger.trace(FACILITY, 
													"job " + job.pid + " has no message", MgwLog.TRACE_LITE, COMPONENT);
									}
								}
							}
						}
					}

					//We make it here only if there is no job to be scheduled
					try {
						// Release the scan lock while idle so other threads can change the job
						// list. It is taken again at the top of the next pass, not while deqWaiting
						// is held, so the lock order stays scan lock, then deqWaiting.
						jobMgr.unlockJobsForScan();
						scanLocked = false;
						if (logger.isTRACE_HIGH(COMPONENT))
							logger.trace(FACILITY, " wait for " + timeForNextRetry + "ms.", MgwLog.TRACE_HIGH, COMPONENT);
						deqWaiting.wait(timeForNextRetry);
					}catch(InterruptedException ie){
					}
				}
			}finally {
				// This runs on every exit, including the returns and the low-memory continue, and
				// pairs with the lock taken at the top of each pass, unless the idle wait released it.
				if (scanLocked)
					jobMgr.unlockJobsForScan();
			}
		}
		return null;
	}

	
	
	protected boolean waitForEnqueue(JobData job, long seqNo) {
		
		if (logger.isTRACE_LITE(COMPONENT))
			logger.trace(FACILITY, "checking " + job.pid + " for enq request " 
					+ seqNo, MgwLog.TRACE_LITE, COMPONENT);
		
		synchronized (enqWaiting) {
			while (! done) {
				boolean wait = false;
				synchronized(job.jobMutex){				
					if(job.jobState != JobData.JOB_ACTIVATED)
						return false;
					if ((job.jobStatus & JobData.JOB_FAILED) != 0)
						return false;
					if ((job.jobStatus & JobData.JOB_PENDING) != 0)
						return false;
					// Enqueues are granted strictly in sequence: seqNo must be one past
					// lastEnqTxSeqNo, and no other enqueue may hold bit 4.
					if ((job.jobStatus & JobData.JOB_ENQUEUEING) == 0 	
							&& seqNo == job.lastEnqTxSeqNo + 1) {
						job.jobStatus |= JobData.JOB_ENQUEUEING; 
						return true;
					}
					else {
						wait = true;
					}
				}
				
				if (wait) {
					if (logger.isTRACE_LITE(COMPONENT))
						logger.trace(FACILITY, job.pid + " is not ready for enq request " 
								+ seqNo, MgwLog.TRACE_LITE, COMPONENT);
					try {
						// There is no timeout, so a later notifyEnqWaiting or shutdown is needed
						// to re-check the job.
						enqWaiting.wait();
					}catch(InterruptedException ie){
						//do nothing 
					}
				}
			}
			return false;
		}
	}

	
	
	protected boolean waitForCommit(JobData job, long seqNo) {
		
		if (logger.isTRACE_LITE(COMPONENT))
			logger.trace(FACILITY, "checking " + job.pid + " for commit request " 
					+ seqNo, MgwLog.TRACE_LITE, COMPONENT);
		
		synchronized(comWaiting) {
			while (! done) {
				boolean wait = false;

				synchronized(job.jobMutex){
					if(job.jobState != JobData.JOB_ACTIVATED)
						return false;
					if ((job.jobStatus & JobData.JOB_FAILED) != 0)
						return false;
					if ((job.jobStatus & JobData.JOB_PENDING) != 0)
						return false;
					// Commits follow the same rule as enqueues, using bit 8 and lastComTxSeqNo.
					if ((job.jobStatus & JobData.JOB_COMMITTING) == 0
							&& seqNo == job.lastComTxSeqNo + 1) {
						job.jobStatus |= JobData.JOB_COMMITTING;
						return true;
					}
					else {
						wait = true;
					}
				}
						
				if (wait) {
					if (logger.isTRACE_LITE(COMPONENT))
						logger.trace(FACILITY, job.pid + " is not ready for commit request " 
								+ seqNo, MgwLog.TRACE_LITE, COMPONENT);
					//Somebody is committing messages for this job, wait.
					try {
						comWaiting.wait();
					}catch(InterruptedException ie){
						//do nothing 
					}
				}
			}
			return false;
		}
	}

	
	public void notifyDeqWaiting(){
		synchronized (deqWaiting) {
			deqWaiting.notifyAll(); //wake threads waiting in findReadyJob
		}
	}

	public void notifyEnqWaiting(){
		synchronized (enqWaiting) {
			enqWaiting.notifyAll(); //wake threads waiting in waitForEnqueue
		}
	}

	public void notifyComWaiting(){
		synchronized (comWaiting) {
			comWaiting.notifyAll(); //wake threads waiting in waitForCommit
		}
	}


	
	public void shutdown(){
		// Every waiter re-checks done after waking, so all three notifies are needed to release
		// blocked threads.
		done = true;
		notifyDeqWaiting();
		notifyEnqWaiting();
		notifyComWaiting();
	}
	private boolean isLowMemory(){
		if(rt.freeMemory() < threshold_mem){
			// Only memory that is still short after a collection counts as low and gets logged.
			System.gc();
			if(rt.freeMemory() < threshold_mem){
				logger.logMsg(FACILITY, MsgCodes.LOW_MEMORY, 
						"total= "+String.valueOf(rt.totalMemory()), 
						"free="+String.valueOf(rt.freeMemory()),
						"threshold="+String.valueOf(threshold_mem));
				return true;
			}
		}
		return false;
	}
	
}//end class
