/*
 * Permission name constants, nested under permission like Android's generated Manifest class.
 */
package evmevo.bianque;

/**
 * <uses-permission/>全部权限列表类,将引用全部放在此类方便管理
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE = "evmevo.bianque.permission.JPUSH_MESSAGE";//极光推送
    }
}
