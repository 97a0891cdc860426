package app.dao;

import rental.RentOperation;

public interface CachedOperationDao {

	void insert(RentOperation operation);

	void delete(int type, int shipmentId);

	// Removes every cached operation whose objId differs from the given one.
	void deleteByShipment(int objId);

	/**
	 * Returns the row matching both operationType and objId, or null if none.
	 */
	RentOperation findOperation(int type, int objId);

	void delete();
}
