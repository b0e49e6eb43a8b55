/*
 * Runs one agent worker thread that keeps asking the scheduler for a ready job and then cleans,
 * processes or recovers it. Processing moves one batch through three steps that share the instance
 * fields. deqMessages reads up to 30 messages or about 2 MiB from the source link and logs the
 * batch. enqMessages sends the batch to the target and replaces the job's record in the target log
 * queue. commitMessages removes the batch's source log record and commits the source. Each step
 * clears its own bit of job.jobStatus under job.jobMutex in a finally block and wakes scheduler
 * waiters, and handles are nulled after each commit so that returnHandle's rollback only undoes
 * uncommitted work.
 */
package oracle.mgw.engine;

import oracle.mgw.common.DestData;
import oracle.mgw.common.FatalException;
import oracle.mgw.common.GatewayException;
import oracle.mgw.common.MGWException;
import oracle.mgw.common.Message;
import oracle.mgw.common.MessageException;
import oracle.mgw.common.MessageID;
import oracle.mgw.common.MgwLog;
import oracle.mgw.common.MsgConsumer;
import oracle.mgw.common.MsgLink;
import oracle.mgw.common.MsgProducer;
import oracle.mgw.common.OPHandle;
import oracle.mgw.common.SkipJobException;
import oracle.mgw.common.MsgCodes;

/**
 * Holds the state of one batch at a time, and myRun resets it at the start of every loop pass. One
 * instance therefore handles a single job per pass and cannot be shared between threads.
 */
public class Worker extends ManagedThr 
{
  private Agent         agent;
  /**
   * Supplies ready jobs and the waits and notifications that order the dequeue, enqueue and commit
   * steps of different batches of the same job.
   */
  private Scheduler     scheduler;
  /* arrays of msgs, msgids, etc., indexed by local message counters */
  private Message[]     msgs       = new Message[Worker.MAX_MSGS];
  /**
   * Message IDs of the current batch, at the same index as msgs. deqMessages fills them, the
   * DeqLogRec is built from them, and recovery uses them to receive messages by ID.
   */
  private MessageID[]   msgids     = new MessageID[Worker.MAX_MSGS];
  /**
   * A slot is true only when the header is persistent and its expiration is -1. On recovery a
   * message that cannot be found is an error only for such slots.
   */
  private boolean[]     isPers     = new boolean[Worker.MAX_MSGS];
  /**
   * ID of the message whose receive raised MessageException while the job has an exception queue.
   * A non-null value ends the dequeue loop, and enqMessages appends the ID to msgExids.
   */
  private MessageID     msgExDeqMsgid;
  /**
   * Number of filled msgExids entries. Each entry stands for one batch slot, so the count cannot
   * exceed msgCount, which is at most 30.
   */
  private int           msgExCount;
  /**
   * IDs of messages that failed at send, followed by the one that failed at receive. enqMessages
   * stores them in the EnqLogRec, which recovery later matches against the deq log.
   */
  private MessageID[]   msgExids   = new MessageID[Worker.MAX_MSGS];
  /**
   * First MessageException of the batch. enqMessages rethrows it as a GatewayException after the
   * target commit.
   */
  private MGWException  msgExEx;
  /**
   * Number of used slots, including a slot whose receive failed.
   */
  private int           msgCount;
  /**
   * Sum of message.size() over the received messages. It is tested before each receive, so the
   * last message can carry the total past MAX_BYTES.
   */
  private int           byteCount;
  private MsgLink       srclink    = null;
  private MsgLink       targetlink = null;
  /**
   * Source and target operation handles of the current batch. setHandles sets them, and every
   * commit or rollback path sets them back to null so they are not reused.
   */
  private OPHandle      srchd      = null;
  private OPHandle      targethd   = null;
  /**
   * ID of this batch's record in the source log queue. writeLog sets it in normal processing and
   * recovery takes it from a deq log record; commitMessages dequeues by it.
   */
  private MessageID     deqLogid;
  /**
   * ID of the enq log record most recently sent to the target log queue.
   */
  private MessageID     enqLogid;
  private DeqLogRec     deqLogRec;
  private EnqLogRec     enqLogRec;
  private MgwLog        logger;
  
  /**
   * Sizes the per-batch arrays, so a batch never holds more than 30 slots.
   */
  private static final int MAX_MSGS   = 30;
  /**
   * 2,097,152 bytes is 2 × 1024 × 1024, the byte level at which the dequeue loop stops taking more
   * messages.
   */
  private static final int MAX_BYTES  = 2097152;
  private static final String FACILITY = "Engine";
  private static final int COMPONENT  = MgwLog.ENGINE;
  
  protected Worker(int workerID, Agent agent)
  {
    // Names the thread "worker" followed by the ID, so worker 3 becomes "worker3". The scheduler
    // and logger are cached once for the thread's life.
    super("worker" + workerID);
    this.agent = agent;
    this.scheduler = agent.getScheduler();    
    this.logger    = MgwLog.getMgwLogger();
  }

  protected void myRun()
  { 
    try {
      while (!this.getStop()) {
        
        JobData job = null;
        // Resets the per-batch state so nothing from the previous job leaks into this one. msgids
        // and isPers are not cleared here, because deqMessages overwrites each slot as it fills
        // it.
        this.msgCount = 0;
        this.byteCount = 0;
        for (int i = 0; i < Worker.MAX_MSGS; i++)
          msgs[i] = null;
        // Clearing the handles means a later returnHandle cannot roll back a handle left over from
        // an earlier job.
        this.srchd = null;
        this.targethd = null;
        this.msgExDeqMsgid = null;
        this.msgExCount = 0;
        this.msgExEx = null;
        if (logger.isTRACE_LITE(Worker.COMPONENT))
          logger.trace(Worker.FACILITY, "looking for a job", MgwLog.TRACE_LITE, 
                       Worker.COMPONENT);
        
        // A null result means no job is ready; continue re-checks getStop and then asks again.
        SchRet jobFound = scheduler.findReadyJob();
        if (jobFound == null)
          continue;
        job = jobFound.schJob;
        // Set before dispatch because every step below reads the links from these fields rather
        // than from the job.
        this.srclink  = job.getSrcLink();
        this.targetlink = job.getTargetLink();
        /* action: 1 = clean, 3 = process, 2 = recover */
        if (jobFound.action == SchRet.SCH_CLEANING)
          cleanJob(job);
        else if (jobFound.action == SchRet.SCH_DEQUEUEING)
          processJob(job);
        else if (jobFound.action == SchRet.SCH_RECOVERING)
          recoverJob(job);
        else
          throw new FatalException(MsgCodes.INVALID_SCH_ACTION, 
                                   logger.getMsg(MsgCodes.INVALID_SCH_ACTION, 
                                         String.valueOf(jobFound.action)), 
                                   null);
      }
    } catch (FatalException fe) {
      // A FatalException, RuntimeException or Error from any job ends the loop and this thread,
      // and shuts down the whole agent with the cause. GatewayException never reaches here because
      // the job methods handle it themselves.
      agent.shutdown(this.logger.getMsg(MsgCodes.AGENT_SHUTDOWN), fe);
    } catch (RuntimeException rtEx) {
      agent.shutdown(this.logger.getMsg(MsgCodes.AGENT_SHUTDOWN), rtEx);
    } catch (Error er) {
      agent.shutdown(this.logger.getMsg(MsgCodes.AGENT_SHUTDOWN), er);
    }
  }
  
