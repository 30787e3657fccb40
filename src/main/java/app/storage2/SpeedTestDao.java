/*
 * Declares the empty data-access interface that SpeedTestDaoImpl implements.
 */
package app.storage2;

public interface SpeedTestDao {
}
