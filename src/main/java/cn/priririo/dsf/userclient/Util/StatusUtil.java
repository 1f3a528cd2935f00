/*
 * Maps order status codes to display names through a fixed table filled once in a static block;
 * several codes share a name. The two lookups differ only in what an unknown or null key gives:
 * the order name falls back to an empty string, and the progress-step name falls back to the input
 * itself.
 */
package cn.priririo.dsf.userclient.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * 劳务订单状态码与名称
 */
public class StatusUtil {

    /**
     * Written only in the static block below; both lookups only read it.
     */
    private static final Map<String, String> ORDER_STATUS = new HashMap<>();

    static {
        ORDER_STATUS.put("0101", "待接单");
        ORDER_STATUS.put("0201", "已接单");
        ORDER_STATUS.put("0301", "待开工");
        ORDER_STATUS.put("0401", "服务中");
        ORDER_STATUS.put("0402", "服务中");
        ORDER_STATUS.put("0404", "服务中");
        ORDER_STATUS.put("0501", "待支付");
        ORDER_STATUS.put("0601", "待评价");
        ORDER_STATUS.put("0602", "已评价");
        ORDER_STATUS.put("0701", "订单关闭");
        ORDER_STATUS.put("0702", "订单关闭");
        ORDER_STATUS.put("0703", "订单关闭");
        ORDER_STATUS.put("0801", "异常单");
        ORDER_STATUS.put("0802", "异常单（已处理）");
        ORDER_STATUS.put("0803", "异常单（已处理）");
        ORDER_STATUS.put("0804", "异常单（已关闭）");
        ORDER_STATUS.put("0901", "已接单");
        ORDER_STATUS.put("0902", "团队服务申请中");
        ORDER_STATUS.put("1001", "开工申请中");
    }

    //订单状态名称，未知状态返回空
    public static String getOrderStatusName(String status) {
        String name = status == null ? null : ORDER_STATUS.get(status);
        return name == null ? "" : name;
    }

    /**
     * Name of one step of an order's progress: a status code becomes its name, any other note
     * text is shown as it is.
     */
    public static String getRateStatusName(String noteContent) {
        String name = noteContent == null ? null : ORDER_STATUS.get(noteContent);
        // E.g. "0601" becomes 待评价, while a free-text note is returned unchanged and null stays
        // null.
        return name == null ? noteContent : name;
    }
}
