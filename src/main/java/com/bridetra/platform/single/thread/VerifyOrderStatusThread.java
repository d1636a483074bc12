/*
 * Drains the shared order queue, asking the server for each order's status at a limited rate and
 * putting unfinished orders back until they end or time out. Each pass takes one order and copies
 * the blocked and sent flags from the shared maps. It then sends a final query for an order past
 * its age limit, or otherwise queries, requeues or waits according to the order's status and the
 * time since its last query. The loop sleeps three seconds between passes while orders remain and
 * ends when the queue empties. The status field tracks the current phase for callers of getStatus.
 */
package com.bridetra.platform.single.thread;

import android.content.Context;

import com.bridetra.platform.single.core2.RequestBuilder;
import com.bridetra.platform.single.net.NetManagerHolder;
import com.bridetra.platform.single.queue.OrderQueue;
import com.bridetra.platform.single.util.PayChannelUtil;
import com.bridetra.platform.single.util.Constants;
import com.bridetra.platform.single.util.Logger;

public class VerifyOrderStatusThread implements Runnable {
    public enum ThreadStatus {
        WAITING        /* 等待下一次查询 */
        , RUNNING        /* 查询中 */
        , DESTORYING    /* 销毁 */
        , INVALID        /* 无效线程 */
        , READY        /* 准备就绪 */
    }

    Logger LOG = Logger.getLogger(VerifyOrderStatusThread.class.getName());

    private Context context = null;

    public ThreadStatus status = ThreadStatus.INVALID;

    public VerifyOrderStatusThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        LOG.debug("查询线程启动");
        status = ThreadStatus.READY;
        OrderQueue queue = OrderQueue.getInstance();
        // The context is never reassigned after construction, so the loop ends only when the queue
        // empties or the null-order case breaks out.
        while (this.context != null && queue.size() > 0) {
            LOG.debug("队列长度 " + queue.size());
            status = ThreadStatus.RUNNING;
            com.bridetra.platform.single.order.Order order = queue.poll();
            LOG.debug("队列长度 " + queue.size());
            long time = System.currentTimeMillis();
            if (order != null) {
                LOG.debug("订单号：" +order.order_id);
                // Both checks also require the mapped value to be true, so an entry stored as
                // false changes nothing.
                if (Constants.blockedOrders.containsKey(order.order_id) &&
                        Constants.blockedOrders.get(order.order_id)) {
                    order.isBlocked = true;
                }
                if (Constants.sentOrders.containsKey(order.order_id) &&
                        Constants.sentOrders.get(order.order_id)) {
                    order.isSend = true;
                }
                // Example: with orderTimeoutMinutes 30 the limit is 1,800,000 ms, so an order
                // created 31 minutes earlier gets one last query, is not put back, and no sleep
                // follows.
                if (time - order.create_time >
                        Constants.orderTimeoutMinutes * 60.0 * 1000) {
                    LOG.debug("最后一次查询订单状态" );
                    order.lastQuery = true;
                    queryOrder(order);

                } else {
                    LOG.debug("订单状态："+order.status);
                    // Throttles each order; for example, with queryIntervalSeconds 10, an order
                    // last queried 4 s ago is only requeued.
                    if (time - order.query_latest >
                            Constants.queryIntervalSeconds * 1000) {
                        order.setQuery_latest(System.currentTimeMillis());
                        // Orders with status "2", "3" or "4" are not queried, and because only the
                        // query branch requeues, they leave the queue here.
                        if (!order.status.equals("4") && !order.status.equals("2")
                                && !order.status.equals("3")) {
                            LOG.debug("查询订单状态" );
                            queryOrder(order);
                            if (!order.isBlocked) {
                                queue.add(order);
                            }
                        }
                    } else {
                        LOG.debug("等待一段时间以后再进行查询");
                        // While waiting, only "2" and "3" drop out, so a "4" order stays queued
                        // until its interval next passes.
                        if (!order.status.equals("2") && !order.status.equals("3")) {
                            queue.add(order);
                        }
                    }
                    try {
                        if (queue.size() > 0) {
                            LOG.debug("线程休息一下。" );
                            status = ThreadStatus.WAITING;
                            Thread.sleep(3000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // A null order with one entry left ends the loop; otherwise the queue is compacted
                // and the loop tries again.
                if (queue.size() == 1) {
                    break;
                } else {
                    LOG.debug("获取订单失败。" );
                    queue.compact();
                }
            }
        }
        status = ThreadStatus.INVALID;
    }

    private void queryOrder(com.bridetra.platform.single.order.Order order) {
        String data = RequestBuilder.getInstance().buildQueryOrderParams(order.order_id, PayChannelUtil.getPayChannel
                (order.channel));
        // Request type 4, with the order itself receiving the response.
        NetManagerHolder.getRequester().sendRequest("http://gamesdk.m.vendor.example/standalone/queryOrderById",
                4, data, order);
    }

    public ThreadStatus getStatus() {
        return status;
    }
}
