/*
 * Binds EntityBaseBean to Boolean and adds no members of its own.
 */
package evmevo.bianque.model;

public class BooleanBean extends EntityBaseBean<Boolean> {

}
