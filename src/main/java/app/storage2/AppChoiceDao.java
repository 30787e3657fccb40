/*
 * Declares the empty data-access interface that AppChoiceDaoImpl implements.
 */
package app.storage2;

public interface AppChoiceDao {
}
