/*
 * Maps integer status codes 0 to 4 to their display labels. getStatusName scans the constants in
 * declaration order and returns the first label whose id matches.
 */
package evmevo.bianque.model;

public enum ServiceStatus {
    A1(0, "预约中"),
    A2(1, "诊断中"),
    A3(2, "已完成"),
    A4(3, "已取消"),
    A5(4, "问诊失败");

    private int id;
    private String name;

    ServiceStatus(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public static String getStatusName(int id) {
        for (ServiceStatus as : ServiceStatus.values()) {
            if (as.id == id) return as.name;
        }
        // Reached only when no constant matches, such as for 5 or -1, so callers get an empty
        // label rather than null.
        return "";
    }
}