  /* deq messages from src by the msgids recorded in the deq log.
   * messages that are listed in the enq log are moved to the exQ.
   */
  private void deqMsgsByMsgids(JobData job, DeqLogRec deRec, EnqLogRec enRec) 
    throws GatewayException, FatalException {
    // Replays a logged batch against the source on this.srchd without committing; the caller's
    // commitMessages does that. A logged ID that also appears in enRec's msgids is moved to the
    // exception queue, and any other ID is received so that it leaves the source on commit.
    // Example: the deq record lists A, B and C and enRec lists B, so A and C are received and B is
    // moved to exQ.
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(Worker.FACILITY, 
                   "entering deqMsgsByMsgids for job " + job.pid, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
    
    MsgConsumer cons = srclink.getConsumer(job.guid, srchd, 
                                           job.srcQ, job.pid, job.tranFunc, 
                                           false);
    this.msgCount = 0;
    
    // The value -1 makes the inner search run zero times when there is no enq record, so every
    // logged message is simply received.
    int enqMsgidCount = -1;
    if (enRec != null)
      enqMsgidCount = enRec.msgidCount;
    for (int i = 0; i < deRec.msgCount; i++) {
      
      /* see if msgid matches a msgid in the enq log.
       * if so, move the message to exQ (error if there is no exQ),
       * else dequeue the message by msgid.
       */
      boolean foundMatchMsgId = false;
      for (int j = 0; j < enqMsgidCount && !foundMatchMsgId; j++) {
        // Linear search over enRec.msgids, comparing MessageIDs with equals.
        if (deRec.msgids[i].equals(enRec.msgids[j]))
          foundMatchMsgId = true;
      }
      if (foundMatchMsgId) {
        // A match needs an exception queue; without one, recovery of this job fails with
        // NO_EXCEPTION_QUEUE.
        if (job.exQ == null)
          throw new GatewayException(
                           MsgCodes.NO_EXCEPTION_QUEUE, 
                           logger.getMsg(MsgCodes.NO_EXCEPTION_QUEUE, 
                                         job.pid), 
                           null);
        srclink.moveMsg(cons, job.exQ, deRec.msgids[i]);
        job.incTotalNumExMsgs(1);
        if (logger.isTRACE_LITE(Worker.COMPONENT))
          logger.trace(Worker.FACILITY, 
                       "moved a message to exQ for " + job.pid, MgwLog.TRACE_LITE, 
                       Worker.COMPONENT);
      }
      else {
        try {
          // A null result is tolerated for slots with isPers false, since those messages were not
          // both persistent and non-expiring.
          Message message = srclink.receive(cons, deRec.msgids[i]);
          if ((message == null) && deRec.isPers[i])
            throw new GatewayException(MsgCodes.MISSING_MESSAGES, 
                                       logger.getMsg(MsgCodes.MISSING_MESSAGES, 
                                                     job.pid), 
                                       null);
        } catch (MessageException me) {
          // A MessageException here becomes a FatalException, which myRun turns into an agent
          // shutdown.
          throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                                   logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                 "unexpected MessageException"), 
                                   me);
        }
      }
    }
    
    // Hands the record back to the job and sets the dequeue sequence number to the record's own
    // number. The job then tracks the batch until commitMessages deletes the record with
    // delDeqLogRec.
    deqLogRec = deRec;
    job.addDeqLogRec(deqLogRec);
    /* give the new seq number to the JobData */
    job.setDeqSeqNo(deqLogRec.logseqNo);
    
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(Worker.FACILITY, 
                   "leaving deqMsgsByMsgids for job " + job.pid, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
  }

