/*
 * Declares no members, so implementing it adds no methods to provide.
 */
package evmevo.bianque.presenters;

public interface ServicePresenter {}
