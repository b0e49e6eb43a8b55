/* Stand-in for the database driver's older OracleTypes class in the driver package: the same
   constants as oracle.jdbc.OracleTypes (project stub, not the vendor's code). */
package oracle.jdbc.driver;

public class OracleTypes extends oracle.jdbc.OracleTypes
{
}
