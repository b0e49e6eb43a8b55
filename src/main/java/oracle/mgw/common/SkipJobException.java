package oracle.mgw.common;

/**
 * Ends the current run of a job without counting it as a failure.
 */
public class SkipJobException extends Exception
{
}