  /* dequeues a batch of messages from the source, logs the batch
   * and returns its deq sequence number.
   */
  private long deqMessages(JobData job) 
    throws SkipJobException, GatewayException, FatalException {
    // Returns the batch sequence number taken from job.getNextDeqSeqNo(). On entry msgCount and
    // byteCount hold the zeros set in myRun.
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(Worker.FACILITY, 
                   "entering deqMessages for job " + job.pid, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
    boolean exceptionRecvd = false;

    try {
      // Uses the source handle set by setHandles, so all receives stay uncommitted until
      // commitMessages.
      MsgConsumer cons = srclink.getConsumer(job.guid, srchd, 
                                              job.srcQ, job.pid, 
                                             job.tranFunc, false);

      Message message = null;
      /* read messages until MAX_MSGS or MAX_BYTES is reached,
       * or until a message is received with an exception
       */
      while ((this.msgCount < Worker.MAX_MSGS) && 
             (this.byteCount < Worker.MAX_BYTES) && 
             (this.msgExDeqMsgid == null)) {
        
        try {
          message = srclink.receive(cons);
          if (message == null)
            break;
          this.msgids[this.msgCount] = 
                                    message.getMsgHeader().getMsgId();
          this.msgs[this.msgCount] = message;
          // The flag is set only for persistent messages whose expiration is -1. Every other
          // message, including a persistent one with an expiry, is marked false.
          if (message.getMsgHeader().isPersistent() && 
              (message.getMsgHeader().getExpiration() == -1L))
            this.isPers[this.msgCount] = true;
          else {
            this.isPers[this.msgCount] = false;
          } 
          // The limit is tested before each add. Example: at 2,000,000 bytes a 500,000-byte
          // message is still taken, giving 2,500,000, and the loop then stops.
          byteCount += message.size();
        } catch (MessageException msge) {
          // Without an exception queue, one bad message aborts the whole batch. The finally block
          // marks the job pending and processJob rolls back srchd.
          if (job.exQ == null)
            throw new GatewayException(msge.getCode(), 
                                       msge.getReason(), 
                                       msge);
          else {
            // With an exception queue, the slot keeps its ID but has no message, so enqMessages
            // skips sending it. The msgCount++ below still counts the slot.
            this.msgids[this.msgCount] = msge.msgid;
            this.msgs[this.msgCount] = null;
            this.isPers[this.msgCount] = false;
            // A failed message without an ID cannot be routed anywhere, so this is treated as an
            // internal error.
            if (msge.msgid == null)
              throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                                       logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, "MessageException with null msgid."), 
                                       msge);
            else {
              this.msgExDeqMsgid = msge.msgid;
              this.msgExEx = msge;
            } 
          } 
        } 
        this.msgCount++;
      } 

      // Nothing was waiting on the source queue.
      if (this.msgCount == 0) {
        
        /* no messages, skip this job */
        
        job.setMsgCount(0);
        // An empty poll that succeeded clears the retry counter and the stored failure
        // information.
        if (job.retryCount != 0) {
          job.retryCount = 0;
          job.writeFailureInfo(null);
        }
        // processJob catches this, rolls back both handles and does not mark the job failed.
        throw new SkipJobException();
      }
      
      long nextDeqSeqNo = job.getNextDeqSeqNo();      
      this.deqLogRec = new DeqLogRec(job.pid, job.guid,
                                    nextDeqSeqNo, srchd, 
                                    this.msgCount, this.msgids, 
                                    this.isPers, null);

      // writeLog commits the record on its own log handle before anything is enqueued. After a
      // failure the source log queue therefore still names the batch. Without source logging the
      // record exists only in the job, through addDeqLogRec.
      if (srclink.supportsLogging())
        this.deqLogid = writeLog(srclink, deqLogRec.toMessage(), 
                                 job.isInbound);
      else
        this.deqLogid = null;

      // Lowers the job's message count by the batch size, for example 100 - 30 = 70.
      job.setMsgCount(job.getMsgCount() - this.msgCount);
      job.addDeqLogRec(deqLogRec);
      synchronized (job.jobMutex) {
        job.setDeqSeqNo(nextDeqSeqNo);
      } 
      
      if (logger.isTRACE_LITE(Worker.COMPONENT))
        logger.trace(
            Worker.FACILITY, 
            "leaving deqMessages for job " + job.pid + 
            " with seqno " + nextDeqSeqNo + " deqMsgCount = " + 
                        this.msgCount, 
            MgwLog.TRACE_LITE, Worker.COMPONENT);
      return nextDeqSeqNo;
    } catch (GatewayException ge) {
      exceptionRecvd = true;
      throw ge;
    } finally {
      // 0xFFFFFFFD has every bit set except 0x2, so this clears bit 0x2 whether the method
      // returned or threw. Only a GatewayException adds JOB_PENDING; SkipJobException and
      // FatalException do not. Waiters on a quiescent job are woken, and notifyDeqWaiting lets
      // another worker dequeue the next batch of this job.
      synchronized (job.jobMutex) {
        job.jobStatus &= 0xFFFFFFFD;
        if (exceptionRecvd)
          job.jobStatus |= JobData.JOB_PENDING;
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      } 
      scheduler.notifyDeqWaiting();
    }
  }
  
  /* enq to target and send to logQ */
  private void enqMessages(JobData job, long seqno, boolean isRecovery) 
    throws SkipJobException, GatewayException, FatalException {
    
    // Sends the batch held in the instance arrays. Unless isRecovery is set, it first waits in
    // scheduler.waitForEnqueue for this seqno's turn, and a false result skips the job.
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(
                   Worker.FACILITY, 
                   "entering enqMessages for job " + job.pid + 
                   " with request " + seqno, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
    boolean exceptionRecvd = false;

    try {
      if (!isRecovery)
        if (!scheduler.waitForEnqueue(job, seqno))
          throw new SkipJobException();
      
      /* enqueue to targetQ */
      MsgProducer msgProd = targetlink.getProducer(job.guid, targethd, 
                                                   job.targetQ, 
                                                          job.tranFunc);

      for (int i = 0; i < this.msgCount; i++) {
        // A slot is null when its receive failed or when it was already routed to exception
        // handling.
        if (this.msgs[i] != null) {
          try {
            targetlink.send(this.msgs[i], msgProd);
          } catch (MessageException msge) {
            // With an exception queue, the failed message's ID is recorded and its slot nulled so
            // it is not counted as delivered. Only the first exception is kept for rethrowing.
            if (job.exQ == null) 
              throw new GatewayException(msge.getCode(), 
                                         msge.getReason(), 
                                         msge);
            else {
              this.msgExids[this.msgExCount++] = this.msgs[i].getMsgId();
              this.msgs[i] = null;
              if (this.msgExEx == null)
                this.msgExEx = msge;
            } 
          } 
        } 
      }

      // The ID that failed at receive is appended after the ones that failed at send. Example: a
      // batch of 30 where one send fails and slot 29 failed at receive gives msgExCount 2, and
      // incTotalNumMsgs adds 28.
      if (this.msgExDeqMsgid != null)
        this.msgExids[this.msgExCount++] = this.msgExDeqMsgid;
      // The record carries the seqno, the batch size and the exception IDs. Recovery compares
      // these IDs against the deq log to decide which messages go to the exception queue.
      this.enqLogRec = new EnqLogRec(job.pid, job.guid, seqno,
                                this.msgCount, 
                                this.msgExCount, 
                                this.msgExids);
      /* write to target logQ */
      if (targetlink.supportsLogging()) {
        try {
          DestData trlogq = targetlink.getLinkDestLogQ();
          if (trlogq == null)
            if (job.isInbound) 
              throw new GatewayException(
                               MsgCodes.NO_INBOUND_LOG_QUEUE, 
                               logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                             targetlink.
                                               getLinkParamsNFactory().
                                                 getName()), 
                               null);
            else
              throw new GatewayException(
                                MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                              targetlink.
                                                getLinkParamsNFactory().
                                                  getName()), 
                                null);
          MsgConsumer logCons = targetlink.
                                   getConsumer("mgwrecvlog_d", targethd, 
                                               trlogq, null, null, false);
          MsgProducer logProd = targetlink.
                                   getProducer("mgwrecvlog", targethd, 
                                               trlogq, null);
          /* enqueued, now dequeue the last recvlog written by this job. */
          if (targetlink.receive(logCons, job.enqLogRec.logmsgid) == null)
            throw new GatewayException(MsgCodes.MISSING_RECV_LOG, 
                                       logger.getMsg(MsgCodes.MISSING_RECV_LOG, 
                                                     job.pid), 
                                       null);
          /* send an enqLog to TargetLink */
          this.enqLogid = targetlink.send(enqLogRec.toMessage(), logProd);
          enqLogRec.setLogMsgid(this.enqLogid);
        } catch (MessageException me) {
          throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                                   logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                 "unexpected MessageException"), 
                                   me);
        } 
      }

      /* commit target ops */
      targetlink.commit(targethd);
      // After the commit the handle is nulled, so a later returnHandle does not roll back
      // delivered work.
      targethd = null;
      // Counts only the messages that were actually delivered.
      job.incTotalNumMsgs(this.msgCount - this.msgExCount);
      job.setEnqLogRec(this.enqLogRec);
      synchronized (job.jobMutex) {
        job.setEnqSeqNo(seqno);
      } 
      
      // This is thrown after the target commit. processJob then marks the job failed and rolls
      // back srchd, so commitMessages does not run for this batch. A later recoverJob finds the
      // enq record and moves the listed IDs to the exception queue.
      if (this.msgExCount > 0)
        throw new GatewayException(this.msgExEx.getCode(), 
                                   this.msgExEx.getReason(), 
                                   this.msgExEx);
    } catch (GatewayException ge) {
      exceptionRecvd = true;
      throw ge;
    } finally {
      synchronized (job.jobMutex) {
        // Clears bit 0x4, the bit owned by the enqueue step, on every exit.
        job.jobStatus &= 0xFFFFFFFB;
        if (exceptionRecvd)
          job.jobStatus |= JobData.JOB_PENDING;
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      } 
      /* signal any waiting deq and enq threads */
      scheduler.notifyEnqWaiting();
      // Also wakes dequeue waiters, because the end of an enqueue can let the scheduler hand out a
      // new batch.
      scheduler.notifyDeqWaiting();
      if (logger.isTRACE_LITE(Worker.COMPONENT))
        logger.trace(
          Worker.FACILITY, 
          "leaving enqMessages for job " + job.pid + " with seqno " + seqno, 
          MgwLog.TRACE_LITE, Worker.COMPONENT);
    } 
  }

  /**
   * Final step of a batch. It removes the batch's source log record and commits the source, which
   * makes the dequeue permanent. isRecovery skips the commit-order wait. With updateSeq false it
   * commits without deleting the job's deq record or moving comSeqNo.
   */
  private void commitMessages(JobData job, long seqno, 
                              boolean isRecovery, boolean updateSeq) 
    throws SkipJobException, GatewayException, FatalException {
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(
                   Worker.FACILITY, 
                   "entering commitMessages for job " + job.pid + 
                   " with request " + seqno, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
    boolean exceptionRecvd = false;
    
    try {
      // commitMessages raises SkipJobException only from this wait. Recovery passes true and
      // bypasses it.
      if (!isRecovery)
        /* wait until this seqno may be committed */
        if ((!scheduler.waitForCommit(job, seqno)))
          throw new SkipJobException();
      
      /* if source has logging, then dequeue the deq log record
         written for this batch. */
      if (srclink.supportsLogging()) {
        DestData sslogq = srclink.getLinkSrcLogQ();
        if (sslogq == null) {
          if (job.isInbound)
            throw new GatewayException(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                       logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                     srclink.
                                                       getLinkParamsNFactory().
                                                         getName()), 
                                       null);
          else
            throw new GatewayException(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                       logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                                     srclink.
                                                       getLinkParamsNFactory().
                                                         getName()), 
                                       null);
        }
        MsgConsumer cons = srclink.getConsumer("mgwsendlog_d", srchd, 
                                               sslogq, null, null, 
                                               false);                                               
        try {
          // The log record is received by this.deqLogid on srchd, so its removal commits
          // atomically with the batch's dequeued messages. The ID must have been set earlier,
          // either by deqMessages or by recoverJob.
          if (srclink.receive(cons, deqLogid) == null)
            throw new GatewayException(MsgCodes.MISSING_SEND_LOG, 
                                       logger.getMsg(MsgCodes.MISSING_SEND_LOG, 
                                                     job.pid), 
                                       null);          
        } catch (MessageException me) {
          throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                                   logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                 "unexpected MessageException"), 
                                   me);
        }
      }
      srclink.commit(srchd);
      // Nulled after the commit, so a later returnHandle skips it.
      srchd = null;
      if (updateSeq) 
        job.delDeqLogRec(seqno);
      
      synchronized (job.jobMutex) {
        if (updateSeq) {
          job.setComSeqNo(seqno);
          // A fully committed batch clears the retry counter and the stored failure information.
          if (job.retryCount != 0) {
            job.retryCount = 0;
            job.writeFailureInfo(null);
          }
        }
      }
    } catch (GatewayException ge) {
      exceptionRecvd = true;
      throw ge;
    } finally {
      synchronized (job.jobMutex) {
        // Clears bit 0x8, the commit step's bit, on every exit, and adds JOB_PENDING only after a
        // GatewayException.
        job.jobStatus &= 0xFFFFFFF7;
        if (exceptionRecvd)
          job.jobStatus |= JobData.JOB_PENDING;
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      }
      scheduler.notifyComWaiting();
      
      /* signal the deq waiters even if an exception occurred */
      scheduler.notifyDeqWaiting();
      
      if (logger.isTRACE_LITE(Worker.COMPONENT))
        logger.trace(
          Worker.FACILITY, 
          "leaving commitMessages for job " + job.pid + " with seqno " + 
                     seqno, 
          MgwLog.TRACE_LITE, Worker.COMPONENT);
    }
  }
  
  /**
   * Deletes every record this job has in the source and then the target log queue, each side in
   * one transaction on a fresh handle. A failure on one side is rolled back and logged, and the
   * other side is still tried. Only full success replaces the status with JOB_CLEANED, but waiters
   * are woken either way. A MessageException becomes a FatalException.
   */
  private void cleanJob(JobData job) throws FatalException {
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(Worker.FACILITY, 
                   "entering cleanJob for job " + job.pid, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
    
    boolean succeed = true;
    /* delete src logQ records */
    if (srclink.supportsLogging()) {
      /* take new operation handle */
      try {
        // With i running from 0 to 5 this makes up to six attempts, stopping at the first non-null
        // handle.
        for (int i = 0; (srchd == null) && (i <= 5); i++)
          srchd = srclink.startOperation(true);
        if (srchd == null)
          throw new GatewayException(MsgCodes.NO_RECOVERY_CONNECTION, 
                                     logger.getMsg(MsgCodes.NO_RECOVERY_CONNECTION, 
                                                   job.pid), 
                                     null);
        DestData sslogq = srclink.getLinkSrcLogQ();
        if (sslogq == null) {
          if (job.isInbound)
            throw new GatewayException(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                       logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                     srclink.
                                                       getLinkParamsNFactory().
                                                         getName()), 
                                       null);
          else
            throw new GatewayException(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                       logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                                     srclink.
                                                       getLinkParamsNFactory().
                                                         getName()), 
                                       null);
        }
        // getLogRecs reads this.srchd, so the handle has to be obtained before this call.
        DeqLogRec[] dlogs = (DeqLogRec[]) getLogRecs(job, false);
        
        MsgConsumer cons =  srclink.getConsumer(
                                     "mgwsendlog_d", srchd, sslogq, 
                                     null, null, false);
        for (int i = 0; i < dlogs.length; i++) {
          DeqLogRec log = dlogs[i];
          // Each record is received by its own log message ID, and the returned message is not
          // used.
          srclink.receive(cons, log.getLogMsgid());
        }
        /* single commit for all logQ recs */
        srclink.commit(srchd);
        srchd = null;
      } catch (MessageException me) {
        throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                                 logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                               "unexpected MessageException"), 
                                 me);
      } catch (GatewayException ge) {
        // Rolls back whatever part of the deletion was done; a rollback failure is only logged.
        try {
          if (srchd != null) {
            srclink.rollback(srchd);
            srchd = null;
          } 
        } catch (GatewayException ex) {
          logger.logMsgEx(Worker.FACILITY, MsgCodes.ROLLBACK_ERR, 
                          job.pid, ex);
        }        
        logger.logMsgEx(Worker.FACILITY, MsgCodes.SUB_CLEANING_ERR, 
                        job.pid, ge);
        succeed = false;
      } 
    } 
    
    if (targetlink.supportsLogging())
      try {
        for (int i = 0; (this.targethd == null) && (i <= 5); i++)
          this.targethd = this.targetlink.startOperation(true);
        if (this.targethd == null)
          throw new GatewayException(MsgCodes.NO_RECOVERY_CONNECTION, 
                                     this.logger.getMsg(MsgCodes.NO_RECOVERY_CONNECTION, 
                                                        job.pid), 
                                     null);
        
        DestData trlogq = this.targetlink.getLinkDestLogQ();
        if (trlogq == null)
          if (job.isInbound)
            throw new GatewayException(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                       this.logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                          this.targetlink.
                                                            getLinkParamsNFactory().
                                                              getName()), 
                                       null);
          else
            throw new GatewayException(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                       this.logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                                          this.targetlink.
                                                            getLinkParamsNFactory().
                                                              getName()), 
                                       null);
        EnqLogRec[] elogs = (EnqLogRec[]) getLogRecs(job, true);
        
        MsgConsumer cons = this.targetlink.
                              getConsumer("mgwrecvlog_d", this.targethd, 
                                          trlogq, null, null, false);
        for (int i = 0; i < elogs.length; i++) {
          EnqLogRec log = elogs[i];
          this.targetlink.receive(cons, log.getLogMsgid());
        }
        this.targetlink.commit(this.targethd);
        this.targethd = null;
      } catch (MessageException me) {
        throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                                 this.logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                    "unexpected MessageException"), 
                                 me);
      } catch (GatewayException ge) {
        try {
          if (this.targethd != null) {
            targetlink.rollback(this.targethd);
            this.targethd = null;
          } 
        } catch (GatewayException ex) {
          this.logger.logMsgEx(Worker.FACILITY, MsgCodes.ROLLBACK_ERR, 
                               job.pid, ex);
        }
        // A shortage of connections is not logged as a cleaning error, though cleaning still
        // counts as failed.
        if (ge.getCode() != MsgCodes.NO_RECOVERY_CONNECTION)
          this.logger.logMsgEx(Worker.FACILITY, MsgCodes.SUB_CLEANING_ERR, 
                               job.pid, ge);
        succeed = false;
      }  
    synchronized (job.jobMutex) {
      if (succeed)
        job.jobStatus = JobData.JOB_CLEANED;
      // Waiters are woken even when cleaning failed, so they can re-check jobStatus.
      job.jobMutex.notifyAll();
    } 
    if (logger.isTRACE_LITE(Worker.COMPONENT))
      logger.trace(Worker.FACILITY, 
                   "leaving cleanJob for job " + job.pid, MgwLog.TRACE_LITE, 
                   Worker.COMPONENT);
  }
  
  /**
   * Rebuilds the job's state from the log records after a failure. It reads the enq record(s) and
   * the deq records, replays or drops each logged batch, and sets the deq, enq and commit sequence
   * numbers so processJob can start on new batches. On a GatewayException it records failure
   * information and sets the status to JOB_FAILED.
   */
  private void recoverJob(JobData job) throws FatalException {
    if (this.logger.isTRACE_LITE(Worker.COMPONENT))
      this.logger.trace(Worker.FACILITY, 
                        "entering recoverJob for job " + job.pid, MgwLog.TRACE_LITE, 
                        Worker.COMPONENT);
    DeqLogRec[] deqLogs = null;
    try {
      if (!job.init())
        throw new GatewayException(
                                   MsgCodes.JOB_INIT_ERR, 
                                   logger.getMsg(MsgCodes.JOB_INIT_ERR, 
                                                 job.pid), 
                                   null);
      setHandles(job.isInbound);
      if ((this.srchd == null) || (this.targethd == null)) {
        // Lowers retryCount by one, not below zero, before failing for lack of a connection.
        if (job.retryCount > 0)
          job.retryCount--;
        throw new GatewayException(
                                MsgCodes.NO_RECOVERY_CONNECTION, 
                                logger.getMsg(MsgCodes.NO_RECOVERY_CONNECTION, 
                                              job.pid), 
                                null);
      }
      
      /* find all enqlogRecs and all deqlogRecs.
       * if a link does not have logging, use the records kept in the job.
       */
      
      EnqLogRec[] enqLogs = null;
      // With target logging the enq records are read from the target log queue. Otherwise the
      // job's in-memory record, copied, gives zero or one entry.
      if (this.targetlink.supportsLogging()) {
        enqLogs = (EnqLogRec[]) getLogRecs(job, true);
      } else if (job.enqLogRec == null) {
        enqLogs = new EnqLogRec[0];
      } else {
        enqLogs = new EnqLogRec[1];
        enqLogs[0] = new EnqLogRec(job.enqLogRec);
      }
      
      if (!this.srclink.supportsLogging()) {
        // Without source logging the deq records come from the job, starting after the last
        // committed seqno. Example: comSeqNo 7 and getNumLogs() 3 read seqnos 8, 9 and 10.
        deqLogs = new DeqLogRec[job.getNumLogs()];
        long smallestSeqno = job.getComSeqNo() + 1L;
        for (int i = 0; i < job.getNumLogs(); i++) {
          deqLogs[i] = job.getDeqLogRec(smallestSeqno + i);
        }
      } else {
        deqLogs = (DeqLogRec[]) getLogRecs(job, false);
      } 
      
      if (this.logger.isTRACE_LITE(Worker.COMPONENT))
        this.logger.trace(
                          Worker.FACILITY, 
                          "found " + enqLogs.length + " enq logs, " + 
                          deqLogs.length + " deq logs for job " + job.pid, 
                          MgwLog.TRACE_LITE, Worker.COMPONENT);
      
      /* resolve the deqLogs so processJob starts with new ones.
       * at most one enq log is expected for a job.
       */
      
      job.cleanDeqLogRecs();
      // The job's in-memory deq records were cleared just above. Replays re-add the records they
      // process through deqMsgsByMsgids, and the failure path restores the ones not yet processed.
      if (enqLogs.length == 0) {
        if (deqLogs.length != 0) {
          // Deq records without an enq record can happen only with target logging off; with it on,
          // the state is reported as MISSING_RECV_LOG.
          if (targetlink.supportsLogging())
            throw new GatewayException(MsgCodes.MISSING_RECV_LOG, 
                                       logger.getMsg(MsgCodes.MISSING_RECV_LOG, 
                                                     job.pid), 
                                       null);
          else {
            /* must commit each deq one by one */
            for (int i = 0; i < deqLogs.length; i++) {
              DeqLogRec log = deqLogs[i];
              // Sets both sequence numbers to one below the record's, making this batch the next
              // one to dequeue and commit. deqLogid tells commitMessages which source log record
              // to remove.
              this.deqLogid = log.getLogMsgid();
              job.setDeqSeqNo(log.logseqNo - 1L);
              job.setComSeqNo(log.logseqNo - 1L);
              // From the second record on, handles are taken again, because commitMessages and the
              // target rollback null both fields.
              if (i != 0) {
                setHandles(job.isInbound);
                if ((this.srchd == null) || (this.targethd == null)) {
                  if (job.retryCount > 0)
                    job.retryCount--;
                  throw new GatewayException(
                                        MsgCodes.NO_RECOVERY_CONNECTION, 
                                        logger.getMsg(MsgCodes.NO_RECOVERY_CONNECTION, 
                                                      job.pid), 
                                        null);
                }
              }
              // Without an enq record every logged message is received by ID. The target handle,
              // which sent nothing, is rolled back, and the batch is committed with updateSeq set.
              deqMsgsByMsgids(job, log, null);
              this.targetlink.rollback(this.targethd);
              this.targethd = null;
              commitMessages(job, log.logseqNo, true, true);
              // Nulled so the failure handler does not add this record back to the job.
              deqLogs[i] = null;
            }
            // After the loop, an empty enq record is written and the enqueue seqno is aligned with
            // the last committed one.
            this.enqLogRec = writeEnqLogRec(job);
            job.setEnqLogRec(this.enqLogRec);
            job.setEnqSeqNo(job.getComSeqNo());
          } 
        } else {
          // Nothing is logged at all, so the job starts fresh: an empty enq record is written and
          // all three sequence numbers are set to -1.
          this.enqLogRec = writeEnqLogRec(job);
          job.setDeqSeqNo(-1L);
          job.setEnqSeqNo(-1L);
          job.setComSeqNo(-1L);
        } 
      } else {
        // At most one enq record per job is accepted; more than one fails with TOO_MANY_RECV_LOGS.
        if (enqLogs.length != 1)
          throw new GatewayException(MsgCodes.TOO_MANY_RECV_LOGS, 
                                     logger.getMsg(MsgCodes.TOO_MANY_RECV_LOGS, 
                                                   job.pid), 
                                     null);

        /* enqLogs.length == 1 */
        if (deqLogs.length != 0) {
          // The single enq record becomes the job's current record before the deq records are
          // resolved against it.
          job.setEnqLogRec(enqLogs[0]);
          job.setEnqSeqNo(enqLogs[0].logseqNo);
          
          for (int i = 0; i < deqLogs.length; i++) {
            DeqLogRec log = deqLogs[i];
            this.deqLogid = log.getLogMsgid();
            job.setDeqSeqNo(log.logseqNo - 1L);
            job.setComSeqNo(log.logseqNo - 1L);
			if (i != 0) {
              setHandles(job.isInbound);
              if ((this.srchd == null) || (this.targethd == null)) {
                if (job.retryCount > 0)
                  job.retryCount--;
                throw new GatewayException(
                                       MsgCodes.NO_RECOVERY_CONNECTION, 
                                       logger.getMsg(MsgCodes.NO_RECOVERY_CONNECTION, 
                                                     job.pid), 
                                       null);
              } 
            }
            this.targetlink.rollback(this.targethd);
            this.targethd = null;
            /* deq logs up to the enq log's seqno are dequeued again
             * and committed; later ones are committed without updating
             * the sequence numbers. */
            if (log.logseqNo <= enqLogs[0].logseqNo) {
              // Example: the enq record has seqno 5 and the deq records are 5 and 6. Batch 5 was
              // enqueued, so it is replayed against the enq record, with its exception IDs going
              // to exQ. Batch 6 only has its log record received and its source committed, so no
              // messages are dequeued for it.
              deqMsgsByMsgids(job, log, enqLogs[0]);
              commitMessages(job, log.logseqNo, true, true);
            }
            else
              commitMessages(job, log.logseqNo, true, false);
            deqLogs[i] = null;
          }
          // After the loop, dequeue and commit resume right after the enqueued seqno.
          job.setDeqSeqNo(enqLogs[0].logseqNo);
          job.setComSeqNo(enqLogs[0].logseqNo);
        } else {
          /* enqlogs.length == 1, deqLogs.length == 0:
           * start from the state of this enqlog.
           */
          this.enqLogRec = enqLogs[0];
          // With an enq record and no deq records, all three sequence numbers take the enq
          // record's seqno.
          job.setEnqLogRec(this.enqLogRec);
          job.setDeqSeqNo(this.enqLogRec.logseqNo);
          job.setEnqSeqNo(this.enqLogRec.logseqNo);
          job.setComSeqNo(this.enqLogRec.logseqNo);
        } 
      } 
      
      /* return any handles still open */
      returnHandle(this.srclink, this.srchd, job);
      returnHandle(this.targetlink, this.targethd, job);
      // Statistics are written only after any handle still held has been rolled back by
      // returnHandle.
      job.writeStatistics();
      
      synchronized (job.jobMutex) {
        // The two masks clear bits 0x10 and 0x40 together, leaving every other status bit as it
        // was.
        job.jobStatus &= 0xFFFFFFEF;
        job.jobStatus &= 0xFFFFFFBF;
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      }
    } catch (SkipJobException se) {
      // commitMessages is called here with isRecovery true and is the only source of
      // SkipJobException, so one reaching this point is treated as an internal error.
      throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                               this.logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                  "unexpected SkipJobException"), 
                               se);
    } catch (GatewayException e) {
      // The reason is always logged. A RECOVERY_ERR entry is added unless the cause is only a lack
      // of connections.
      this.logger.log(Worker.FACILITY, e.getReason());
      if (e.getCode() != MsgCodes.NO_RECOVERY_CONNECTION)
        this.logger.logMsgEx(Worker.FACILITY, MsgCodes.RECOVERY_ERR, 
                             job.pid, e);
      
      job.writeFailureInfo(e.getReason() + " errorcode = " + e.getCode());

      /* add the deqlogRecs that were not processed back to the job */
      if (!this.srclink.supportsLogging() && (deqLogs != null)) {
        // Without source logging the deq records exist only in memory. Those still non-null were
        // not processed, so they are given back to the job for a later recovery.
        for (int i = 0; i < deqLogs.length; i++) {
          if (deqLogs[i] != null)
            job.addDeqLogRec(deqLogs[i]);
        }
      }
      returnHandle(this.srclink, this.srchd, job);
      returnHandle(this.targetlink, this.targethd, job);
      synchronized (job.jobMutex) {
        // The wake-up check uses the old status; the whole status word is then replaced by
        // JOB_FAILED.
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
        job.jobStatus = JobData.JOB_FAILED;
      }
    }
    if (this.logger.isTRACE_LITE(Worker.COMPONENT))
      this.logger.trace(Worker.FACILITY, 
                        "leaving recoverJob for job " + job.pid, MgwLog.TRACE_LITE, 
                        Worker.COMPONENT);
  }
  
  private EnqLogRec writeEnqLogRec(JobData job) 
    throws GatewayException, FatalException {
    // Builds an empty record from only pid and guid. When the target logs, the record is sent to
    // the target log queue and its message ID stored in it. targethd is committed and nulled
    // whether or not logging happened, and the record becomes the job's current enq record.
    EnqLogRec rec = new EnqLogRec(job.pid, job.guid);
      
    if (this.targetlink.supportsLogging()) {
      DestData trlogq = this.targetlink.getLinkDestLogQ();
      if (trlogq == null)
        if (job.isInbound)
          throw new GatewayException(
                               MsgCodes.NO_INBOUND_LOG_QUEUE, 
                               this.logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                  this.targetlink.
                                                    getLinkParamsNFactory().
                                                      getName()), 
                               null);
        else
          throw new GatewayException(
                                MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                this.logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                                   this.targetlink.
                                                     getLinkParamsNFactory().
                                                       getName()), 
                                null);
      MsgProducer logProd = this.targetlink.
                               getProducer("mgwrecvlog", this.targethd, 
                                           trlogq, null);
      try {
        this.enqLogid = this.targetlink.send(rec.toMessage(), logProd);
      } catch (MessageException me) {
        throw new FatalException(
                                 MsgCodes.ENGINE_INTERNAL_ERR, 
                                 this.logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                    "unexpected MessageException"), 
                                 me);
      }
      rec.setLogMsgid(this.enqLogid);
    }
    this.targetlink.commit(this.targethd);
    this.targethd = null;
    job.setEnqLogRec(rec);
    return rec;
  }
  
  /**
   * Reads every record of this job from the target's destination log queue (forEnq) or the
   * source's log queue, on the handle held in targethd or srchd, which must already be set. The
   * temporary array is sized by agent.getMaxThreads(), so at most that many records per job are
   * expected.
   */
  private LogRec[] getLogRecs(JobData job, boolean forEnq) 
    throws GatewayException, FatalException {
    /* collect the log records of this job from the link's log queue */
    LogRec[] templogs = new LogRec[agent.getMaxThreads()];
    int numLogs = 0;
    MsgLink link;
    MsgConsumer logCons = null;
    OPHandle hd;
    if (forEnq) {
      link = job.getTargetLink();
      hd = this.targethd;
      DestData logq = link.getLinkDestLogQ();
      if (logq == null)
        if (job.isInbound)
          throw new GatewayException(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                     this.logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                        link.getLinkParamsNFactory().
                                                          getName()), 
                                     null);
        else
          throw new GatewayException(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                     this.logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                                        link.getLinkParamsNFactory().
                                                          getName()), 
                                     null);
      // This consumer is created with a last argument of true, unlike the consumers elsewhere in
      // this class that dequeue by ID with false.
      logCons = link.getConsumer("mgwrecvlog_b", hd, logq, null, null, true);
    } else {
      link = job.getSrcLink();
      hd = this.srchd;
      DestData logq = link.getLinkSrcLogQ();
      if (logq == null)
        if (job.isInbound)
          throw new GatewayException(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                     this.logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                   link.getLinkParamsNFactory().
                                                     getName()), 
                                     null);
        else
          throw new GatewayException(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                     this.logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                                   link.getLinkParamsNFactory().
                                                     getName()), 
                                     null);
      logCons = link.getConsumer("mgwsendlog_b", hd, logq, null, null, true);
    }
    /* read all log records for this job */
    try {
       while (true) {
         Message logmsg = link.receive(logCons);
         // A null receive means the log queue has no further records for this consumer.
         if (logmsg == null)
           break;
         LogRec logrec = LogRec.msg2Log(logmsg, job.getSrcLink(), 
                                        job.guid, forEnq);
         // Messages for which msg2Log returns null are skipped, so only records it accepts for
         // this job's guid are collected.
         if (logrec == null)
           continue;
         templogs[numLogs++] = logrec;
       }
    } catch (MessageException me) {
      throw new FatalException(MsgCodes.ENGINE_INTERNAL_ERR, 
                               this.logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                                  "unexpected MessageException"), 
                               me);
    } 

    // The records are copied into an array of the concrete type so callers can cast the returned
    // LogRec[].
    if (forEnq) {
      EnqLogRec[] retlogs = new EnqLogRec[numLogs];
      for (int i = 0; i < numLogs; i++) {
        retlogs[i] = (EnqLogRec)templogs[i];
      }
      return retlogs;
    }
    else {
      DeqLogRec[] retlogs = new DeqLogRec[numLogs];
      for (int i = 0; i < numLogs; i++) {
        retlogs[i] = (DeqLogRec)templogs[i];
      }
      return retlogs;
    }
  }
  
  /**
   * Handles one batch of a running job: it takes both handles, then dequeues, enqueues and commits
   * under the same seqno, and writes statistics. A SkipJobException rolls back quietly. A
   * GatewayException rolls back and marks the job failed with its code and reason. Waiters on a
   * quiescent job are woken on every exit.
   */
  private void processJob(JobData job)
    throws FatalException {
    if (this.logger.isTRACE_LITE(Worker.COMPONENT))
      this.logger.trace(Worker.FACILITY, 
                        "entering processJob for job " + job.pid, MgwLog.TRACE_LITE, 
                        Worker.COMPONENT);
    
    try {
      try {
        setHandles(job.isInbound);
      } catch (GatewayException gge) {
        // When handle setup throws, the job is unscheduled first and the outer catch then rolls
        // back any handle obtained and marks the job failed.
        unScheduleJob(job);
        throw gge;
      }
      // If no handle is available, the job is unscheduled and any handle obtained is returned,
      // without marking a failure.
      if ((this.srchd == null) || (this.targethd == null)) {
        if (this.logger.isTRACE_LITE(Worker.COMPONENT))
          this.logger.trace(Worker.FACILITY, 
                            "failed to get opHandles for job " + job.pid, MgwLog.TRACE_LITE, 
                            Worker.COMPONENT);
        /* no handles available: unschedule job and return any handle */
        unScheduleJob(job);
        returnHandle(this.srclink, this.srchd, job);
        returnHandle(this.targetlink, this.targethd, job);
        return;
      } 
      
      // All three steps share the seqno from deqMessages and the batch held in the instance
      // fields, so they must run in this order on the same worker.
      long seqno = deqMessages(job);
      enqMessages(job, seqno, false);
      commitMessages(job, seqno, false, true);
      
      job.writeStatistics();
    } catch (SkipJobException se) {
      returnHandle(this.srclink, this.srchd, job);
      returnHandle(this.targetlink, this.targethd, job);
      if (this.logger.isTRACE_LITE(Worker.COMPONENT))
        this.logger.trace(Worker.FACILITY, "caught SkipJobException.", MgwLog.TRACE_LITE, 
                          Worker.COMPONENT);
    } catch (GatewayException gwe) {
      returnHandle(this.srclink, this.srchd, job);
      returnHandle(this.targetlink, this.targethd, job);
      // Unlike a skip, the failure is recorded on the job with the error code and reason, and
      // logged as a processing error.
      job.setFailed(gwe.getCode(), gwe.getReason());      
      this.logger.logMsgEx(Worker.FACILITY, MsgCodes.SUB_PROCESSING_ERR, job.pid, gwe);
      job.writeFailureInfo(gwe.getReason());
    } finally {
      synchronized (job.jobMutex) {
        if ((job.jobStatus & JobData.JOB_QUIESCENT) != 0)
          job.jobMutex.notifyAll();
      }
      if (this.logger.isTRACE_LITE(Worker.COMPONENT))
        this.logger.trace(Worker.FACILITY, 
                          "leaving processJob for job " + job.pid, MgwLog.TRACE_LITE, 
                          Worker.COMPONENT);
    }
  }
  
  /**
   * Clears bit 0x2, as deqMessages' finally does, but never adds JOB_PENDING. Waiters on a
   * quiescent job are woken.
   */
  private void unScheduleJob(JobData mgwjob) {
    synchronized (mgwjob.jobMutex) {
      mgwjob.jobStatus &= 0xFFFFFFFD;
      if ((mgwjob.jobStatus & JobData.JOB_QUIESCENT) != 0)
        mgwjob.jobMutex.notifyAll();
    } 
  }
  
  /**
   * Rolls back the handle if both link and handle are non-null; a rollback failure is only logged
   * under the job's pid, or a blank if there is no job. The field passed in is not cleared, so
   * myRun's reset at the next pass drops the reference.
   */
  private void returnHandle(MsgLink link, OPHandle hd, JobData job) 
    throws FatalException {
    try {
      if ((link != null) && (hd != null))
        link.rollback(hd);
    } catch (GatewayException ex) {
      String errid = (job == null) ? " " : job.pid;
      this.logger.logMsgEx(Worker.FACILITY, MsgCodes.ROLLBACK_ERR, 
                           errid, ex);
    }
  }

  /**
   * Inbound jobs take the target handle first, outbound jobs the source handle first. If the
   * second call returns null or throws, the first handle stays in its field, and callers return it
   * through returnHandle.
   */
  private void setHandles(boolean inbound)
    throws GatewayException {
    if (inbound) {
      this.targethd = this.targetlink.startOperation(true);
      this.srchd = this.srclink.startOperation(true);
    } else {
      this.srchd = this.srclink.startOperation(true);
      this.targethd = this.targetlink.startOperation(true);
    } 
  }
  
   /** Write a log message to the link's source log queue */
  private MessageID writeLog(MsgLink loglink, Message logrec, boolean inbound)
    throws GatewayException, FatalException {
    // Writes a log record to the link's source log queue and returns the message ID. Synchronizing
    // on the link object means workers sharing a link write their log records one at a time.
    MessageID retMsgid = null;
    /* write the log message under a link wide mutex */
    synchronized (loglink) {
      DestData logq = loglink.getLinkSrcLogQ();
      if (logq == null)
        if (inbound)
          throw new GatewayException(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                  logger.getMsg(MsgCodes.NO_INBOUND_LOG_QUEUE, 
                                                loglink.getLinkParamsNFactory().
                                                  getName()), 
                                  null);
        else
          throw new GatewayException(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                               logger.getMsg(MsgCodes.NO_OUTBOUND_LOG_QUEUE, 
                                             loglink.getLinkParamsNFactory().
                                               getName()), 
                               null);
    
      // A separate log handle is used, so the log write commits apart from the batch's srchd.
      OPHandle loghd = loglink.startLogOperation();
      if (loghd == null)
        throw new FatalException(
                        MsgCodes.ENGINE_INTERNAL_ERR, 
                        logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
               "failed to get a logging connection from " + 
                                      loglink.getLinkParamsNFactory().
                                        getName()), 
                        null);
      try {
        MsgProducer lProd = 
          loglink.getProducer("mgwlogprod", loghd, logq, null);
        try {
          retMsgid = loglink.send(logrec, lProd);
        } catch (MessageException me) {
          throw new FatalException(
                           MsgCodes.ENGINE_INTERNAL_ERR, 
                           logger.getMsg(MsgCodes.ENGINE_INTERNAL_ERR, 
                                         "unexpected MessageException"), 
                           me);
        }
        // The record is committed at once and survives a later rollback of the batch it describes.
        loglink.commit(loghd);
      } catch (GatewayException ge) {
        // The log handle is rolled back on a GatewayException before the exception is passed on to
        // deqMessages.
        loglink.rollback(loghd);
        throw ge;
      }
      return retMsgid;
    }
  }
  
  public void forceStop() {
  }
}
