/*
 * Declares the queries on locally stored order rows: lookup by id or transaction code, insert,
 * delete by id or all at once, open and closed row lists, and counts and deletes of rows older
 * than a cutoff.
 */
package unnamed;

import java.util.List;

public interface LocalOrderDao {

    LocalOrderEntity getOrderById(long orderId);

    int deleteOrderById(long orderId);

    /**
     * LocalOrderManager passes a cutoff in unix seconds here.
     */
    int countOpenOrdersBefore(long olderThan);

    void deleteOpenOrdersBefore(long olderThan);

    int countClosedOrdersBefore(long olderThan);

    void deleteClosedOrdersBefore(long olderThan);

    LocalOrderEntity getOrderByTransactionCode(String transactionCode);

    void insertOrder(LocalOrderEntity order);

    List<LocalOrderEntity> getOpenOrderRows();

    List<LocalOrderEntity> getClosedOrderRows();

    void deleteAllOrders();
}
