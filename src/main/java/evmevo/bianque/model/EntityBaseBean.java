package evmevo.bianque.model;

/**
 * Reply whose Result is a single object of type T.
 */
public class EntityBaseBean<T> extends BaseBean {

    private T Result;

    public T getResult() {
        return Result;
    }
}
