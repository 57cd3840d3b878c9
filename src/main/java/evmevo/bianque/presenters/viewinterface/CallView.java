package evmevo.bianque.presenters.viewinterface;

/**
 * 视频通话界面：the screen that CallHelper runs a call for. CallHelper keeps it until onDestroy
 * and calls nothing on it, so it has no methods.
 */
public interface CallView {
}
